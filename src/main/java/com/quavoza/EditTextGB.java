/*
 * An EditText that loads a light font from the app's assets in each of its three constructors, so
 * fields built in code and fields inflated from XML share one look.
 */
package com.quavoza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextGB extends EditText {

    public EditTextGB(Context context) {
        super(context);
        setTypeface(context);
    }

    public EditTextGB(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    public EditTextGB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(context);
    }

    private void setTypeface(final Context context) {
        // The font is applied with no style argument, so it keeps its own weight.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-light.ttf");
        this.setTypeface(tf);

        if (this.isInEditMode()) {

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


}
