package de.galvedex.smsflatrate.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import de.galvedex.smsflatrate.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces smiley texts with their icons.
 */

public class SmileyParser {
	public static final int[] SMILEY_ICON_IDS = new int[] {
			SmileyIds.getSmileyResource(SmileyIds.HAPPY), SmileyIds.getSmileyResource(SmileyIds.SAD),
			SmileyIds.getSmileyResource(SmileyIds.WINKING), SmileyIds.getSmileyResource(SmileyIds.TONGUE_STICKING_OUT),
			SmileyIds.getSmileyResource(SmileyIds.SURPRISED), SmileyIds.getSmileyResource(SmileyIds.KISSING),
			SmileyIds.getSmileyResource(SmileyIds.YELLING), SmileyIds.getSmileyResource(SmileyIds.COOL),
			SmileyIds.getSmileyResource(SmileyIds.MONEY_MOUTH), SmileyIds.getSmileyResource(SmileyIds.FOOT_IN_MOUTH),
			SmileyIds.getSmileyResource(SmileyIds.EMBARRASSED), SmileyIds.getSmileyResource(SmileyIds.ANGEL),
			SmileyIds.getSmileyResource(SmileyIds.UNDECIDED), SmileyIds.getSmileyResource(SmileyIds.CRYING),
			SmileyIds.getSmileyResource(SmileyIds.LIPS_ARE_SEALED), SmileyIds.getSmileyResource(SmileyIds.LAUGHING),
			SmileyIds.getSmileyResource(SmileyIds.WTF) };
	private static SmileyParser instance;
	private final HashMap smileyIcons;
	private final String[] smileyTexts;
	private final Pattern smileyPattern;

	private final Context context;

	private static SmileyParser createInstance(final Context context) {
		instance = new SmileyParser(context);
		return instance;
	}

	/**
	 * Get the shared parser instance, creating it on first use.
	 * 
	 * @param context
	 *            the context to create the parser with
	 * @return the smiley parser
	 */
	public static SmileyParser getInstance(final Context context) {
		if (instance == null)
			return createInstance(context);
		return instance;
	}

	public SmileyParser(final Context context) {
		this.context = context;
		smileyTexts = this.context.getResources().getStringArray(
				R.array.default_smiley_texts);
		smileyIcons = buildIconMap();
		smileyPattern = buildPattern();
	}

	/**
	 * Builds a regular expression out of smiley texts for quick string matching
	 * of all smileys at once.
	 * 
	 * @return smiley pattern
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
		patternString.append('(');
		for (String s : smileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	/**
	 * Maps each smiley text to its icon resource id.
	 * 
	 * @return map of smiley text to icon resource id
	 */
	private HashMap buildIconMap() {
		if (SMILEY_ICON_IDS.length != smileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		HashMap smileyIcons = new HashMap(smileyTexts.length);
		for (int i = 0; i < smileyTexts.length; i++) {
			smileyIcons.put(smileyTexts[i], SMILEY_ICON_IDS[i]);
		}
		return smileyIcons;
	}

	/**
	 * Builds up a SpannableString from the input.
	 * 
	 * @param text
	 *            the text to be parsed for smileys
	 * @return a spannable string that has ImageSpans for any matching smileys
	 */
	public Spannable replaceSmileys(final CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = smileyPattern.matcher(text);

		// append a trailing space after the text
		builder.append(" ");

		while (matcher.find()) {
			String smiley = matcher.group();
			int smileyResId = (Integer) smileyIcons.get(smiley);
			builder.setSpan(new ImageSpan(context, smileyResId), matcher
					.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
