/*
 * Drives the promotion screens: the more-apps list activity, the privacy policy dialog, the banner
 * and the friend-games service. moreApps returns only after the list request was made and the
 * shared loading view has closed, so tests read a filled list. Tests install packages to change
 * what is offered and check the recorded click reports and the intents started.
 */
package com.g6677.android.phairsalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.g6677.game.friend.FriendGameEnum;
import com.g6677.game.friend.FriendGameService;
import com.g6677.game.spread.SpreadBanner;
import com.g6677.game.spread.SpreadPrivacyPolicy;
import com.g6677.game.spread.TestMoreActivity;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.SpreadApiDelegate;
import com.g6677.spread.service.PubShareService;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpreadScreensTest extends GameTestBase {

    private TestMoreActivity moreApps() throws Exception {
        TestMoreActivity activity = Robolectric.buildActivity(TestMoreActivity.class).setup().get();
        // Both conditions are needed. The request alone does not mean the response has been shown,
        // and the loading view closes only after it has.
        waitFor(() -> server.getRequests("startMore").size() == 1
                && !PubShareService.getInstance().getPubLoadingView().isShowing());
        return activity;
    }

    private static List<String> listedIds(TestMoreActivity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.content_listview);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a JSONObject from the server's list, read by its appID.
            ids.add(((JSONObject) list.getAdapter().getItem(i)).getString("appID"));
        }
        return ids;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (1,1), with the down time equal to the event time and no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void moreAppsListsTheAppsNotInstalledAndATapOpensTheStoreOnce() throws Exception {
        // With this package installed, only two apps remain listed.
        installApp("com.degoo.android.washpet");
        TestMoreActivity activity = moreApps();
        assertEquals("More Apps", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("Back", ((Button) activity.findViewById(R.id.close_button)).getText().toString());
        assertEquals(2, listedIds(activity).size());
        ListView list = (ListView) activity.findViewById(R.id.content_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pet Vet", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals("FREE", ((Button) row.findViewById(R.id.free_button)).getText().toString());
        // Waits until both rows are laid out and the first row's icon has loaded.
        waitFor(() -> list.getChildCount() == 2
                && ((WebImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null);

        list.performItemClick(row, 0, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A list click is reported with alertType 4 and the tapped app's id, and the store page
        // opens.
        assertEquals("4", server.getRequests("adsClick").get(0).get("alertType"));
        assertEquals("com.g6677.android.lpetvet", server.getRequests("adsClick").get(0).get("clickAppId"));
        assertEquals("market://details?id=com.g6677.android.lpetvet",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // the 3-second fallback finds the store already opened
        Thread.sleep(3300);
        waitForLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreAppsKeepsRunsOfEqualWeightInServerOrder() throws Exception {
        server.stop();
        // Weights 5, 5, 3, 5: the first two entries must be a and b in either order, then c, then
        // d.
        server = startServer(dataFile("runs", "{\"moreApps\": [{\"appID\": \"a\", \"appWeight\": 5}, "
                + "{\"appID\": \"b\", \"appWeight\": 5}, {\"appID\": \"c\", \"appWeight\": 3}, {\"appID\": \"d\", \"appWeight\": 5}]}"));
        List<String> ids = listedIds(moreApps());
        assertTrue(ids.subList(0, 2).contains("a") && ids.subList(0, 2).contains("b"));
        assertEquals("c", ids.get(2));
        assertEquals("d", ids.get(3));
    }

    @Test
    public void moreAppsShowsTheErrorToastWhenTheListCannotBeHad() throws Exception {
        server.stop();
        // A server without its data file fails the list request, which must show the error toast.
        server = startServer("target/test-data/missing.json");
        moreApps();
        assertEquals("Get app list error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackButtonFinishesTheMoreAppsScreenByTouchAndClick() throws Exception {
        TestMoreActivity activity = moreApps();
        Button back = (Button) activity.findViewById(R.id.close_button);
        // A down and then an up on the close button, without performClick, must still finish the
        // activity once posted work runs.
        touch(back, MotionEvent.ACTION_DOWN);
        touch(back, MotionEvent.ACTION_UP);
        waitForLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePrivacyPolicyLoadsItsAddressAndCloses() throws Exception {
        MaternityDoctor activity = launch();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        // The dialog shows its title and loads its address into the WebView. The close button
        // dismisses it.
        SpreadPrivacyPolicy.showPrivacyPolicy(activity);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.pp_title_textview)).getText().toString());
        assertEquals("https://www.example.com/privacy-policy.html",
                shadowOf((WebView) policy.findViewById(R.id.ppWebView)).getLastLoadedUrl());
        policy.findViewById(R.id.pp_close_button).performClick();
        assertFalse(policy.isShowing());

        SpreadPrivacyPolicy.showPrivacyPolicy(activity);
        Dialog again = ShadowDialog.getLatestDialog();
        // A second showing is dismissed through the back key instead.
        again.onBackPressed();
        assertFalse(again.isShowing());
    }

    @Test
    public void theBannerShowsThePickedAppReportsItOnceAndTakesTheClickPath() throws Exception {
        // Counts normalBannerIsPresented calls made through the delegate.
        final int[] presented = {0};
        SpreadApi.getInstance().setDelegate(new SpreadApiDelegate() {
            @Override
            public void normalBannerIsPresented() {
                presented[0]++;
            }
        });
        MaternityDoctor activity = launch();
        SpreadBanner banner = SpreadBanner.getInstance(activity);
        ((FrameLayout) activity.findViewById(R.id.glContentLayout)).addView(banner);
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertEquals("Ice Cream Maker", ((TextView) banner.findViewById(R.id.nameText)).getText().toString());
        banner.checkBannerShow();
        // The second checkBannerShow adds nothing, so the total stays at 2.
        banner.checkBannerShow();
        // once by the alert, once by the banner on screen
        assertEquals(2, presented[0]);

        // A banner click takes the same path as the alert: an adsClick report, then the store
        // page.
        banner.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.degoo.android.icecreammaker", server.getRequests("adsClick").get(0).get("clickAppId"));
        assertEquals("market://details?id=com.degoo.android.icecreammaker",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aBannerIsVisibleOnlyWithEveryParentVisibleAndHidesItsContentWithoutData() throws Exception {
        MaternityDoctor activity = launch();
        SpreadBanner banner = SpreadBanner.getInstance(activity);
        // A banner not attached to any parent is not visible recursively. Attached, it is. Once a
        // parent is GONE, it is not.
        assertFalse(banner.isVisibleRecursion());
        FrameLayout layout = (FrameLayout) activity.findViewById(R.id.glContentLayout);
        layout.addView(banner);
        assertTrue(banner.isVisibleRecursion());
        layout.setVisibility(View.GONE);
        assertFalse(banner.isVisibleRecursion());

        // A null name hides the name text with INVISIBLE but keeps the bar visible.
        banner.setAppName(null);
        assertEquals(View.INVISIBLE, banner.findViewById(R.id.nameText).getVisibility());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.bar).getVisibility());
    }

    @Test
    public void friendGamesOfferTheFirstNotInstalledAndOpenTheStorePageOfAType() throws Exception {
        MaternityDoctor activity = launch();
        FriendGameService friends = FriendGameService.getInstance();
        // With nothing installed, the current games type is that of WASH_PET.
        assertEquals(FriendGameEnum.WASH_PET.getType(), friends.getGamesType());
        installApp("com.degoo.android.washpet");
        // Once that package is installed, the first not-installed game is PET_VET, and its type
        // opens that store page.
        assertEquals(FriendGameEnum.PET_VET, friends.getNoInstalled());
        friends.openGamesAdType(FriendGameEnum.PET_VET.getType());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.g6677.android.lpetvet", store.getDataString());
        // Type 7 starts no activity.
        friends.openGamesAdType(7);
        assertNull(shadowOf(activity).getNextStartedActivity());

        installApp("com.g6677.android.lpetvet");
        installApp("com.degoo.android.icecreammaker");
        // With all three packages installed, no game is offered and there is no ad.
        assertEquals(FriendGameEnum.NULL_APP, friends.getNoInstalled());
        assertFalse(friends.isGamesHasAd());
    }
}
