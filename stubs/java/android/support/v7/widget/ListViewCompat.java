package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for appcompat's ListViewCompat, a ListView that the support library 28.0.0 no longer
 * holds under this name.
 */
public class ListViewCompat extends ListView {
    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
