/*
 * Colours a piece of text with the app's holo_blue_light colour through a span.
 */
package com.lormeto.SmartHome.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lormeto.SmartHome.R;

public class StringUtils {
	/** The text in the app's button colour, for dialog buttons. */
	public static CharSequence setTxtColor(Context ctx, String text) {
		SpannableString s = new SpannableString(text);
		// The span covers the whole text, and the exclusive flags keep text later inserted at
		// either edge uncoloured.
		s.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.holo_blue_light)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
}
