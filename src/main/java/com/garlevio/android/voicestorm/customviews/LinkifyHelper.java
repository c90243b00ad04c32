package com.garlevio.android.voicestorm.customviews;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Reports taps on the links of a TextView. The movement method set here is a LinkMovementMethod,
 * so a later Linkify.addLinks keeps it, and the link itself still opens as usual.
 */
public class LinkifyHelper {

    public interface OnLinkClickListener {
        void onLinkClick(TextView view, String url);
    }

    public static void setOnLinkClickListener(TextView textView, OnLinkClickListener listener) {
        textView.setMovementMethod(new ReportingMovementMethod(listener));
    }

    private static class ReportingMovementMethod extends LinkMovementMethod {
        private final OnLinkClickListener listener;

        ReportingMovementMethod(OnLinkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                // The same hit test LinkMovementMethod uses to find the tapped span.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                if (links.length > 0) {
                    listener.onLinkClick(widget, links[0].getURL());
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
