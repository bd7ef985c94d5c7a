/*
 * A text span that applies a font from the app's assets; the font is loaded once in the
 * constructor and set both when text is measured and when it is drawn.
 */
package com.quavoza;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets the font loaded from assets/fonts/&lt;fontFile&gt;, the folder the GB views use. The
 * fragments put it on their action bar titles.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private Typeface mTypeface;

	public TypefaceSpan(Context context, String fontFile) {
		mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
	}

	/**
	 * Setting the font in both passes keeps measured widths in line with the drawn glyphs.
	 */
	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
	}
}
