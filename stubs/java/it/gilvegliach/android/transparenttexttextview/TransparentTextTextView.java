package it.gilvegliach.android.transparenttexttextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Stand-in for TransparentTextTextView (not served here): a TextView whose text is cut out of its
 * background, so what lies behind the view shows through the letters.
 */
public class TransparentTextTextView extends AppCompatTextView {
    private final Paint cutPaint = new Paint();
    private Drawable cutBackground;

    public TransparentTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The view draws the background itself, with the text taken out of it.
        cutBackground = getBackground();
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cutBackground == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap text = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        super.onDraw(new Canvas(text));
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        cutBackground.setBounds(0, 0, getWidth(), getHeight());
        cutBackground.draw(canvas);
        canvas.drawBitmap(text, 0, 0, cutPaint);
        canvas.restoreToCount(layer);
        text.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // the background is drawn here, not by the view, so it follows the pressed state here
        if (cutBackground != null && cutBackground.setState(getDrawableState())) {
            invalidate();
        }
    }
}
