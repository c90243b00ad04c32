/*
 * Views implementing this accept a listener that decides whether they take over touch events.
 */
package com.garlevio.android.voicestorm.survey;

import android.view.MotionEvent;

public interface TouchEventInterceptor {
  interface OnInterceptTouchListener {
    boolean onInterceptTouch(TouchEventInterceptor v, MotionEvent event);
  }

  void setOnInterceptTouchEventListener(OnInterceptTouchListener onInterceptTouchEventListener);
}
