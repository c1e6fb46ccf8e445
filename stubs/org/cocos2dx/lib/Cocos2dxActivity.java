/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): an
 * Activity with the handler and GL view fields that the game activity uses.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class Cocos2dxActivity extends Activity {
    protected Handler mHandler;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }
}
