package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garlevio.android.voicestorm.AppResourceIds.StyleableIds;

/**
 * A {@link android.support.v4.view.ViewPager} that enables/disables swiping
 * using {@link #setEnableSwiping(boolean)}.
 *  This Attribute value is has a default value of false (swiping disabled).
 *  Setting to false will disable the ability to scroll between Views.
 */
public class NoSwipingViewPager extends ViewPager {

  private boolean swipingEnabled = false;

  public NoSwipingViewPager(Context context) {
    this(context, null);
  }

  public NoSwipingViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(attrs);
  }

  /**
   * With the one-argument constructor, attrs is null and swiping falls back to disabled.
   */
  private void readAttributes(AttributeSet attrs) {
    final TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.NoSwipingViewPager);
    // Index 0 is the first entry of StyleableIds.NoSwipingViewPager.
    setEnableSwiping(array.getBoolean(0, false));
    array.recycle();
  }

  public void setEnableSwiping(boolean enable) {
    this.swipingEnabled = enable;
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When swiping is disabled, super is never asked, so children keep
    // the whole gesture.
    return swipingEnabled && super.onInterceptTouchEvent(ev);
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    return swipingEnabled && super.onTouchEvent(ev);
  }

}
