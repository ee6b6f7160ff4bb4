/*
 * RelativeLayout that implements Checkable but is never checked: isChecked always returns false,
 * and setChecked and toggle do nothing, so a checkable list can hold it without it ever showing a
 * checked state.
 */
package de.galvedex.smsflatrate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class MyCheckableLayout extends RelativeLayout implements Checkable {

	public MyCheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public MyCheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public MyCheckableLayout(Context context) {
		super(context);
		
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean checked) {
		//never checked, nothing to do

		
	}

	@Override
	public void toggle() {
		//never checked, nothing to do
		
	}

}
