/*
 * Drives MaternityDoctor under Robolectric and checks what it hands to its ad support, Firebase,
 * notifications, alarms and Chartboost. Each test launches a fresh activity through GameTestBase.
 * It then reads ADSupport's recorded call strings, Chartboost's static call list or log lines by
 * tag. Tests that act after launch idle the main looper before checking, so posted work has run.
 */
package com.g6677.android.phairsalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.customCb.android.common.support.CustomChartBoost;
import com.customCb.android.common.support.CustomChartBoostData;
import com.dralerix.diguo.template.DiguoConstants;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.SpreadUtil;
import com.google.firebase.FirebaseApp;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class GameActivityTest extends GameTestBase {

    /**
     * Strings that ADSupport recorded for its calls: a method name with bracketed arguments, such
     * as "hideBbanner [menu, true]".
     */
    private static List<String> adCalls(MaternityDoctor activity) {
        return ADSupport.getInstance(activity).getCalls();
    }

    /**
     * True if any line under exactly this tag contains the message as a substring, so a line
     * "onResume showNewNormalAlert" also matches "onResume".
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own runtime class, so the field must be
        // declared there rather than inherited; setAccessible lets a private field be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void launchStartsEachServiceWithItsSettings() throws Exception {
        // Chartboost keeps its calls in a static list across tests, so clearing it first makes
        // index 0 this launch's first call.
        Chartboost.getCalls().clear();
        MaternityDoctor activity = launch();
        assertNotNull(FirebaseApp.getInstance());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Game notices", notifications.getNotificationChannel("game_notice").getName());
        List<String> calls = adCalls(activity);
        assertTrue(calls.contains("init [com.g6677.android.phairsalon3]"));
        assertTrue(calls.contains("setBannerContentLayout"));
        assertTrue(calls.contains("showBanner [30.0, false, true, 0, null, null]"));
        assertEquals("startWithAppId CB_APPID_OF_THE_GAME CB_SIGNATURE_OF_THE_GAME", Chartboost.getCalls().get(0));
        // The Play services check reports SERVICE_INVALID here, and the launch must carry on
        // rather than finish the activity.
        assertTrue(logged("DGAd", "checkPlayServices: SERVICE_INVALID"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeviceWithoutOpenGlEs2FinishesTheActivity() {
        // In ConfigurationInfo's encoding 0x10000 is OpenGL ES 1.0, below the 2.0 that
        // GameTestBase sets, so the launch must end with the activity finishing.
        setGlEsVersion(0x10000);
        assertTrue(launch().isFinishing());
    }

    @Test
    public void chartboostGetsItsDelegateBeforeItsOnCreate() {
        Chartboost.getCalls().clear();
        launch();
        List<String> calls = Chartboost.getCalls();
        assertEquals("setDelegate", calls.get(1));
        assertEquals("onCreate", calls.get(2));
    }

    @Test
    public void anInterstitialsDismissalResumesTheBannersAndClearsTheRewardFlag() {
        MaternityDoctor activity = launch();
        activity.setWillShowRewardInterstitial(true);
        assertTrue(activity.isGameInterstitialAdReady("level"));
        assertTrue(activity.showGameInterstitialAd("level", "high"));
        waitForLooper();
        List<String> calls = adCalls(activity);
        // Only calls after the show count, so earlier banner resumes made during launch cannot
        // pass the check.
        int shown = calls.indexOf("showGameInterstitialAd [level, high]");
        assertTrue(calls.subList(shown, calls.size()).contains("resumeADBanner"));
        assertTrue(calls.subList(shown, calls.size()).contains("resumeBbanner"));
        assertFalse(activity.willShowRewardInterstitial);
    }

    @Test
    public void bannerCallsReachTheAdSupportAndLoadAdSizesTheBannerLayout() throws Exception {
        MaternityDoctor activity = launch();
        activity.showBbanner("type", "menu", new Rect(0, 0, 10, 10), true);
        activity.hideBbanner("menu", true);
        activity.resumeBbanner("menu");
        activity.pauseADBanner();
        assertTrue(adCalls(activity).contains("hideBbanner [menu, true]"));
        assertTrue(adCalls(activity).contains("resumeBbanner [menu]"));
        assertTrue(adCalls(activity).contains("pauseADBanner"));

        // loadAD sizes mADContentLayout to 320×50 dp, truncated to whole pixels: at density 1.5
        // that is 480×75 px. The layout is pinned to the top and centred horizontally.
        activity.loadAD();
        RelativeLayout banner = (RelativeLayout) field(activity, "mADContentLayout");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density), lp.width);
        assertEquals((int) (50 * density), lp.height);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
    }

    @Test
    public void aCompletedRewardedVideoClearsTheFlagReachesTheGameAndHidesTheLoadingIndicator() {
        MaternityDoctor activity = launch();
        activity.setRewardVideoToken("token-1");
        activity.setWillShowRewardInterstitial(true);
        // A loading dialog is opened first; the test keeps the dialog the service reports and
        // expects the completion to have hidden it.
        SpreadUtil.showLoadingIndicatorInView(activity, "Loading", "Please wait...");
        ProgressDialog loading = PubShareService.getInstance().getPubLoadingView();
        assertTrue(activity.isRewardVideoReady());
        activity.showRewardVideo();
        waitForLooper();
        assertTrue(adCalls(activity).contains("setRewardedVideoToken [token-1]"));
        assertTrue(adCalls(activity).contains("showRewardVideo"));
        assertFalse(activity.willShowRewardInterstitial);
        // The completion calls the game's native code, which cannot link in this run; the logged
        // UnsatisfiedLinkError shows that the call was made.
        assertTrue(logged("DGAd", "PubShareService.onUnityAdsVideoCompleted UnsatisfiedLinkError"));
        assertFalse(loading.isShowing());
        assertTrue(activity.hasTapjoyRewards());
    }

    @Test
    public void aRewardedVideoThatIsNotReadyIsNotShown() {
        // Built but not set up, so no lifecycle call has run; showing must then not reach the ad
        // support.
        MaternityDoctor activity = Robolectric.buildActivity(MaternityDoctor.class).get();
        activity.showRewardVideo();
        assertFalse(adCalls(activity).contains("showRewardVideo"));
    }

    @Test
    public void chartboostShowsGameOverOnlyWhenCachedAndBackClosesItFirst() {
        MaternityDoctor activity = launch();
        // After launch the Game Over interstitial is expected to show, and the delegate logs its
        // display.
        activity.showChartboost();
        assertTrue(Chartboost.getCalls().contains("showInterstitial Game Over"));
        assertTrue(logged("Chartboost", "didDisplayInterstitial = Game Over"));
        // The first back press closes the open interstitial and the activity stays. The second
        // goes on to the ad support's onBackPressed and finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(logged("Chartboost", "didDismissInterstitial = Game Over"));
        activity.onBackPressed();
        assertTrue(adCalls(activity).contains("onBackPressed"));
        assertTrue(activity.isFinishing());

        // Restarting Chartboost with null ids leaves Game Over uncached, so a second
        // showChartboost must not show it.
        Chartboost.startWithAppId(activity, null, null);
        Chartboost.getCalls().clear();
        activity.showChartboost();
        assertFalse(Chartboost.getCalls().contains("showInterstitial Game Over"));
    }

    @Test
    public void aShownCustomInterstitialMovesToTheNextEntry() {
        launch();
        // Each showInterstitial for a location moves on to its next entry: Wash Pet, then Pet Vet,
        // then Wash Pet again as the rotation wraps.
        CustomChartBoostData first = CustomChartBoost.showInterstitial("menu");
        CustomChartBoostData second = CustomChartBoost.showInterstitial("menu");
        assertEquals("Wash Pet", first.name);
        assertEquals("market://details?id=com.degoo.android.washpet", first.storeURL);
        assertEquals("Pet Vet", second.name);
        assertEquals("Wash Pet", CustomChartBoost.showInterstitial("menu").name);
    }

    @Test
    public void eachStartSchedulesTheOpenAppNotificationWhichOpensTheGame() {
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due 72 hours (259200000 ms) after scheduling; the lower bound allows up to
        // 10 s between scheduling and this line.
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(delay > 259190000L && delay <= 259200000L);

        // After firing and an idle, the open-app notification must be posted with its text and
        // with an intent that opens MaternityDoctor.
        alarms.fireAlarm(alarm);
        waitForLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(DiguoConstants.idNotificationOpenApp);
        assertEquals("Game is Ready!", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MaternityDoctor.class.getName(), opens.getComponent().getClassName());

        // the next start cancels the posted one before it schedules again
        controller.pause().stop().restart().start();
        assertNull(shadowOf(manager).getNotification(DiguoConstants.idNotificationOpenApp));
        // Exactly one alarm stays scheduled after the second start, so starts do not pile up
        // alarms.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void lifecycleCallsReachTheAdSupportAndChartboost() {
        MaternityDoctor activity = launch();
        Chartboost.getCalls().clear();
        // Cleared after launch so that Chartboost's onPause and onStop can only come from the
        // steps below.
        controller.newIntent(new Intent("again"));
        controller.pause().stop().destroy();
        List<String> calls = adCalls(activity);
        assertTrue(calls.contains("onNewIntent [Intent { act=again }]"));
        assertTrue(calls.indexOf("onPause") < calls.indexOf("setSuspend [true]"));
        assertTrue(calls.contains("onStop"));
        assertTrue(calls.contains("onDestroy"));
        assertTrue(Chartboost.getCalls().contains("onPause"));
        assertTrue(Chartboost.getCalls().contains("onStop"));
    }

    @Test
    public void thePauseDialogPausesAndResumesTheSameAds() throws Exception {
        MaternityDoctor activity = launch();
        ADSupportListener listener = (ADSupportListener) field(activity, "mADSupportListener");
        listener.onPauseDialogDidShow();
        listener.onPauseDialogDidClose();
        listener.onExitDialogDidCancel();
        List<String> calls = adCalls(activity);
        // Order expected from the first pauseADBanner: the pause dialog pauses both banners,
        // closing it resumes both, and cancelling the exit dialog resumes only the AD banner.
        int show = calls.indexOf("pauseADBanner");
        assertEquals("pauseBbanner", calls.get(show + 1));
        assertEquals("resumeADBanner", calls.get(show + 2));
        assertEquals("resumeBbanner", calls.get(show + 3));
        assertEquals("resumeADBanner", calls.get(show + 4));
    }

    @Test
    public void aResumeWithinThirtySecondsShowsNoNewAlert() throws Exception {
        launch();
        // Launch brings up one dialog; waitFor idles the looper until it shows, then its cancel
        // button closes it.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        controller.pause();
        // prevTime is set 29000 ms back, one second under thirty seconds, so the resume must log
        // onResume without showing a new alert.
        controller.get().prevTime = System.currentTimeMillis() - 29000;
        controller.resume();
        waitForLooper();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(logged("GameShow\t", "onResume"));
        assertFalse(logged("GameShow\t", "onResume showNewNormalAlert"));
    }
}
