/*
 * Callback that keeps a view's id rather than the view, and looks that id up in whichever activity
 * it is invoked with. Because only the id is stored, the callback can be written to and rebuilt
 * from a Parcel.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

public class ViewCallback extends Callback {
    private static final String LOG_TAG = ViewCallback.class.getSimpleName();

    private int viewId;

    /**
     * Routes through bindArgs, so callers that set arguments still get a ViewCallback back for
     * chaining.
     */
    @Override public Callback setArgs(Object[] args) {
        return bindArgs(args);
    }

    public ViewCallback(String name, View view) {
        super(name);
        this.viewId = view.getId();
    }

    public ViewCallback bindArgs(Object... invokeArgs) {
        return (ViewCallback) super.setArgs(invokeArgs);
    }

    @Override public boolean invoke(Activity activity, Object... invokeArgs) {
        boolean result;
        // The view is looked up at call time. If the activity has no view with that id, a warning
        // is logged and false is returned without calling the view overload.
        View v = activity.findViewById(viewId);
        if (null == v) {
            Log.w(LOG_TAG, "invoke: no view: " + this.toString());
            result = false;
        } else {
            result = invoke(v, invokeArgs);
        }
        return result;
    }

    @Override public String toString() {
        return getName()
            + ", view Id:" + viewId
            + ", " + Arrays.toString(getArgs());
    }

    /*
     * Parcelable
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * viewId is written after the parent's fields and read back in the same order by the private
     * Parcel constructor; changing one side alone misaligns the data.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(viewId);
    }

    private ViewCallback(Parcel in) {
        super(in);
        viewId = in.readInt();
    }

    public static final Parcelable.Creator<ViewCallback> CREATOR = new Parcelable.Creator<ViewCallback>() {
        public ViewCallback createFromParcel(Parcel in) { return new ViewCallback(in); }
        public ViewCallback[] newArray(int size) { return new ViewCallback[size]; }
    };
}
