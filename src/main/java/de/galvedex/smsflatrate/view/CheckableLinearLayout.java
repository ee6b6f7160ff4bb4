package de.galvedex.smsflatrate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A linear layout wrapping a checkable child, so it provides the necessary checkable/checked methods.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private Checkable checkableChild;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
    	if (checkableChild != null) {
    		return checkableChild.isChecked();
    	}
    	return false;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof Checkable) {
                checkableChild = (Checkable)v;
            }
        }
    }

    public void setChecked(boolean checked) {
    	if (checkableChild != null) {
    		checkableChild.setChecked(checked);
    	}
    }

    /**
     * Change the checked state of the view to the inverse of its current
     * state.
     *
     */
    public void toggle() {
    	if (checkableChild != null) {
    		checkableChild.toggle();
    	}
    }

}
