package de.galvedex.smsflatrate;

/**
 * Attribute sets for obtainStyledAttributes, in ascending id order.
 */
public class StyleableIds {

	/**
	 * Index 0 is android:checked, index 1 android:button.
	 */
	public static final int[] CompoundButton = { android.R.attr.checked, android.R.attr.button };

}
