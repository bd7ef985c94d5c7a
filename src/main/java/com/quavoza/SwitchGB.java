/*
 * Switch subclass whose three constructors each end by loading a regular-weight font from the
 * app's assets and applying it. This replaces whatever typeface the XML attributes or style set.
 * onDraw only defers to Switch.
 */
package com.quavoza;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchGB extends Switch
{
	public SwitchGB(Context context)
	{
		super(context);

		this.setTypeface(context);
	}

	public SwitchGB(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.setTypeface(context);
	}

	public SwitchGB(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.setTypeface(context);
	}

	private void setTypeface(Context context)
	{
		AssetManager assets = context.getAssets();
		String fontFile =  "fonts/proxima-nova-regular.ttf";

		// Each instance creates its own Typeface from the asset.
		Typeface tf = Typeface.createFromAsset(assets, fontFile);
		this.setTypeface(tf);

	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

	}
}
