/*
 * Stores a method name and preset arguments that survive parceling, and calls that method by
 * reflection on a listener object. Subclasses choose the listener in invoke(Activity, ...) and
 * pass it to invoke(Object, ...). That method looks the name up on the listener's class, then on
 * its direct superclass. It puts the preset arguments first, appends the call-time ones, and cuts
 * or null-pads the combined list to the method's parameter count. The parcel constructor must read
 * the fields in the order writeToParcel writes them, and subclasses append their own data after
 * these two.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/* A generic callback that is relayed through the Intent system, so it must be Parcelable.  Pass this
   Callback as an extra, and then call invoke() to run the callback.

   This class uses reflection to find the requested method by name, and drops or pads the arguments
   to the number the method declares, so take care when using systems like ProGuard.
 */
@SuppressWarnings("unused")
public abstract class Callback implements Parcelable {

    private String name;
    private Object[] args;

    public Callback(String callbackMethodName) {
        this.name = callbackMethodName;
    }

    protected Callback(Parcel source) {
        this.name = source.readString();
        // A null args array written by writeArray reads back as null, and concatArgs treats that
        // as an empty list.
        this.args = source.readArray(Callback.class.getClassLoader());
    }

    public abstract boolean invoke(Activity activity, Object... args);

    public Callback setArgs(Object... moreArgs) {
        this.args = moreArgs;
        return this;
    }

    public boolean invoke(Object listener, Object... additionalArgs) {
        boolean success = false;
        // getDeclaredMethods includes private methods but not inherited ones. The single
        // superclass step below reaches a handler declared one level up and no further. Beyond
        // that level the call throws instead of returning false.
        Method method = findMethod(listener.getClass());
        if (method == null) {
            Class superClass = listener.getClass().getSuperclass();
            method = findMethod(superClass);
            if (method == null) {
                String message = "invoke: didn't find method: " + name + " on class: " + listener.getClass().getSimpleName() + ", " + toString();
                Log.w(Callback.class.getSimpleName(), message);
                throw new RuntimeException(new NoSuchMethodException(message));
            }
        }
        method.setAccessible(true);
        Object[] finalArgs = concatArgs(args, additionalArgs);
        // Example: a preset userId plus three call-time values gives four arguments. A method with
        // three parameters receives only the first three, and one with five receives a trailing
        // null.
        int nArgs = method.getParameterTypes().length;
        if (finalArgs.length != nArgs) {
            finalArgs = Arrays.copyOf(finalArgs, nArgs);
        }
        try {
            // Failures, including exceptions thrown by the target, are logged and reported only as
            // a false result, unlike a missing method, which throws above.
            method.invoke(listener, finalArgs);
            success = true;
        } catch (IllegalArgumentException e) {
            Log.e(Callback.class.getSimpleName(), "java.lang.IllegalArgumentException: " + toString(), e);
        } catch (IllegalAccessException e) {
            Log.e(Callback.class.getSimpleName(), "java.lang.IllegalAccessException: " + toString(), e);
        } catch (InvocationTargetException e) {
            Log.e(Callback.class.getSimpleName(), "java.lang.reflect.InvocationTargetException: " + toString(), e);
        }
        return success;
    }

    private static Object[] concatArgs(Object[] args0, Object[] args1) {
        int nArgs0 = args0 != null ? args0.length : 0;
        int nArgs1 = args1 != null ? args1.length : 0;
        Object[] result = new Object[nArgs0 + nArgs1];
        if (nArgs0 > 0) {
            System.arraycopy(args0, 0, result, 0, nArgs0);
        }
        if (nArgs1 > 0) {
            System.arraycopy(args1, 0, result, nArgs0, nArgs1);
        }
        return result;
    }

    @Nullable
    public Method findMethod(Class<?> listenerClass) {
        return findDeclaredMethod(listenerClass, name);
    }

    @Nullable
    public static Method findDeclaredMethod(Class<?> listenerClass, @NonNull String name) {
        // If several overloads share the name, the first one returned by getDeclaredMethods is
        // used, and that order is unspecified.
        for (Method method : listenerClass.getDeclaredMethods()) {
            if (name.equals(method.getName())) {
                return method;
            }
        }
        return null;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getName() {
        return name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeArray(args);
    }
}
