/*
 * A RelativeLayout that hands its decision to take over touch events from its children to a
 * settable listener, letting outside code claim a gesture on this layout.
 */
package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchEventInterceptableRelativeLayout extends RelativeLayout implements TouchEventInterceptor {
  public TouchEventInterceptableRelativeLayout(Context context) {
    super(context);
  }

  public TouchEventInterceptableRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchEventInterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The four-argument RelativeLayout constructor exists only from API 21.
   */
  public TouchEventInterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // With no listener it never intercepts, so children get every event. A listener returning true
    // claims the rest of the gesture for this layout's onTouchEvent, and the children receive a
    // cancel.
    boolean result = false;
    OnInterceptTouchListener callback = getOnInterceptTouchEventListener();
    if (callback != null) {
      result = callback.onInterceptTouch(this, ev);
    }
    return result;
  }

  public TouchEventInterceptor.OnInterceptTouchListener getOnInterceptTouchEventListener() {
    return onInterceptTouchEventListener;
  }

  @Override
  public void setOnInterceptTouchEventListener(OnInterceptTouchListener onInterceptTouchEventListener) {
    this.onInterceptTouchEventListener = onInterceptTouchEventListener;
  }

  private OnInterceptTouchListener onInterceptTouchEventListener;
}
