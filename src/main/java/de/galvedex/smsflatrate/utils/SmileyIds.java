/*
 * Maps each smiley constant to its drawable resource. The constants are numbered 0 to 16 in the
 * order of R.array.default_smiley_texts, so an index into those texts can be passed straight to
 * getSmileyResource to get the matching icon.
 */
package de.galvedex.smsflatrate.utils;

import de.galvedex.smsflatrate.R;

/**
 * The smileys the app knows, in the order of R.array.default_smiley_texts,
 * and their icons.
 */
public class SmileyIds {
	/**
	 * The values run consecutively from 0, so each constant is also a position in the smiley text
	 * array. A new smiley would take 17 to keep that match.
	 */
	public static final int HAPPY = 0;
	public static final int SAD = 1;
	public static final int WINKING = 2;
	public static final int TONGUE_STICKING_OUT = 3;
	public static final int SURPRISED = 4;
	public static final int KISSING = 5;
	public static final int YELLING = 6;
	public static final int COOL = 7;
	public static final int MONEY_MOUTH = 8;
	public static final int FOOT_IN_MOUTH = 9;
	public static final int EMBARRASSED = 10;
	public static final int ANGEL = 11;
	public static final int UNDECIDED = 12;
	public static final int CRYING = 13;
	public static final int LIPS_ARE_SEALED = 14;
	public static final int LAUGHING = 15;
	public static final int WTF = 16;

	/** The drawable of the given smiley constant. */
	public static int getSmileyResource(int smiley) {
		// Each of the 17 constants has its own case, so any number outside 0 to 16 falls through
		// the switch.
		switch (smiley) {
		case HAPPY:
			return R.drawable.smiley_happy;
		case SAD:
			return R.drawable.smiley_sad;
		case WINKING:
			return R.drawable.smiley_winking;
		case TONGUE_STICKING_OUT:
			return R.drawable.smiley_tongue_sticking_out;
		case SURPRISED:
			return R.drawable.smiley_surprised;
		case KISSING:
			return R.drawable.smiley_kissing;
		case YELLING:
			return R.drawable.smiley_yelling;
		case COOL:
			return R.drawable.smiley_cool;
		case MONEY_MOUTH:
			return R.drawable.smiley_money_mouth;
		case FOOT_IN_MOUTH:
			return R.drawable.smiley_foot_in_mouth;
		case EMBARRASSED:
			return R.drawable.smiley_embarrassed;
		case ANGEL:
			return R.drawable.smiley_angel;
		case UNDECIDED:
			return R.drawable.smiley_undecided;
		case CRYING:
			return R.drawable.smiley_crying;
		case LIPS_ARE_SEALED:
			return R.drawable.smiley_lips_are_sealed;
		case LAUGHING:
			return R.drawable.smiley_laughing;
		case WTF:
			return R.drawable.smiley_wtf;
		}
		// 0 is never a valid Android resource id, so it marks an unknown smiley, e.g. the result
		// of getSmileyResource(17) or getSmileyResource(-1).
		return 0;
	}
}
