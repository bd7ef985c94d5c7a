/*
 * A SwipeRefreshLayout that stops any running animation on itself before the base class saves its
 * instance state.
 */
package com.quavoza;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {

  public FixedSwipeRefreshLayout(Context context) {
    super(context);
  }

  public FixedSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
      // This must run before the super call so that the state is saved with no animation attached.
      clearAnimation();
      return super.onSaveInstanceState();
  }
}
