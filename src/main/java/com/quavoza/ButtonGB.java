/*
 * A Button that loads a font from the app's assets in each of its three constructors and applies
 * it in bold, so views built in code and views inflated from XML look the same.
 */
package com.quavoza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonGB extends Button {

    public ButtonGB(Context context) {
        super(context);
        setTypeface(context);
    }

    public ButtonGB(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    public ButtonGB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(context);
    }

    private void setTypeface(final Context context) {
        // A new Typeface is created from the asset for every instance, and it is read through the
        // passed context's AssetManager.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-regular.ttf");
        this.setTypeface(tf, Typeface.BOLD);

        if (this.isInEditMode()) {

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


}
