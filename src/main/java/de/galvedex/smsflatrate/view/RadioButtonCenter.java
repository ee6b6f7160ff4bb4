/*
 * RadioButton whose indicator is drawn centered horizontally. The constructor keeps the styled
 * button drawable and replaces the default one with a transparent color, and onDraw paints the
 * kept drawable itself after the normal drawing.
 */
package de.galvedex.smsflatrate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.StyleableIds;

public class RadioButtonCenter extends RadioButton {

	Drawable indicatorDrawable;
	
	public RadioButtonCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.CompoundButton, 0, 0);

		// Index 1 of the StyleableIds.CompoundButton attribute set is read as the indicator, so
		// this index must match that array's order.
		indicatorDrawable = a.getDrawable(1);
		
		setButtonDrawable(R.color.transparent);
		
        a.recycle();
		
	}
	
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable buttonDrawable = indicatorDrawable;
        if (buttonDrawable != null) {
            // Copying the view's drawable state lets the indicator show checked, pressed and
            // similar states.
            buttonDrawable.setState(getDrawableState());

            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();

            int y = 0;

            // Top gravity and any other value leave y at 0; e.g. a height of 60 with a 32 px
            // drawable gives y 14 when centered and 28 at the bottom.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }

            final int width = buttonDrawable.getIntrinsicWidth();
            // For example, a width of 100 with a 32 px drawable gives x 34.
            final int x = (getWidth() - width)/2;

            buttonDrawable.setBounds(x, y, x + width, y + height);
            buttonDrawable.draw(canvas);
        }
    }

}
