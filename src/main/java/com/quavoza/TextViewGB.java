/*
 * TextView subclass that loads a light-weight font from the app's assets in every constructor and
 * sets it. This runs after super has applied attributes and style, so it overrides any typeface
 * from XML. onDraw adds nothing to TextView's drawing.
 */
package com.quavoza;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewGB extends TextView {
    public TextViewGB(Context context) {
        super(context);

        setTypeface(context);
    }

    public TextViewGB(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(context);
    }

    public TextViewGB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(context);
    }

    private void setTypeface(Context context) {
        AssetManager assets = context.getAssets();
        String fontFile = "fonts/proxima-nova-light.ttf";
        // The asset path must exist in the packaged assets, or creating the typeface fails while
        // the view is being constructed.
        Typeface tf = Typeface.createFromAsset(assets, fontFile);
        this.setTypeface(tf);
        isInEditMode();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
