/*
 * Tests the promotion flow end to end. It covers the start request and its backup retry, the alert
 * dialog and banner, the host's alert data source, request cancel, click and view reports, store
 * and app intents, backfill, the update alert, localized texts, the weighted pick, response
 * status, server time and bad stored records. Most tests launch the game and assert on the base
 * class's test server, which records the parameters of each request under its endpoint name.
 * SpreadApi and SpreadBanner keep static instances, so relaunchProcess clears them to act as a
 * fresh process while stored preferences stay.
 */
package com.g6677.android.phairsalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.g6677.game.spread.SpreadBanner;
import com.g6677.game.spread.SpreadDialog;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.SpreadApiDataSource;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.observer.UpdateAlertObserver;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import spreadserver.SpreadServer;

public class SpreadFlowTest extends GameTestBase {

    /**
     * The package id that the test data makes the promotion code pick, since the game's own entry
     * is skipped.
     */
    private static final String ICE_CREAM = "com.degoo.android.icecreammaker";

    /**
     * Set by launchUntilAlert, or directly by a test, so click tests can read the intents this
     * activity started.
     */
    private MaternityDoctor activity;

    /**
     * Waits until the newest dialog is the promotion dialog rather than any other.
     */
    private SpreadDialog launchUntilAlert() throws Exception {
        activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpreadDialog);
        return (SpreadDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Nulls the two static singletons so the next launch builds them anew, as a restarted process
     * would.
     */
    private static void relaunchProcess() throws Exception {
        clearStatic(SpreadApi.class, "INSTANCE");
        clearStatic(SpreadBanner.class, "mInstance");
    }

    @Test
    public void eachLaunchCountsItsStartAndSendsTheStartRequest() throws Exception {
        launch();
        // A first launch sends startTimes 1, together with the app id, version, device type,
        // default-locale language and a device id.
        waitFor(() -> server.getRequests("start").size() == 1);
        Map<String, String> start = server.getRequests("start").get(0);
        assertEquals("1", start.get("startTimes"));
        assertEquals("com.g6677.android.phairsalon", start.get("appId"));
        assertEquals("1.0", start.get("appVersion"));
        assertEquals("2", start.get("deviceType"));
        assertEquals(Locale.getDefault().getLanguage(), start.get("language"));
        assertNotNull(start.get("deviceID"));
    }

    @Test
    public void aFailedStartRequestGoesOnceMoreToTheBackupAddress() throws Exception {
        // a server without its data file records the request and fails it
        SpreadServer primary = startServer("target/test-data/missing.json");
        SpreadServer backup = startServer("target/test-data/missing.json");
        // Only the primary address is redirected here. Both servers lack their data file, so the
        // primary's failure is followed by exactly one request to the backup.
        Constance.SPREAD_SERVER_ADDRESS = primary.getAddress();
        launch();
        waitFor(() -> backup.getRequests("start").size() == 1);
        // The sleep and the looper drain give any further retry time to arrive before the counts
        // are checked.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, primary.getRequests("start").size());
        assertEquals(1, backup.getRequests("start").size());
        // The retried request still carries startTimes 1, so a retry is not counted as a new
        // start.
        assertEquals("1", backup.getRequests("start").get(0).get("startTimes"));
        primary.stop();
        backup.stop();
    }

    @Test
    public void theAlertShowsThePickedAppInTheDialogAndTheBannerAndAgainAfterThirtySeconds() throws Exception {
        SpreadDialog dialog = launchUntilAlert();
        // the app itself is skipped, so the other one is picked
        assertEquals("Ice Cream Maker", text(dialog, R.id.nameText));
        assertEquals("Make and decorate your own ice cream!", text(dialog, R.id.descText));
        waitFor(() -> ((ImageView) dialog.findViewById(R.id.iconTitle)).getDrawable() != null);
        // The banner singleton shows the same picked app as the dialog.
        SpreadBanner banner = SpreadBanner.getInstance(app);
        assertEquals("Ice Cream Maker", ((TextView) banner.findViewById(R.id.nameText)).getText().toString());
        // Records the banner's global-layout listener count before the alert comes back.
        int layoutListeners = layoutListeners(banner);

        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        // Pausing, backdating prevTime by 30000 ms and resuming makes the activity treat thirty
        // seconds as passed, so a new dialog must appear.
        controller.pause();
        activity.prevTime = System.currentTimeMillis() - 30000;
        controller.resume();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // the banner shown again still follows its visibility through one layout listener
        assertEquals(layoutListeners, layoutListeners(banner));
    }

    private static int layoutListeners(View view) throws Exception {
        // Reads ViewTreeObserver's private listener list by reflection and calls size on the
        // list's runtime class, which need not be public.
        Field listeners = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        listeners.setAccessible(true);
        Object list = listeners.get(view.getViewTreeObserver());
        Method size = list.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (Integer) size.invoke(list);
    }

    @Test
    public void withoutTheNewAlertFlagTheAlertIsAnAlertDialog() throws Exception {
        // A bare Activity with no game code around it. showNormalAlert(false) must produce an
        // AlertDialog titled with the picked app's name.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpreadApi.startSpread(activity);
        SpreadApi.showNormalAlert(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Ice Cream Maker", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void anAlertFromTheHostsDataSourceShowsBeforeTheServerAnswers() throws Exception {
        // The data source is set before startSpread, so the host's alert is available without any
        // server reply.
        final NormalAlertDO alert = new NormalAlertDO();
        alert.setAppID("host.game");
        alert.setAppName("Host Game");
        SpreadApi.getInstance().setDataSource(new SpreadApiDataSource() {
            @Override
            public NormalAlertDO getNormalAlertDO() {
                return alert;
            }
        });
        SpreadApi.startSpread(Robolectric.buildActivity(Activity.class).setup().get());
        SpreadApi.showNewNormalAlert(false);
        // No waitFor is used: the dialog is checked synchronously right after the call. The alert
        // is also stored as the first display record.
        assertEquals("Host Game", text(ShadowDialog.getLatestDialog(), R.id.nameText));
        assertEquals("host.game", SpreadUtil.getLocalAppInfoList(app).get(0).getAppID());
    }

    @Test
    public void anAlertAskedForBeforeTheHostHasOneShowsWhenAskedForAgain() throws Exception {
        // The one-element array lets the anonymous data source return a value that the test
        // changes later.
        final NormalAlertDO[] alert = {null};
        SpreadApi.getInstance().setDataSource(new SpreadApiDataSource() {
            @Override
            public NormalAlertDO getNormalAlertDO() {
                return alert[0];
            }
        });
        SpreadApi.startSpread(Robolectric.buildActivity(Activity.class).setup().get());
        SpreadApi.showNewNormalAlert(false);
        // While the data source returns null, the call shows nothing. The same call made after the
        // cell is filled shows the host's alert.
        assertNull(ShadowDialog.getLatestDialog());
        alert[0] = new NormalAlertDO();
        alert[0].setAppID("host.game");
        alert[0].setAppName("Host Game");
        SpreadApi.showNewNormalAlert(false);
        assertEquals("Host Game", text(ShadowDialog.getLatestDialog(), R.id.nameText));
    }

    @Test
    public void aCancelledRequestIsReportedToItsDelegate() throws Exception {
        // An array cell lets the anonymous delegate report back to the test.
        final boolean[] cancelled = {false};
        NetService request = new NetService();
        request.setDelegate(new NetServiceDelegate() {
            @Override
            public void didReceiveResponse(String result, NetService ns) {
            }

            @Override
            public void didFailToReceiveResponse(String errMsg, NetService ns) {
            }

            @Override
            public void didCancelUrlConnection(NetService ns) {
                cancelled[0] = true;
            }
        });
        // The request is cancelled right after sending. The delegate must still see
        // didCancelUrlConnection, whatever the network thread was doing.
        request.sendHttpRequest(NetService.getMoreRequestUrl(app), Constance.HTTP_REQUEST_TIME_OUT_INTERVAL);
        request.cancel();
        waitFor(() -> cancelled[0]);
    }

    @Test
    public void okOnTheAlertReportsTheClickAndOpensTheStorePage() throws Exception {
        SpreadDialog dialog = launchUntilAlert();
        dialog.findViewById(R.id.submitBtn).performClick();
        assertFalse(dialog.isShowing());
        // After the dialog closes, the game's content layout still carries the fullscreen system
        // UI flag.
        assertTrue((activity.findViewById(R.id.glContentLayout).getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The click is reported to adsClick with the picked app's id before the store intent for
        // that package is checked.
        assertEquals(ICE_CREAM, server.getRequests("adsClick").get(0).get("clickAppId"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ICE_CREAM, store.getDataString());
    }

    @Test
    public void okOnAnInstalledAppOpensItDirectly() throws Exception {
        SpreadDialog dialog = launchUntilAlert();
        // Once the picked package is installed, confirm launches the app itself and sends no click
        // report.
        installApp(ICE_CREAM);
        dialog.findViewById(R.id.submitBtn).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ICE_CREAM, opened.getComponent().getPackageName());
        assertTrue(server.getRequests("adsClick").isEmpty());
    }

    @Test
    public void whenTheAlertWeightsAddUpToZeroTheBackfillListIsRequestedAndShown() throws Exception {
        // The replacement server's only alert app has weight 0. The zero total makes the weighted
        // pick return null, as the pick test shows, so the list is fetched from startMore and its
        // entry is shown.
        server.stop();
        server = startServer(dataFile("backfill", "{\"alertApps\": [{\"appID\": \"a.zero\", \"appName\": \"Zero\", "
                + "\"appWeight\": \"0\", \"icon\": \"none.png\"}], \"moreApps\": [{\"appID\": \"b.more\", "
                + "\"appName\": \"More Game\", \"appDesc\": \"From the backfill\", \"appWeight\": \"2\", \"icon\": \"none.png\"}]}"));
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpreadDialog);
        assertEquals(1, server.getRequests("startMore").size());
        assertEquals("More Game", text(ShadowDialog.getLatestDialog(), R.id.nameText));
    }

    @Test
    public void theFirstRunReportGoesOutOncePerInstall() throws Exception {
        launch();
        waitFor(() -> server.getRequests("startApp").size() == 1);
        // Waits until the first-start flag is cleared, so the second launch is seen as a later
        // run.
        waitFor(() -> !SpreadUtil.isAppFirstStarted(app));
        relaunchProcess();
        launch();
        waitFor(() -> server.getRequests("start").size() == 2);
        // The pause lets a second startApp arrive if one were sent. The second start carries
        // startTimes 2.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, server.getRequests("startApp").size());
        assertEquals("2", server.getRequests("start").get(1).get("startTimes"));
    }

    @Test
    public void aShownAlertIsReportedAtTheNextStartThenEarlierRecordsAreDropped() throws Exception {
        launchUntilAlert();
        // Showing the alert saved a display record for the picked package.
        assertEquals(ICE_CREAM, SpreadUtil.getLocalAppInfoList(app).get(0).getAppID());
        relaunchProcess();
        launch();
        // The next start reports that record to adsView with view count 1 and view type 1.
        waitFor(() -> server.getRequests("adsView").size() == 1);
        Map<String, String> view = server.getRequests("adsView").get(0);
        assertEquals(ICE_CREAM, view.get("viewAppId"));
        assertEquals("1", view.get("viewShowTimes"));
        assertEquals("1", view.get("viewShowTypes"));
        // After the report, every record left must belong to start 2, the current one, so records
        // from earlier starts are gone.
        waitFor(() -> {
            for (com.g6677.spread.data.LocalDisplayAppDO record : SpreadUtil.getLocalAppInfoList(app)) {
                if (!record.getAppStartTimes().equals("2")) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void anUpdateIsKeptAndShownWithTheStorePageOfThisApp() throws Exception {
        activity = launch();
        // Waits until the start response has stored update data. The title and message then come
        // from that data.
        waitFor(() -> SpreadApi.getInstance().getUpdateDO() != null);
        new UpdateAlertObserver(activity).showAlert(activity);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update to version: 1.1", shadowOf(alert).getTitle());
        assertEquals("New patients and a faster clinic.", shadowOf(alert).getMessage());
        // The negative button opens the store page of this game's own package.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals("market://details?id=com.g6677.android.phairsalon",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void textsFollowTheDeviceLanguage() {
        // The finally block restores the US locale, so the later English checks and other tests
        // are not run in Japanese.
        Locale.setDefault(Locale.JAPANESE);
        try {
            assertEquals("読み込み中", LanguageUtil.getStringByKey("loading"));
            assertEquals("はい", LanguageUtil.getStringByKey("ok"));
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals("Loading", LanguageUtil.getStringByKey("loading"));
        assertEquals("Cancel", LanguageUtil.getStringByKey("cancel"));
    }

    @Test
    public void theWeightedPickKeepsToEachSliceAndGivesNothingForATotalOfZero() throws Exception {
        // The private picker is called by reflection with a list and a total.
        Method pick = SpreadApi.class.getDeclaredMethod("getNormalAppAlertByPercentFromList", ArrayList.class, int.class);
        pick.setAccessible(true);
        ArrayList<NormalAlertDO> list = new ArrayList<>();
        // Each pair is a (min, max] slice: (0,1], (1,1] and (1,3]. The middle slice has width
        // zero. With a total of 3, 300 draws must hit only the first and last slices.
        int[][] slices = {{0, 1}, {1, 1}, {1, 3}};
        for (int[] slice : slices) {
            NormalAlertDO app = new NormalAlertDO();
            app.setMinNumber(slice[0]);
            app.setMaxNumber(slice[1]);
            list.add(app);
        }
        Set<NormalAlertDO> picked = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            NormalAlertDO one = (NormalAlertDO) pick.invoke(SpreadApi.getInstance(), list, 3);
            assertNotNull(one);
            picked.add(one);
        }
        // the empty slice (1,1] is never picked; the others are
        assertEquals(2, picked.size());
        assertFalse(picked.contains(list.get(1)));
        // A total of 0 leaves no slice to land in, so the result is null.
        assertNull(pick.invoke(SpreadApi.getInstance(), list, 0));
    }

    @Test
    public void aResponseWhoseStatusIsNotOneChangesNothing() throws Exception {
        SpreadApi api = SpreadApi.getInstance();
        Field commonService = SpreadApi.class.getDeclaredField("commonService");
        commonService.setAccessible(true);
        NetService ns = new NetService();
        // Installs a known NetService as commonService and passes the same instance in, so the
        // response is handled as that service's reply.
        commonService.set(api, ns);
        // Status 0 must leave the update data unset and the alert unprepared, even though the
        // payload holds update fields.
        api.didReceiveResponse("{\"status\":\"0\",\"updateStatus\":\"1\",\"updateVersion\":\"9\","
                + "\"updateVerDesc\":\"d\",\"updateAppUrl\":\"u\",\"serverTime\":\"2026-01-01-13-00-00\",\"alertList\":[]}", ns);
        assertNull(api.getUpdateDO());
        assertFalse(api.isPreparedToShowAlert());
    }

    @Test
    public void theServerTimeIsReadOnTheTwentyFourHourClock() throws Exception {
        // An hour of 13 must come back as 13. A 12-hour reading would turn it into 01.
        SpreadUtil.saveServerTime("2026-01-01-13-30-00");
        assertTrue(SpreadUtil.calculateCurrentServerTime().startsWith("2026-01-01-13-30"));
    }

    @Test
    public void aMalformedDisplayRecordListReadsAsNone() throws Exception {
        // A value that is not JSON under the display-record key must read as an empty list, not
        // fail.
        app.getSharedPreferences(Constance.SHARED_PREFERENCE_LOCAL_ADDRESS, 0).edit()
                .putString(Constance.LOCAL_AD_INFO_KEY, "{not json").commit();
        assertTrue(SpreadUtil.getLocalAppInfoList(app).isEmpty());
        launchUntilAlert();
        // The bad value yields no adsView report. After the alert, only the newly saved record
        // remains.
        assertTrue(server.getRequests("adsView").isEmpty());
        assertEquals(1, SpreadUtil.getLocalAppInfoList(app).size());
    }
}
