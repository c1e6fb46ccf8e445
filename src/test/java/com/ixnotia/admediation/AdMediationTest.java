/*
 * Robolectric tests for the platform adapters, the IronSource dispatcher DGIronSource, the
 * error-code conversion and the rewarded placement. Every callback lands in a Recorder as a short
 * string, and most tests compare the whole recorded list, so both the order and the count of
 * callbacks matter. setUp clears DGIronSource's static singleton, its three init flags and the
 * IronSource listeners before each test, so every test starts from uninitialised SDK state. Where
 * callbacks arrive asynchronously, the tests poll with waitFor; where an assertion follows a call
 * with no wait, the test expects that callback to be delivered during the call.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.g6677.android.phairsalon.GameTestBase;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AdMediationTest extends GameTestBase {

    /**
     * Records what a custom event reports, for both ad types.
     */
    static class Recorder implements DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener,
            DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener,
            ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener,
            DGAdPlacement.DGAdPlacementListener {
        /**
         * Synchronized because SDK callbacks can be added from other threads while the test thread
         * reads or clears the list. The rewarded and interstitial listeners write the same strings
         * ("loaded", "failed CODE"), so one Recorder serves either ad type.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        /**
         * contains on the synchronized list takes its lock, so waitFor conditions can poll this
         * safely.
         */
        boolean has(String event) {
            return events.contains(event);
        }

        public void onRewardedVideoLoadSuccess() { events.add("loaded"); }
        public void onRewardedVideoLoadFailure(DGAdErrorCode code) { events.add("failed " + code); }
        public void onRewardedVideoStarted() { events.add("started"); }
        public void onRewardedVideoPlaybackError(DGAdErrorCode code) { events.add("playback " + code); }
        public void onRewardedVideoClicked() { events.add("clicked"); }
        public void onRewardedVideoClosed() { events.add("closed"); }
        public void onRewardedVideoCompleted() { events.add("completed"); }
        public void onInterstitialLoaded() { events.add("loaded"); }
        public void onInterstitialFailed(DGAdErrorCode code) { events.add("failed " + code); }
        public void onInterstitialShown() { events.add("shown"); }
        public void onInterstitialClicked() { events.add("clicked"); }
        public void onInterstitialDismissed() { events.add("dismissed"); }
        public void onInterstitialAdReady(String id) { events.add("ready " + id); }
        /**
         * Records IronSource's numeric code, so a load failure for instance "b" with code 509 is
         * stored as "failed b 509".
         */
        public void onInterstitialAdLoadFailed(String id, IronSourceError e) { events.add("failed " + id + " " + e.getErrorCode()); }
        /**
         * Open, close, show and click callbacks of the demand-only listeners record nothing; only
         * readiness, load failures and availability appear in events.
         */
        public void onInterstitialAdOpened(String id) { }
        public void onInterstitialAdClosed(String id) { }
        public void onInterstitialAdShowSucceeded(String id) { }
        public void onInterstitialAdShowFailed(String id, IronSourceError e) { }
        public void onInterstitialAdClicked(String id) { }
        /**
         * Stores the instance id and the reported flag, e.g. "available v true".
         */
        public void onRewardedVideoAvailabilityChanged(String id, boolean available) { events.add("available " + id + " " + available); }
        public void onRewardedVideoAdOpened(String id) { }
        public void onRewardedVideoAdClosed(String id) { }
        public void onRewardedVideoAdRewarded(String id, Placement placement) { }
        public void onRewardedVideoAdShowFailed(String id, IronSourceError e) { }
        public void onRewardedVideoAdClicked(String id, Placement placement) { }
        /**
         * Placement callbacks carry the platform id, e.g. "filled ironsource_rv", which lets tests
         * tell which platform served an ad.
         */
        public void onPlacementFilled(DGAdPlacement p, String platformId) { events.add("filled " + platformId); }
        public void onPlacementImpression(DGAdPlacement p, String platformId, Map<String, String> info) { events.add("impression " + platformId); }
        public void onPlacementClick(DGAdPlacement p, String platformId, Map<String, String> info) { events.add("click " + platformId); }
        public void onRewardedVideoDidFailToPlay(DGAdPlacement p, String platformId) { events.add("failToPlay " + platformId); }
        public void onRewardedVideoDidDisappear(DGAdPlacement p, String platformId) { events.add("disappear " + platformId); }
        public void onRewardedVideoPlayCompleted(DGAdPlacement p, String platformId) { events.add("completed " + platformId); }
    }

    private Activity activity;
    private Recorder recorder;

    /**
     * Builds a map from alternating key/value arguments, e.g. info("a", "1", "b", "2") gives {a=1,
     * b=2} and info() gives an empty map. An odd number of arguments throws at pairs[i + 1].
     * Values are typed Object, so a test can later put a list in the map.
     */
    private static Map<String, Object> info(String... pairs) {
        Map<String, Object> info = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            info.put(pairs[i], pairs[i + 1]);
        }
        return info;
    }

    @Before
    public void setUpMediation() throws Exception {
        // The singleton and the AtomicBoolean flags are static, so without resetting them a
        // previous test's initialisation would be skipped rather than run again.
        clearStatic(DGIronSource.class, "sInstance");
        for (String flag : new String[] {"sConsentInited", "sInterstitialInited", "sRewardedVideoInited"}) {
            Field field = DGIronSource.class.getDeclaredField(flag);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(null)).set(false);
        }
        // The IronSource listener registrations are static as well; clearing them means a test
        // that needs the dispatcher as listener must register it itself.
        IronSource.setISDemandOnlyInterstitialListener(null);
        IronSource.setISDemandOnlyRewardedVideoListener(null);
        // no Google advertising id service to bind on this device
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new Recorder();
        // Runs before every test, so each one starts from freshly loaded settings.
        DGAdConfig.init(activity);
    }

    @Test
    public void everyAdapterReportsAMissingKeyAsAConfigurationError() {
        // The four rewarded adapters get an empty info map, so each lacks its required key.
        List<DGAdRewardedVideoCustomEvent> rewarded = Arrays.asList(new FacebookRewardedVideo(),
                new GooglePlayServicesRewardedVideo(), new IronSourceRewardedVideo2(), new TapjoyRewardedVideo());
        for (DGAdRewardedVideoCustomEvent event : rewarded) {
            event.loadRewardedVideo(activity, recorder, info());
        }
        new FacebookInterstitial().loadInterstitial(activity, recorder, info());
        // App id and instance id are present, but no KEY_INSTANCE_IDS list is given; the expected
        // list counts this load as a configuration failure too.
        new IronSourceInterstitial2().loadInterstitial(activity, recorder, info(DGIronSource.KEY_APP_ID, "key",
                DGIronSource.KEY_INSTANCE_ID, "a"));
        // Asserted with no wait, so all six failures must be reported during the load calls
        // themselves.
        assertEquals(Collections.nCopies(6, "failed ADAPTER_CONFIGURATION_ERROR"), recorder.events);
    }

    @Test
    public void facebookInitialisesOnceMapsItsNetworkErrorAndReportsAShowBeforeLoading() throws Exception {
        // Cleared so the Facebook SDK initialisation runs during this test.
        SDKInitialState.isFacebookInitialized.set(false);
        FacebookRewardedVideo video = new FacebookRewardedVideo();
        // This show comes before any listener is given; the size-1 waits below, with the load
        // failure at index 0, show that it recorded nothing.
        video.show();
        video.loadRewardedVideo(activity, recorder, info(FacebookInterstitial.PLACEMENT_ID_KEY, "fb_video"));
        FacebookInterstitial interstitial = new FacebookInterstitial();
        Recorder interstitialRecorder = new Recorder();
        interstitial.showInterstitial();
        interstitial.loadInterstitial(activity, interstitialRecorder, info(FacebookInterstitial.PLACEMENT_ID_KEY, "fb_inter"));
        waitFor(() -> recorder.events.size() == 1 && interstitialRecorder.events.size() == 1);
        // Both loads are expected to fail with NO_CONNECTION under Robolectric.
        assertEquals("failed NO_CONNECTION", recorder.events.get(0));
        assertEquals("failed NO_CONNECTION", interstitialRecorder.events.get(0));
        assertTrue(SDKInitialState.isFacebookInitialized.get());
        // No log line under the FBAudienceNetwork tag may mention AudienceNetworkAds.initialize(),
        // i.e. the SDK must not report that it was used before initialisation.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FBAudienceNetwork")) {
            assertFalse(item.msg, item.msg.contains("AudienceNetworkAds.initialize()"));
        }
        // The placement id comes from the info given at load, even with a null argument.
        assertEquals("fb_video", video.sdkPlacementId(null));
        assertFalse(video.isReady());
        // After a failed load, a rewarded show reports a playback error instead of showing.
        video.show();
        assertTrue(recorder.has("playback VIDEO_NOT_AVAILABLE"));
        // An interstitial show after a failed load is reported as dismissed.
        interstitial.showInterstitial();
        assertTrue(interstitialRecorder.has("dismissed"));
        // onInvalidate drops the listener, so later SDK callbacks reach no one.
        video.onInvalidate();
        assertNull(video.getAdListener());
    }

    @Test
    public void googleInitialisesMobileAdsAndIsNotReadyBeforeAnAdLoads() {
        GooglePlayServicesRewardedVideo video = new GooglePlayServicesRewardedVideo();
        // The AdMob initialised flag is checked right after the call, so initialisation is
        // triggered during the load.
        video.loadRewardedVideo(activity, recorder, info(GooglePlayServicesRewardedVideo.UNIT_ID_KEY, "unit"));
        assertTrue(SDKInitialState.isAdmobInitialized.get());
        assertFalse(video.isReady());
        video.show();
        // The not-available playback error is the first recorded event, so the load recorded
        // nothing before it.
        assertEquals("playback VIDEO_NOT_AVAILABLE", recorder.events.get(0));
        video.onInvalidate();
        assertNull(video.getAdListener());
    }

    @Test
    public void tapjoyConnectsWithTheManifestKeyLoadsAndPlays() {
        TapjoyRewardedVideo video = new TapjoyRewardedVideo();
        // Tapjoy's load completes during the call: isReady is true without any waiting.
        video.loadRewardedVideo(activity, recorder, info(TapjoyRewardedVideo.PLACEMENT_NAME, "video_unit"));
        assertTrue(video.isReady());
        video.show();
        // One show yields the full sequence in this order: started, completed and closed after the
        // earlier loaded.
        assertEquals(Arrays.asList("loaded", "started", "completed", "closed"), recorder.events);
        // With an empty info map, the id still comes from the load's PLACEMENT_NAME.
        assertEquals("video_unit", video.sdkPlacementId(info()));
    }

    @Test
    public void ironSourceLoadsAndShowsThroughItsDispatcher() throws Exception {
        IronSourceRewardedVideo2 video = new IronSourceRewardedVideo2();
        video.loadRewardedVideo(activity, recorder, info(DGIronSource.KEY_APP_ID, "key", DGIronSource.KEY_INSTANCE_ID, "0"));
        waitFor(() -> recorder.has("loaded"));
        video.show();
        assertEquals(Arrays.asList("loaded", "started", "completed", "closed"), recorder.events);

        IronSourceInterstitial2 interstitial = new IronSourceInterstitial2();
        Recorder interstitialRecorder = new Recorder();
        Map<String, Object> extras = info(DGIronSource.KEY_APP_ID, "key", DGIronSource.KEY_INSTANCE_ID, "i1");
        // A mutable list holding the single id i1 is added as the instance id list; without it,
        // the same load fails with a configuration error, as the first test shows.
        extras.put(DGIronSource.KEY_INSTANCE_IDS, new ArrayList<>(Arrays.asList("i1")));
        interstitial.loadInterstitial(activity, interstitialRecorder, extras);
        waitFor(() -> interstitialRecorder.has("loaded"));
        interstitial.showInterstitial();
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), interstitialRecorder.events);
        // A second show with nothing loaded adds only "dismissed" as the fourth event, with no
        // "shown" before it.
        interstitial.showInterstitial();
        assertEquals("dismissed", interstitialRecorder.events.get(3));
    }

    @Test
    public void interstitialLoadsRotateThroughTheIdsAndWrap() throws Exception {
        DGIronSource dispatcher = DGIronSource.getInstance();
        Field ids = DGIronSource.class.getDeclaredField("mInstanceIds");
        ids.setAccessible(true);
        // Replaces the dispatcher's id list by reflection so the rotation order is known: r1, r2,
        // r3.
        ids.set(dispatcher, new ArrayList<>(Arrays.asList("r1", "r2", "r3")));
        // setUp cleared the IronSource listener, so the dispatcher is registered here to receive
        // the readiness callbacks.
        IronSource.setISDemandOnlyInterstitialListener(dispatcher);
        for (String id : new String[] {"r1", "r2", "r3"}) {
            dispatcher.setInterstitialListener(id, recorder);
        }
        for (int i = 0; i < 4; i++) {
            // "asked" is not in the list, so each load takes the next id in turn. Four loads give
            // r1, r2, r3 and then r1 again, wrapping after the third. Waiting for each load keeps
            // that order deterministic.
            dispatcher.loadInterstitial("asked");
            final int loads = i + 1;
            waitFor(() -> recorder.events.size() == loads);
        }
        assertEquals(Arrays.asList("ready r1", "ready r2", "ready r3", "ready r1"), recorder.events);
        // r1 is ready now, so asking for it reports it at once
        dispatcher.loadInterstitial("r1");
        assertEquals("ready r1", recorder.events.get(4));
    }

    @Test
    public void anUnclaimedReadyIdIsBroadcastAndTheOtherIdsGetNoFill() {
        final List<DGAdEvent> broadcast = new ArrayList<>();
        DGAdEvent.DGAdEventReceiver receiver = broadcast::add;
        DGAdEvent.addReceiver(receiver);
        DGIronSource dispatcher = DGIronSource.getInstance();
        dispatcher.setInterstitialListener("b", recorder);
        dispatcher.setInterstitialListener("c", recorder);
        // Called directly as if the SDK reported "a" ready, while listeners exist only for "b" and
        // "c".
        dispatcher.onInterstitialAdReady("a");
        // Removed before asserting, so the receiver does not stay registered for other tests even
        // if an assertion fails.
        DGAdEvent.removeReceiver(receiver);
        assertEquals(DGAdType.Interstitial, broadcast.get(0).getAdType());
        assertEquals(DGAdPlatform.IronSource2, broadcast.get(0).getPlatform());
        assertEquals("a", broadcast.get(0).getInfo().get(DGIronSource.KEY_INSTANCE_ID));
        // Sorted because the order in which b and c are notified is not fixed; each gets code 509,
        // which maps to NO_FILL below.
        Collections.sort(recorder.events);
        assertEquals(Arrays.asList("failed b 509", "failed c 509"), recorder.events);
    }

    @Test
    public void rewardedAvailabilityIsRecordedAndReplayedOnLoad() {
        DGIronSource dispatcher = DGIronSource.getInstance();
        dispatcher.loadRewardedVideo("v");
        // Availability reported before any listener exists is stored, not delivered; the empty
        // check after setting the listener confirms that.
        dispatcher.onRewardedVideoAvailabilityChanged("v", true);
        dispatcher.setRewardedVideoListener("v", recorder);
        assertTrue(recorder.events.isEmpty());
        dispatcher.loadRewardedVideo("v");
        // The second load replays the stored state, and the expected flag is whatever the SDK
        // currently reports for "v".
        assertEquals(Arrays.asList("available v " + IronSource.isISDemandOnlyRewardedVideoAvailable("v")), recorder.events);
    }

    @Test
    public void consentIsSetOnceFromTheGdprCheck() {
        Locale.setDefault(Locale.US);
        DGIronSource.initGDPRConsent();
        // Under a US locale, the first call sets consent to true.
        assertTrue(IronSource.getConsent());
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(com.ixnotia.admediation.common.DGAdUtils.fallUnderGDPR());
            // Under a German locale, which fallUnderGDPR treats as GDPR, a second call still
            // leaves consent true.
            DGIronSource.initGDPRConsent();
            assertTrue(IronSource.getConsent());
        } finally {
            // Restores the default locale so later tests see the same locale regardless of the
            // outcome here.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void eachSdkErrorCodeMapsToItsKind() {
        int[] facebook = {1000, 1001, 1002, 1203, 2001};
        int[] admob = {0, 1, 2, 3};
        int[] ironSource = {520, 509, 501, 510};
        // Parallel arrays pair each code with its expected kind, e.g. Facebook 1203 gives
        // ADAPTER_CONFIGURATION_ERROR, AdMob 2 gives NO_CONNECTION and IronSource 509 gives
        // NO_FILL; each code array must match its result array in length.
        DGAdErrorCode[] fromFacebook = {DGAdErrorCode.NO_CONNECTION, DGAdErrorCode.NO_FILL, DGAdErrorCode.NO_FILL,
                DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR, DGAdErrorCode.INTERNAL_ERROR};
        DGAdErrorCode[] fromAdmob = {DGAdErrorCode.INTERNAL_ERROR, DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR,
                DGAdErrorCode.NO_CONNECTION, DGAdErrorCode.NO_FILL};
        DGAdErrorCode[] fromIronSource = {DGAdErrorCode.NO_CONNECTION, DGAdErrorCode.NO_FILL,
                DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR, DGAdErrorCode.INTERNAL_ERROR};
        for (int i = 0; i < facebook.length; i++) assertEquals(fromFacebook[i], ConvertError.fromFacebook(facebook[i]));
        for (int i = 0; i < admob.length; i++) assertEquals(fromAdmob[i], ConvertError.fromAdmob(admob[i]));
        for (int i = 0; i < ironSource.length; i++) assertEquals(fromIronSource[i], ConvertError.fromIronSource(ironSource[i]));
    }

    /**
     * Waits for both ironsource_rv and tapjoy_rv to fill, so the returned placement holds two
     * cached ads, one per platform.
     */
    private DGAdRewardedVideoPlacement filledPlacement() throws Exception {
        DGAdRewardedVideoPlacement placement = new DGAdRewardedVideoPlacement("rewarded_video");
        placement.setListener(recorder);
        placement.loadAD(activity);
        waitFor(() -> recorder.has("filled ironsource_rv") && recorder.has("filled tapjoy_rv"));
        return placement;
    }

    @Test
    public void thePlacementFillsFromItsPlatformsAndShowsACachedAd() throws Exception {
        DGAdRewardedVideoPlacement placement = filledPlacement();
        recorder.events.clear();
        placement.showAD(false);
        // The platform served first is not fixed, so it is read from the first event by cutting
        // the 11-character prefix "impression ".
        String shown = recorder.events.get(0).substring("impression ".length());
        assertEquals(Arrays.asList("impression " + shown, "completed " + shown, "disappear " + shown), recorder.events);
        // The second show uses the other cached ad and adds three events; the third adds none,
        // which gives the total of six.
        placement.showAD(false);
        placement.showAD(false);
        // two ads were cached: the third show finds the cache empty and reports nothing
        assertEquals(6, recorder.events.size());
    }

    @Test
    public void aSharedIronSourceAdShowsToThePlacementThatShowsIt() throws Exception {
        DGAdRewardedVideoPlacement first = filledPlacement();
        Recorder other = new Recorder();
        // Uses the same placement name as the first, so both draw on the same configured
        // platforms.
        DGAdRewardedVideoPlacement second = new DGAdRewardedVideoPlacement("rewarded_video");
        second.setListener(other);
        second.loadAD(activity);
        waitFor(() -> other.has("filled ironsource_rv"));
        recorder.events.clear();
        other.events.clear();
        // Although the IronSource ad is shared, every callback goes to the placement that showed
        // it, and the other placement's recorder stays empty.
        first.showADByPlatforms(DGAdPlatform.IronSource2.getValue());
        assertEquals(Arrays.asList("impression ironsource_rv", "completed ironsource_rv", "disappear ironsource_rv"),
                recorder.events);
        assertTrue(other.events.isEmpty());
    }

    @Test
    public void showByPlatformsTakesOnlyAnAdOfTheMaskedPlatform() throws Exception {
        DGAdRewardedVideoPlacement placement = filledPlacement();
        recorder.events.clear();
        // No Facebook ad is cached, so a mask holding only Facebook shows nothing and reports
        // nothing.
        placement.showADByPlatforms(DGAdPlatform.Facebook.getValue());
        assertTrue(recorder.events.isEmpty());
        // Platform values combine with OR as bit flags; of Tapjoy and Facebook, only Tapjoy has a
        // cached ad, so it is the one shown.
        placement.showADByPlatforms(DGAdPlatform.Tapjoy.getValue() | DGAdPlatform.Facebook.getValue());
        assertEquals("impression tapjoy_rv", recorder.events.get(0));
    }

    @Test
    public void anInvalidatedAdapterIsTreatedAsALoadFailure() throws Exception {
        DGAdRewardedVideoPlacement placement = filledPlacement();
        // Invalidating removes the adapter from the placement, so looking up the same platform
        // then gives null.
        placement.adapterForPlatform("tapjoy_rv").invalidate();
        assertNull(placement.adapterForPlatform("tapjoy_rv"));
        recorder.events.clear();
        // Showing with the invalidated platform's mask reports nothing at all, not even a
        // failToPlay.
        placement.showADByPlatforms(DGAdPlatform.Tapjoy.getValue());
        assertTrue(recorder.events.isEmpty());
    }
}
