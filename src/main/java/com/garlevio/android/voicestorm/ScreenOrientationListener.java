/*
 * Turns the degree readings from OrientationEventListener into a quarter-turn rotation and a
 * portrait or landscape value. It tells the listener only when the rotation actually changes.
 * Readings arrive only after enable() is called on an instance.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Utility class that monitors the device accelerometer to detect orientation changes.
 */
public class ScreenOrientationListener extends OrientationEventListener {
    private OrientationListener listener;
    /**
     * All three fields hold -1 or UNDEFINED until the first valid reading. The -1 rotation
     * guarantees that the first valid reading notifies the listener.
     */
    private int rawOrientation = -1;
    private int rotation = -1;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    public ScreenOrientationListener(Context context, OrientationListener listener) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        rawOrientation = orientation;
        // The platform reports -1 when the device lies flat. Such readings are skipped, so
        // rotation and orientation keep their last values while rawOrientation becomes -1.
        if (rawOrientation >= 0 && rawOrientation < 360) {
            // Adding 45 rounds to the nearest quarter turn, and % 4 folds the top of the range
            // back to 0. For example, 44 gives 0, 100 gives 145/90 = 1, and 320 gives 365/90 = 4,
            // which folds to 0. The results line up with the Surface.ROTATION_* values.
            int newRotation = ((rawOrientation + 45) / 90) % 4;
            if (newRotation != rotation) {
                rotation = newRotation;
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        this.orientation = Configuration.ORIENTATION_PORTRAIT;
                        break;

                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        this.orientation = Configuration.ORIENTATION_LANDSCAPE;
                        break;

                    default:
                        this.orientation = Configuration.ORIENTATION_UNDEFINED;
                        break;
                }
                if (listener != null) {
                    listener.setLifecycleState(this.orientation);
                }
            }
        }
    }

    public int getRawOrientation() {return rawOrientation;}

    public int getRotation() {
        return rotation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * True for rotations 2 and 3. A device turned so the reading rounds to 270 degrees counts as
     * upside down, while one at 90 does not.
     */
    public boolean isUpsideDown() {return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;}

    /**
     * Any value other than the landscape and portrait constants, including ORIENTATION_UNDEFINED,
     * maps to "UNDEFINED".
     */
    public static String orientationName(int orientation) {
        String name;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                name = "LANDSCAPE";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                name = "PORTRAIT";
                break;
            default:
                name = "UNDEFINED";
                break;
        }
        return name;
    }

    public interface OrientationListener {
        void setLifecycleState(int orientation);
    }
}
