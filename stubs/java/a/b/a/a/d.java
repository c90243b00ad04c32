package a.b.a.a;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the tooltip library the app shows hints with (not served here): a popup with a
 * text, shown above or below an anchor view. a() shows it, b() dismisses it, c() tells whether it
 * is showing. It is built with d.a_2.
 */
public class d {
    private final a_2 builder;
    private final PopupWindow popup;

    d(a_2 builder) {
        this.builder = builder;
        View content = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        ((TextView) content.findViewById(builder.textViewId)).setText(builder.textRes);
        if (builder.dismissOnInsideTouch) {
            content.setOnClickListener(v -> b());
        }
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popup.setFocusable(builder.modal);
        popup.setAnimationStyle(0);
    }

    /** Shows the tooltip below the anchor for Gravity.BOTTOM, above it otherwise. */
    public void a() {
        View anchor = builder.anchor;
        if (builder.gravity == Gravity.BOTTOM) {
            popup.showAsDropDown(anchor);
        } else {
            View content = popup.getContentView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight());
        }
    }

    public void b() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean c() {
        return popup.isShowing();
    }

    public static class a_2 {
        final Context context;
        View anchor;
        int layoutRes;
        int textViewId;
        int textRes;
        int gravity = Gravity.BOTTOM;
        boolean dismissOnInsideTouch;
        boolean dismissOnOutsideTouch;
        boolean modal;

        public a_2(Context context) {
            this.context = context;
        }

        /** The view the tooltip points at. */
        public a_2 a(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** The tooltip's layout and the id of its text view in it. */
        public a_2 a(int layoutRes, int textViewId) {
            this.layoutRes = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        /** The tooltip's text. */
        public a_2 a(int textRes) {
            this.textRes = textRes;
            return this;
        }

        /** Gravity.TOP or Gravity.BOTTOM of the anchor. */
        public a_2 b(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public a_2 a(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public a_2 b(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public a_2 c(boolean modal) {
            this.modal = modal;
            return this;
        }

        public a_2 d(boolean animated) {
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
