/*
 * Names a method to call by reflection on listener objects, with arguments collected through
 * withArgs, and can be written to and rebuilt from a Parcel. Targets come from a ListenerRegistry,
 * by default the one the app instance holds, and create registers a target there first. Dispatch
 * looks on each non-null listener for a declared method with the matching name and posts the call
 * to the main thread, where failures are only logged. The boolean result says whether any listener
 * had such a method, not whether the call succeeded.
 */
package com.garlevio.android.voicestorm;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class TargetCallback implements Parcelable {
    /**
     * A handler on the main looper, shared by all instances, so every reflective call runs on the
     * UI thread after the dispatching code returns.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static final Parcelable.Creator<TargetCallback> CREATOR = new Parcelable.Creator<TargetCallback>(){
        @Override
        public TargetCallback[] newArray(int size){ return new TargetCallback[size]; }
        @Override
        public TargetCallback createFromParcel(Parcel parcel){ return new TargetCallback(parcel); }
    };

    /**
     * Registers the target only if absent, which avoids duplicates, then returns a callback bound
     * only to the method name. The target itself is not stored in the callback.
     */
    public static TargetCallback create(Object target, String methodName){
        ListenerRegistry callbacks = VoiceStormApp.getInstance().getCallbackRegistry();
        if(!callbacks.contains(target)){
            callbacks.register(target);
        }
        return of(methodName);
    }

    public static TargetCallback of(String methodName){
        return new TargetCallback(methodName);
    }

    /**
     * Builds a one-shot callback and dispatches args to every listener in the app registry, so
     * VoiceStormApp.onCreate must already have set the instance.
     */
    public static boolean invoke(String methodName, Object... args){
        return
            new TargetCallback(methodName)
                .invokeOn(VoiceStormApp.getInstance().getCallbackRegistry(), args);
    }

    private String methodName;
    private Object[] args;

    public TargetCallback(String methodName){
        this.methodName = methodName;
    }

    /**
     * Arguments accumulate: withArgs(a) followed by withArgs(b, c) leaves args as [a, b, c]. The
     * first call stores the caller's array reference itself.
     */
    public TargetCallback withArgs(Object... args){
        if(this.args==null){
            this.args = args;
        } else {
            this.args = concatArgs(this.args, args);
        }
        return this;
    }

    /**
     * Either side may be null and counts as empty. For example, a left array of length 2 and a
     * right array of length 1 give 3 slots, with right copied from index 2.
     */
    private static Object[] concatArgs(Object[] left, Object[] right){
        int leftLength = left!=null ? left.length : 0;
        int rightLength = right!=null ? right.length : 0;

        Object[] result = new Object[leftLength + rightLength];
        if(leftLength>0) {
            System.arraycopy(left, 0, result, 0, leftLength);
        }
        if(rightLength>0) {
            System.arraycopy(right, 0, result, leftLength, rightLength);
        }

        return result;
    }

    /**
     * Appends to any arguments already set, so repeated invokeOn calls on one instance keep
     * lengthening the argument list.
     */
    public boolean invokeOn(ListenerRegistry listeners, Object... args){
        withArgs(args);
        return dispatchTo(listeners);
    }

    /**
     * Keeps looping after a match so every listener with the method gets a call, and returns true
     * if at least one did.
     */
    public boolean dispatchTo(ListenerRegistry listeners){
        boolean dispatched = false;
        for(Object listener : listeners){
            if(listener!=null && dispatchToObject(listener)){
                dispatched = true;
            }
        }
        return dispatched;
    }

    private boolean dispatchToObject(Object target){
        boolean dispatched;
        // Only methods declared directly on the target's class are searched, so inherited methods
        // are not found.
        Method method = findMethod(target.getClass(), methodName);
        if(method==null){
            dispatched = false;
        } else {
            // setAccessible lets private methods be called too. The same args array is passed to
            // every target.
            method.setAccessible(true);
            dispatched = true;
            invokeLater(target, method, args);
        }
        return dispatched;
    }

    /**
     * Matches by name alone and ignores parameter types, so among overloads it returns whichever
     * getDeclaredMethods lists first, and that order is unspecified.
     */
    @Nullable
    public static Method findMethod(Class<?> klass, @NonNull String name){
        for(Method method : klass.getDeclaredMethods()){
            if(name.equals(method.getName())){
                return method;
            }
        }
        return null;
    }

    // Invokes the method on the main thread
    private static void invokeLater(final Object target, final Method method, final Object[] args){
        handler.post(new Runnable(){
            @Override
            public void run(){
                // A mismatch between args and the method's parameters surfaces as
                // IllegalArgumentException. An exception thrown by the target arrives wrapped in
                // InvocationTargetException. Both are logged, not rethrown.
                try {
                    method.invoke(target, args);
                } catch(IllegalAccessException e){
                    Log.e("TargetCallback", "IllegalAccessException: "+describeInvocation(method, args, target), e);
                } catch(IllegalArgumentException e){
                    Log.e("TargetCallback", "IllegalArgumentException: "+describeInvocation(method, args, target), e);
                } catch(InvocationTargetException e){
                    Log.e("TargetCallback", "InvocationTargetException: "+describeInvocation(method, args, target), e);
                }
            }
        });
    }

    private static String describeInvocation(Method method, Object[] args, Object target){
        return "invoking method "+method.toString()+" with actual args "+ Arrays.toString(args)+" on target "+target;
    }

    public String getMethodName(){
        return methodName;
    }

    public Object[] getArgs(){
        return args;
    }

    @Override
    public String toString(){
        return "TargetCallback: "+getMethodName()+", "+Arrays.toString(getArgs());
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags){
        // Writes the name and then the args, in the order the Parcel constructor reads them back.
        // Each arg must be a type that Parcel.writeArray supports.
        parcel.writeString(methodName);
        parcel.writeArray(args);
    }

    private TargetCallback(Parcel parcel){
        methodName = parcel.readString();
        // Args are read with this class's loader, which must be able to load the classes of any
        // Parcelable args.
        args = parcel.readArray(TargetCallback.class.getClassLoader());
    }
}
