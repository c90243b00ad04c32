package com.garlevio.android.voicestorm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The objects that TargetCallback dispatches to. Listeners are held weakly, so a screen that
 * forgets to unregister is still collected; iteration then yields null for it.
 */
public class ListenerRegistry implements Iterable<Object> {
    private final List<WeakReference<Object>> listeners = new ArrayList<>();

    public synchronized void register(Object listener) {
        if (!contains(listener)) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public synchronized void unregister(Object listener) {
        Iterator<WeakReference<Object>> it = listeners.iterator();
        while (it.hasNext()) {
            Object known = it.next().get();
            if (known == null || known == listener) {
                it.remove();
            }
        }
    }

    public synchronized boolean contains(Object listener) {
        for (WeakReference<Object> ref : listeners) {
            if (ref.get() == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterates over a copy, so listeners may unregister while being called.
     */
    @Override
    public synchronized Iterator<Object> iterator() {
        List<Object> copy = new ArrayList<>(listeners.size());
        for (WeakReference<Object> ref : listeners) {
            copy.add(ref.get());
        }
        return copy.iterator();
    }
}
