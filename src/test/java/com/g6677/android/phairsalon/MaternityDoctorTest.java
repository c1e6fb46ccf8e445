/*
 * Launches MaternityDoctor and checks that it builds its GL, game surface and ad layouts, sets
 * itself as the PubShareService game handler, and reaches onResume without finishing.
 */
package com.g6677.android.phairsalon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dralerix.diguo.template.PubShareService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MaternityDoctorTest extends GameTestBase {

    @Test
    public void launchReachesResumeWithItsLayoutAndTheGameHandler() {
        MaternityDoctor activity = launch();

        assertTrue(activity.findViewById(R.id.glContentLayout) instanceof FrameLayout);
        assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
        assertTrue(activity.findViewById(R.id.adContentLayout) instanceof RelativeLayout);
        assertSame(activity, PubShareService.getInstance().getGameHandler());
        assertFalse(activity.isFinishing());
        boolean resumed = false;
        // Unlike a substring search, this needs a debug-level line under the tag "GameShow\t", tab
        // included, whose text is exactly "onResume".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameShow\t")) {
            resumed |= item.type == Log.DEBUG && item.msg.equals("onResume");
        }
        assertTrue(resumed);
    }
}
