/*
 * Makes a callback that targets the activity itself. Parceling carries only the base name and
 * arguments, so CREATOR rebuilds an equivalent callback when the callback is unparceled.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Parcel;

@SuppressWarnings("unused")
public class ActivityCallback extends Callback {

    public ActivityCallback(String callbackMethodName) {
        super(callbackMethodName);
    }

    @Override
    public boolean invoke(Activity activity, Object... args) {
        // The cast to Object selects the reflective Callback.invoke overload, so this method does
        // not call itself.
        return invoke((Object) activity, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<ActivityCallback> CREATOR = new Creator<ActivityCallback>() {

        @Override
        public ActivityCallback createFromParcel(Parcel source) {
            return new ActivityCallback(source);
        }

        @Override
        public ActivityCallback[] newArray(int size) {
            return new ActivityCallback[size];
        }
    };

    private ActivityCallback(Parcel source) {
        super(source);
    }
}
