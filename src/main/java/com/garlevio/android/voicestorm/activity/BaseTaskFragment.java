package com.garlevio.android.voicestorm.activity;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the retained, view-less fragments that run API calls off the main thread. A result is
 * handed back through runWhenReady: it runs on the main thread once the fragment is resumed in an
 * activity, so a result that arrives while the activity is being recreated waits for the new one.
 */
public abstract class BaseTaskFragment extends BaseFragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * May be called from any thread. Tasks run in the order they were handed in.
     */
    public void runWhenReady(final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    task.run();
                } else {
                    pendingTasks.add(task);
                }
            }
        });
    }

    public void post(Runnable task) {
        runWhenReady(task);
    }

    public void runOrQueue(Runnable task) {
        runWhenReady(task);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A task may queue another one, so the list is copied before it runs.
        List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
