/*
 * Stand-in for the tinypiece common library's UI helper (not served): keeps the game's main view
 * and hides the system bars on it.
 */
package com.tinypiece.android.common.support;

import android.view.View;

public class UISupport {
    private static UISupport sInstance;
    private View mMainView;

    public static synchronized UISupport getInstance() {
        if (sInstance == null) {
            sInstance = new UISupport();
        }
        return sInstance;
    }

    public void setMainView(View view) {
        mMainView = view;
    }

    public void hideSystemUI() {
        if (mMainView != null) {
            mMainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
