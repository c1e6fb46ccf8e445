package com.g6677.android.phairsalon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.g6677.game.friend.FriendGameService;
import com.g6677.game.spread.SpreadBanner;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.constance.Constance;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import spreadserver.SpreadServer;

/**
 * What the host does for every test: a device with OpenGL ES 2.0, the INTERNET permission, the
 * spread stand-in server on 127.0.0.1 with Constance's two addresses pointed at it, and the
 * process-wide singletons of an earlier test dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Application app;
    protected SpreadServer server;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clearStatic(SpreadApi.class, "INSTANCE");
        clearStatic(com.g6677.spread.service.PubShareService.class, "INSTANCE");
        clearStatic(SpreadBanner.class, "mInstance");
        clearStatic(FriendGameService.class, "friend");
        FirebaseApp.clearInstancesForTest();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        setGlEsVersion(0x20000);
        server = startServer(SpreadServer.DEFAULT_DATA_FILE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SpreadServer startServer(String dataFile) throws Exception {
        SpreadServer spreadServer = new SpreadServer(dataFile);
        spreadServer.start();
        Constance.SPREAD_SERVER_ADDRESS = spreadServer.getAddress();
        Constance.SPREAD_SERVER_BACKUP_ADDRESS = spreadServer.getAddress();
        return spreadServer;
    }

    protected void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    protected MaternityDoctor launch() {
        return Robolectric.buildActivity(MaternityDoctor.class).setup().get();
    }

    protected static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
