/*
 * Gives each Robolectric test of MaternityDoctor a clean host, plus helpers to launch the
 * activity, wait on the main looper and change device state. setUpHost resets static singletons
 * and starts a fresh spread server. finishRequestsAndStopServer drains the background requests
 * made during the test, then stops that server. AsyncTask work runs on a pool this class owns, so
 * teardown can tell when that work has finished.
 */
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
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
    private ThreadPoolExecutor requests;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling these static fields makes each service build a fresh instance for this test
        // instead of reusing the previous test's.
        clearStatic(SpreadApi.class, "INSTANCE");
        clearStatic(com.g6677.spread.service.PubShareService.class, "INSTANCE");
        clearStatic(SpreadBanner.class, "mInstance");
        clearStatic(FriendGameService.class, "friend");
        // Firebase keeps initialised apps process-wide; clearing them lets this launch initialise
        // Firebase again.
        FirebaseApp.clearInstancesForTest();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        setGlEsVersion(0x20000);
        server = startServer(SpreadServer.DEFAULT_DATA_FILE);
        requests = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        // AsyncTasks now run on this pool, so teardown can wait for them to complete.
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    /**
     * Lets the spread requests of this test finish here, so that none answers into the next test.
     */
    @After
    public void finishRequestsAndStopServer() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Idles the main looper while requests are active or queued, so the results they post back
        // arrive within this test. After 5 s it gives up and tears down anyway.
        while (System.currentTimeMillis() < end && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty())) {
            waitForLooper();
            Thread.sleep(20);
        }
        waitForLooper();
        requests.shutdown();
        server.stop();
    }

    protected SpreadServer startServer(String dataFile) throws Exception {
        SpreadServer spreadServer = new SpreadServer(dataFile);
        spreadServer.start();
        // Primary and backup both point at this server, so falling back to the backup still lands
        // here. These fields are static, and each test's server replaces the previous one's.
        Constance.SPREAD_SERVER_ADDRESS = spreadServer.getAddress();
        Constance.SPREAD_SERVER_BACKUP_ADDRESS = spreadServer.getAddress();
        return spreadServer;
    }

    protected void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        // The major version sits in the upper 16 bits and the minor in the lower: 0x20000 is 2.0
        // and 0x10000 is 1.0.
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * Null until launch sets it; tests use it to drive later lifecycle steps on the same activity.
     */
    protected org.robolectric.android.controller.ActivityController<MaternityDoctor> controller;

    protected MaternityDoctor launch() {
        controller = Robolectric.buildActivity(MaternityDoctor.class).setup();
        return controller.get();
    }

    /**
     * Writes a spread server data file under target/test-data and returns its path.
     */
    protected static String dataFile(String name, String json) throws Exception {
        java.io.File file = new java.io.File("target/test-data/" + name + ".json");
        // Creates target/test-data if needed and overwrites a file of the same name; the returned
        // path is relative to the working directory.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), json.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * Installs a package with a launcher activity, as the device would have it.
     */
    protected void installApp(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN, null);
        launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        launcher.setPackage(packageName);
        android.content.pm.ResolveInfo resolveInfo = new android.content.pm.ResolveInfo();
        resolveInfo.activityInfo = new android.content.pm.ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        // A launcher query for the package resolves to an activity named after it: "pkg" gives
        // "pkg.Main".
        resolveInfo.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    protected static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the owner works only for static fields; an instance field would throw.
        field.set(null, null);
    }

    protected static void waitForLooper() {
        // Runs only what is already due on the main looper and does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles before each check, so work posted since the last poll can change the outcome;
            // polls come every 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
