/*
 * A CheckedTextView that applies a light font from the app's assets in each of its three
 * constructors, so views built in code and views inflated from XML look the same.
 */
package com.quavoza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CheckedTextViewGB extends CheckedTextView {

    public CheckedTextViewGB(Context context) {
        super(context);
        setTypeface(context);
    }

    public CheckedTextViewGB(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    public CheckedTextViewGB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(context);
    }

    private void setTypeface(final Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-light.ttf");
        // The one-argument setTypeface keeps the font's own style and forces none, unlike the bold
        // button variant.
        this.setTypeface(tf);

        if (this.isInEditMode()) {

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


}
