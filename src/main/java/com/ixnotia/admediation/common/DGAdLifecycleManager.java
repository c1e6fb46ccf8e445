package com.ixnotia.admediation.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The host forwards its activity's lifecycle here; each call reaches every registered listener.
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

    public void onCreate(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onCreate(activity);
    }

    public void onStart(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onStart(activity);
    }

    public void onPause(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onPause(activity);
    }

    public void onResume(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onResume(activity);
    }

    public void onStop(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) listener.onRestart(activity);
    }

    /**
     * True when a listener handled the back press.
     */
    public boolean onBackPressed(Activity activity) {
        boolean handled = false;
        for (DGAdLifecycleListener listener : listeners()) handled |= listener.onBackPressed(activity);
        return handled;
    }
}
