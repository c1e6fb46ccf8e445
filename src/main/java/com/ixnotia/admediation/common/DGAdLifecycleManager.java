/*
 * Keeps one process-wide list of lifecycle listeners and passes the host's resume and pause calls
 * on to them. Adding and removing take the instance's lock. Each dispatch loops over a copy taken
 * under that same lock, so a listener may add or remove listeners from inside its own callback.
 * Only onResume and onPause are forwarded; this class makes none of the interface's other calls.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The host forwards its activity's resume and pause here; each call reaches every registered
 * listener.
 */
public class DGAdLifecycleManager {

    public interface DGAdLifecycleListener {
        void onCreate(@NonNull Activity activity);

        void onStart(@NonNull Activity activity);

        void onPause(@NonNull Activity activity);

        void onResume(@NonNull Activity activity);

        void onStop(@NonNull Activity activity);

        void onDestroy(@NonNull Activity activity);

        boolean onBackPressed(@NonNull Activity activity);

        void onRestart(@NonNull Activity activity);
    }

    private static DGAdLifecycleManager sInstance;
    private final List<DGAdLifecycleListener> mListeners = new ArrayList<>();

    public static synchronized DGAdLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdLifecycleManager();
        }
        return sInstance;
    }

    /**
     * A listener already in the list, by equals, is not added a second time, so it gets each call
     * once.
     */
    public synchronized void addListener(DGAdLifecycleListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(DGAdLifecycleListener listener) {
        mListeners.remove(listener);
    }

    private synchronized List<DGAdLifecycleListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    public void onResume(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onPause(activity);
    }
}
