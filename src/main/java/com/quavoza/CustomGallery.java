/*
 * A Gallery that advances itself on a timer. While MainActivity.allowNewsScrollThread is true,
 * postDelayedScrollNext schedules go() 7 seconds later on the view's Handler. go() either steps
 * one item right or, on the last item, flings back, and then schedules itself again, so the loop
 * keeps running until that flag reads false at a scheduling point. The context passed in must be
 * an Activity, because each constructor casts it and go() reads the display width through it.
 */
package com.quavoza;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {
    private int w;
    private int total;
    private int selected;
    private Activity context;
    private Handler handler;

    public CustomGallery(Context context) {
        super(context);
        this.context = (Activity) context;
        handler = new Handler();
    }

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
        handler = new Handler();
    }

    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = (Activity) context;
        handler = new Handler();
    }

    public void postDelayedScrollNext() {
		if (MainActivity.allowNewsScrollThread==true) {
			selected = getSelectedItemPosition();
			// The item count is taken here, when the step is scheduled, and go() compares against
			// that snapshot.
			total = getAdapter().getCount();
			w = getWidth();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					go();
				}
			}, 7000L);
		}
    }

    private void go() {
        selected = getSelectedItemPosition();
        Log.d("CustomGallery", "dpad RIGHT");
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: with 5 items, positions 0 to 3 take a D-pad right step and position 4 takes the
        // fling.
        if (selected < total - 1) {
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        else {
            // last item reached: fling back towards the start
            onFling(null, null, (int) Math.floor(dm.widthPixels * 10), 0);

        }
        postDelayedScrollNext();
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

}
