/*
 * Finds each emoticon code in the text and lays an ImageSpan over its characters. The picture is
 * the drawable named like the code's inner part, so [emoji_7] shows drawable emoji_7.
 */
package com.quavalor.base.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoticon codes [emoji_1] to [emoji_36] of a text as their pictures.
 */
public class FaceConversionUtil {
	private static final FaceConversionUtil instance = new FaceConversionUtil();
	/**
	 * Group 1 is the drawable name, group 2 its number; three digits never match.
	 */
	private static final Pattern FACE = Pattern.compile("\\[(emoji_(\\d{1,2}))\\]");

	public static FaceConversionUtil getInstace() {
		return instance;
	}

	public SpannableString getExpressionString(Context context, String text) {
		SpannableString ss = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			int n = Integer.parseInt(m.group(2));
			// [emoji_0] or [emoji_40] stays as plain text.
			if (n >= 1 && n <= 36) {
				int id = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
				ss.setSpan(new ImageSpan(context, id), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
}
