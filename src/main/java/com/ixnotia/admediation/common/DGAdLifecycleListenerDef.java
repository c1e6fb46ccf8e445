/*
 * Gives every DGAdLifecycleListener method an empty body, so a listener that needs only a few
 * lifecycle calls can extend this class and override just those.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * A lifecycle listener that does nothing; override the calls you need.
 */
public class DGAdLifecycleListenerDef implements DGAdLifecycleManager.DGAdLifecycleListener {
    @Override
    public void onCreate(@NonNull Activity activity) {
    }

    @Override
    public void onStart(@NonNull Activity activity) {
    }

    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }

    @Override
    public void onStop(@NonNull Activity activity) {
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
    }

    /**
     * Returns false and does nothing else; a subclass that acts on back overrides it.
     */
    @Override
    public boolean onBackPressed(@NonNull Activity activity) {
        return false;
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
    }
}
