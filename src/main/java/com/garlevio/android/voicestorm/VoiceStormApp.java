/*
 * Application class that holds app-wide state: the theme and primary colour, the shared callback
 * registry, the messaging job queue, and a static instance set in onCreate for code without a
 * Context. onCreate starts analytics and crash reporting, sets up Picasso and the messaging queue,
 * registers a local broadcast receiver and installs an activity tracker. The tracker counts
 * started activities. runOrQueue uses that count to run a task at once or hold it until an
 * activity starts, and background memory trims drop held tasks.
 */
package com.garlevio.android.voicestorm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;

import com.birbit.android.jobqueue.JobManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.messaging.ConversationRequests;
import com.garlevio.android.voicestorm.messaging.RequestQueueHolder;
import com.garlevio.android.voicestorm.util.LanguageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.device.DeviceCapabilities;
import com.flurry.android.FlurryAgent;

import java.util.LinkedList;
import java.util.List;

public class VoiceStormApp extends MultiDexApplication {
    @StyleRes
    private static int themeRes = R.style.AppTheme;

    @ColorInt
    private static Integer primaryColor = null;

    public static VoiceStormApp fromActivity(Activity activity){
        return (VoiceStormApp) activity.getApplication();
    }

    public static VoiceStormApp fromContext(Context context){
        return (VoiceStormApp) context.getApplicationContext();
    }

    public static void setThemeRes(@StyleRes int themeRes){
        VoiceStormApp.themeRes = themeRes;
    }

    @NonNull
    @StyleRes
    public static Integer getThemeRes(){
        return themeRes;
    }

    /**
     * Ignores null or the stored colour and returns false. A dark colour switches the theme to
     * AppTheme_Dark and stores darken(X, 0.3), so a later call with the same X no longer equals
     * the stored value: it returns true again and ends with the same stored colour. A light colour
     * does not switch the theme back.
     */
    public static boolean applyPrimaryColor(@ColorInt Integer value){
        boolean applied = false;
        if(value!=null && !value.equals(primaryColor)){
            primaryColor = value;
            if(ObjectUtils.isDark(primaryColor)){
                setThemeRes(R.style.AppTheme_Dark);
                primaryColor = ObjectUtils.darken(primaryColor, 0.3F);
            }
            applied = true;
        }
        return applied;
    }

    @ColorInt
    public static Integer getPrimaryColor(){
        return primaryColor;
    }

    private static VoiceStormApp instance;

    /**
     * Null until onCreate runs.
     */
    public static VoiceStormApp getInstance() { return instance; }

    /**
     * Tasks held while no activity is started. Guarded by synchronizing on the list itself.
     */
    protected final List<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Number of activities between onStart and onStop, changed under the pendingTasks lock.
     */
    public int startedCount;

    private SparseBooleanArray checkedItems;
    private JobManager messagingClient;

    private ListenerRegistry callbackRegistry = new ListenerRegistry();

    @Override
    public void onCreate() {
        super.onCreate();

        initFlurry();
        initCrashlytics();

        startedCount = 0;
        // Set before the later setup steps, including the receiver registration, which passes
        // getInstance() as its context.
        instance = this;

        ImageLoader.from(getApplicationContext()).initPicasso();

        // getMessagingClient and getJobManager both return this one queue.
        messagingClient = RequestQueueHolder.getInstance(this).getQueue();
        ConversationRequests.setQueue(messagingClient);

        checkedItems = new SparseBooleanArray();

        LocalBroadcastManager.getInstance(getInstance()).registerReceiver(new AppBroadcastReceiver(), new IntentFilter(AppBroadcastReceiver.ACTION));

        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public JobManager getMessagingClient(){
        return messagingClient;
    }

    public JobManager getJobManager(){ return messagingClient; }

    public ListenerRegistry getCallbackRegistry(){ return callbackRegistry; }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Below API 17 the session's language is reapplied to the base context on every
        // configuration change, before the superclass handles it.
        if(Build.VERSION.SDK_INT < 17 && newConfig != null){
            LanguageUtils.applyLocale(getBaseContext(), DsApiSession.getInstance().getLanguageCode());
        }
        super.onConfigurationChanged(newConfig);
    }

    private void initCrashlytics() {
        // Crash reporting is built with its core explicitly enabled.
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build();
        a.a.a.a.c.a(this, crashlyticsKit);
    }

    private void initFlurry() {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, DeviceCapabilities.getFlurryApiKey());
    }

    @Override
    public void onTrimMemory(int level) {
        // At TRIM_MEMORY_BACKGROUND or a more severe level, queued tasks are discarded and never
        // run. DataStore trims at every level.
        if(level >= TRIM_MEMORY_BACKGROUND){
            synchronized(pendingTasks){
                pendingTasks.clear();
            }
        }
        DataStore.trimMemory(level);
        super.onTrimMemory(level);
    }

    protected void runPendingTasks() {
        Runnable next;
        // Takes one task at a time under the lock and runs it outside, so a task may call
        // runOrQueue itself.
        while((next = pollPendingTask())!=null){
            next.run();
        }
    }

    private Runnable pollPendingTask(){
        Runnable next = null;
        synchronized(pendingTasks){
            if(!pendingTasks.isEmpty()){
                // Removes from the head so that tasks run in the order they were queued.
                next = pendingTasks.remove(0);
            }
        }
        return next;
    }

    // Runs right away while an activity is started, otherwise once the app comes to the foreground
    public void runOrQueue(Runnable runnable){
        synchronized(pendingTasks){
            // The check and the add happen together under the lock, but a task that runs now does
            // so after release, on the caller's thread.
            if(startedCount<=0){
                pendingTasks.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public void onAppForeground(){
        runPendingTasks();
    }

    public void onAppBackground(){}

    /**
     * Registered in onCreate. Only the started and stopped events do anything here.
     */
    class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle){}

        @Override
        public void onActivityStarted(Activity activity){
            // Entering the foreground runs pending tasks before the count rises and again after
            // it, which catches tasks that runOrQueue queued in between while it still saw zero.
            boolean wasBackground = startedCount == 0;
            if(wasBackground){
                onAppForeground();
            }
            synchronized(pendingTasks){
                startedCount += 1;
            }
            if(wasBackground){
                runPendingTasks();
            }
        }

        @Override
        public void onActivityResumed(Activity activity){}

        @Override
        public void onActivityPaused(Activity activity){}

        @Override
        public void onActivityStopped(Activity activity){
            synchronized(pendingTasks){
                startedCount -= 1;
            }
            // Reaching zero calls onAppBackground, which is empty in this class and can be
            // overridden.
            if(startedCount == 0){
                onAppBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle){}

        @Override
        public void onActivityDestroyed(Activity activity){}
    }
}
