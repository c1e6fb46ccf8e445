/*
 * Runs the rewarded-video flow of the mediation library inside a Robolectric activity and prints
 * each placement callback. It initialises the settings from the activity, forwards onResume to the
 * lifecycle manager, builds the "rewarded_video" placement and attaches a printing listener before
 * loading. It then pumps the main looper for about a second, shows, and forwards onPause last.
 */
package com.ixnotia.admediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's example for the ad mediation library, not a test: the host's part, run on Robolectric,
 * printing the placement listener's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationExample {

    @Test
    public void run() throws Exception {
        // setup() drives the new activity through create, start and resume, so it can act as the
        // host activity passed to the library.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // settings: one rewarded placement with two platforms (src/main/assets/admediation.json)
        DGAdConfig.init(activity);
        // the host forwards its activity's lifecycle
        DGAdLifecycleManager.getInstance().onResume(activity);
        DGAdRewardedVideoPlacement placement = new DGAdRewardedVideoPlacement("rewarded_video");
        placement.setListener(new DGAdPlacement.DGAdPlacementListener() {
            public void onPlacementFilled(DGAdPlacement p, String platformId) { System.out.println("filled by " + platformId); }
            public void onPlacementImpression(DGAdPlacement p, String platformId, Map<String, String> info) { System.out.println("impression on " + platformId); }
            public void onPlacementClick(DGAdPlacement p, String platformId, Map<String, String> info) { System.out.println("click on " + platformId); }
            public void onRewardedVideoDidFailToPlay(DGAdPlacement p, String platformId) { System.out.println("failed to play on " + platformId); }
            public void onRewardedVideoDidDisappear(DGAdPlacement p, String platformId) { System.out.println("closed on " + platformId); }
            public void onRewardedVideoPlayCompleted(DGAdPlacement p, String platformId) { System.out.println("completed on " + platformId); }
        });
        // Loading only starts the requests; each fill is reported later through onPlacementFilled
        // on the listener set just above.
        placement.loadAD(activity);

        // the IronSource platform fills from its own thread
        for (int i = 0; i < 50; i++) {
            // idle() runs whatever has been posted to the main looper, so callbacks handed over
            // from background threads reach the listener; 50 passes of 20 ms give roughly one
            // second of waiting.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The show comes after the waiting loop, so a fill has had time to arrive before the
        // placement is asked for an ad.
        placement.showAD(false);
        DGAdLifecycleManager.getInstance().onPause(activity);
    }
}
