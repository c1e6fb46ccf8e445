/*
 * Routes the IronSource demand-only SDK to this library's ad code through one shared singleton
 * that is registered as the SDK's interstitial and rewarded video listener. The static methods
 * check config maps, register a lifecycle listener that forwards pause and resume to IronSource,
 * and start SDK init on a background thread once per ad unit. Per-instance listeners are
 * registered by instance id, and each SDK callback is forwarded to the matching one. When no
 * listener matches a ready or available instance, a DGAdEvent is posted on the UI thread instead.
 * initInterstitial must run before loadInterstitial, because it supplies the instance id list that
 * loads cycle through.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DGIronSource implements ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {
    public static final String KEY_APP_ID = "platform_app_id";
    public static final String KEY_INSTANCE_ID = "platform_instantid";
    /**
     * Maps to an ArrayList<String> of interstitial instance ids, which is read by
     * validateInterstitial and getInstanceIds.
     */
    public static final String KEY_INSTANCE_IDS = "instanceIds";

    private static DGIronSource sInstance;

    /**
     * Lazily creates the shared dispatcher. It is synchronized so that concurrent first calls,
     * including those from the init threads, get the same instance.
     */
    public static synchronized DGIronSource getInstance() {
        if (sInstance == null) {
            sInstance = new DGIronSource();
        }
        return sInstance;
    }

    /********* sdk init *********/

    private static DGAdLifecycleManager.DGAdLifecycleListener sLifecycleListener;
    /**
     * Each flag lets its init step run at most once per process. sLifecycleInited is shared by
     * both ad units, so the lifecycle listener is registered only once.
     */
    private static AtomicBoolean sLifecycleInited = new AtomicBoolean(false);
    private static AtomicBoolean sConsentInited = new AtomicBoolean(false);
    private static AtomicBoolean sInterstitialInited = new AtomicBoolean(false);
    private static AtomicBoolean sRewardedVideoInited = new AtomicBoolean(false);

    /**
     * Passes only when the map is non-null and both the app id and the instance id are present as
     * non-empty strings.
     */
    private static boolean validate(Map<String, Object> info) {
        if (info == null) {
            return false;
        }
        if (!info.containsKey(KEY_APP_ID) || !info.containsKey(KEY_INSTANCE_ID)) {
            return false;
        }
        String appId = (String) info.get(KEY_APP_ID);
        if (appId == null || appId.isEmpty()) {
            return false;
        }

        String instanceId = (String) info.get(KEY_INSTANCE_ID);
        if (instanceId == null || instanceId.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Adds the rule that the instance id list is non-null and non-empty, since loadInterstitial
     * indexes into that list.
     */
    public static boolean validateInterstitial(Map<String, Object> info) {
        boolean ret = validate(info);
        if (!ret) {
            return false;
        }
        ArrayList<String> instanceIds = (ArrayList<String>) info.get(KEY_INSTANCE_IDS);
        ret = instanceIds != null && !instanceIds.isEmpty();
        if (!ret) {
            return false;
        }
        return true;
    }

    /**
     * Needs only the base checks, because rewarded loads never pick an id from a list.
     */
    public static boolean validateRewardedVideo(Map<String, Object> info) {
        boolean ret = validate(info);
        if (!ret) {
            return false;
        }
        return true;
    }

    /**
     * The flag is set when init starts, before the SDK init thread runs. True means init was
     * requested, not that the SDK has finished.
     */
    public static boolean isInterstitialInited() {
        return sInterstitialInited.get();
    }

    public static boolean isRewardedVideoInited() {
        return sRewardedVideoInited.get();
    }

    /**
     * Returns the raw value without validation, or null when the map is null or the key is absent.
     * The two getters below behave the same way.
     */
    public static String getAppKey(Map<String, Object> info) {
        if (info != null) {
            return (String) info.get(KEY_APP_ID);
        }
        return null;
    }

    public static String getInstanceId(Map<String, Object> info) {
        if (info != null) {
            return (String) info.get(KEY_INSTANCE_ID);
        }
        return null;
    }

    public static ArrayList<String> getInstanceIds(Map<String, Object> info) {
        if (info != null) {
            return (ArrayList<String>) info.get(KEY_INSTANCE_IDS);
        }
        return null;
    }

    /**
     * Consent is granted exactly when DGAdUtils.fallUnderGDPR() returns false, and it is set once
     * per process.
     */
    public static void initGDPRConsent() {
        if (sConsentInited.get()) {
            return;
        }
        IronSource.setConsent(!DGAdUtils.fallUnderGDPR());
        sConsentInited.set(true);
    }

    private static void initLifecycleListener() {
        // getAndSet checks the flag and marks it in one atomic step, so a second caller from
        // either ad unit returns here.
        if (sLifecycleInited.getAndSet(true)) {
            return;
        }
        if (sLifecycleListener == null) {
            sLifecycleListener = new DGAdLifecycleManager.DGAdLifecycleListener() {

                @Override
                public void onCreate(@NonNull Activity activity) {
                }

                @Override
                public void onStart(@NonNull Activity activity) {
                }

                @Override
                public void onPause(@NonNull Activity activity) {
                    // Only pause and resume are forwarded to IronSource; the other callbacks do
                    // nothing, and onBackPressed returns false so the back press is not consumed.
                    IronSource.onPause(activity);
                }

                @Override
                public void onResume(@NonNull Activity activity) {
                    IronSource.onResume(activity);
                }

                @Override
                public void onStop(@NonNull Activity activity) {
                }

                @Override
                public void onDestroy(@NonNull Activity activity) {
                }

                @Override
                public boolean onBackPressed(@NonNull Activity activity) {
                    return false;
                }

                @Override
                public void onRestart(@NonNull Activity activity) {
                }
            };
            DGAdLifecycleManager.getInstance().addListener(sLifecycleListener);
        }
    }

    /**
     * A repeated call returns at the first check, so instanceIds passed to a later call are
     * ignored. The id list is stored on the singleton before the thread starts, so a load can
     * cycle through it right away.
     */
    public static void initInterstitial(final Activity activity, final String appKey, ArrayList<String> instanceIds) {
        if (sInterstitialInited.getAndSet(true)) {
            return;
        }

        initLifecycleListener();

        getInstance().mInstanceIds = instanceIds;

        // Init runs off the caller's thread. The listener is set before initISDemandOnly so that
        // callbacks raised during init reach this dispatcher.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sInterstitialInited.set(true);
                IronSource.setISDemandOnlyInterstitialListener(DGIronSource.getInstance());
                IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
            }
        }).start();
    }

    /**
     * Mirrors initInterstitial for the rewarded unit, except that no instance id list is stored.
     */
    public static void initRewardedVideo(final Activity activity, final String appKey) {
        if (sRewardedVideoInited.getAndSet(true)) {
            return;
        }

        initLifecycleListener();


        new Thread(new Runnable() {
            @Override
            public void run() {
                sRewardedVideoInited.set(true);
                IronSource.setISDemandOnlyRewardedVideoListener(DGIronSource.getInstance());
                IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            }
        }).start();
    }

    /********* dispatcher *********/

    private ArrayList<String> mInstanceIds = null;
    /**
     * Position of the next id in mInstanceIds to load, wrapping back to 0 after the last one.
     */
    private int mIndex = 0;
    /**
     * Last availability reported by the SDK for each rewarded instance. loadRewardedVideo can only
     * replay ids found here.
     */
    private HashMap<String, Boolean> mRewardedVideoAvailabilities = new HashMap<>();
    /**
     * Listeners keyed by instance id. Because this is a WeakHashMap, an entry can disappear once
     * its key string is no longer strongly reachable elsewhere.
     */
    private WeakHashMap<String, ISDemandOnlyInterstitialListener> mInterstitialListeners = new WeakHashMap<>();
    private WeakHashMap<String, ISDemandOnlyRewardedVideoListener> mRewardedVideoListeners = new WeakHashMap<>();

    /**
     * A null id is ignored, and a null listener removes any registration for that id.
     */
    public void setInterstitialListener(String instanceId, ISDemandOnlyInterstitialListener listener) {
        if (instanceId == null) {
            return;
        }
        if (listener != null) {
            mInterstitialListeners.put(instanceId, listener);
        } else {
            mInterstitialListeners.remove(instanceId);
        }
    }

    public void setRewardedVideoListener(String instanceId, ISDemandOnlyRewardedVideoListener listener) {
        if (instanceId == null) {
            return;
        }
        if (listener != null) {
            mRewardedVideoListeners.put(instanceId, listener);
        } else {
            mRewardedVideoListeners.remove(instanceId);
        }
    }

    /**
     * If the requested instance is already ready, readiness is reported at once through
     * onInterstitialAdReady. Otherwise the next id in round-robin order is loaded, which need not
     * be the requested one.
     */
    public void loadInterstitial(String instanceId) {
        DGAdLog.d("DGIronSource loadInterstitial:%s", instanceId);
        if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
            onInterstitialAdReady(instanceId);
        } else {
            if (null == mInstanceIds || mInstanceIds.isEmpty()) {
                DGAdLog.e("mInstanceIds is empty!");
                return;
            }
            // With three ids, calls load ids[0], ids[1] and ids[2] in turn. After ids[2], mIndex
            // is 3, which is at least the size, so it resets to 0.
            final String orderedInstanceId = mInstanceIds.get(mIndex++);
            if (mIndex >= mInstanceIds.size()) {
                mIndex = 0;
            }
            // The SDK load call runs on a new thread for each request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DGAdLog.d("DGIronSource orderedInstanceId:%s", orderedInstanceId);
                    IronSource.loadISDemandOnlyInterstitial(orderedInstanceId);
                }
            }).start();
        }
    }

    /**
     * Issues no SDK load. It only replays the current SDK availability for ids that have already
     * been reported, so an id never seen by onRewardedVideoAvailabilityChanged produces nothing.
     */
    public void loadRewardedVideo(String instanceId) {
        DGAdLog.d("DGIronSource loadRewardedVideo:%s", instanceId);
        if (mRewardedVideoAvailabilities.containsKey(instanceId)) {
            onRewardedVideoAvailabilityChanged(instanceId, IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId));
        }
    }

    /**
     * If a listener is registered, it is called directly. Otherwise an Interstitial event carrying
     * the instance id is dispatched on the UI thread, and every other registered instance receives
     * onInterstitialAdLoadFailed with code 509 and the message "No Fill".
     */
    @Override
    public void onInterstitialAdReady(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdReady(instanceId);
        } else {
            final Map<String, String> info = new HashMap<>();
            info.put(KEY_INSTANCE_ID, instanceId);
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    DGAdEvent.build(DGAdType.Interstitial, DGAdPlatform.IronSource2, info).dispatch();
                }
            });

            // Ids are collected first and notified in a second loop. This keeps callbacks out of
            // the key-set iteration, which would throw ConcurrentModificationException if a
            // listener changed the map.
            ArrayList<String> needSkipInstanceIds = null;
            for (String nextId : mInterstitialListeners.keySet()) {
                if (nextId.equals(instanceId)) {
                    continue;
                }

                if (needSkipInstanceIds == null) {
                    needSkipInstanceIds = new ArrayList<>();
                }
                needSkipInstanceIds.add(nextId);
            }

            if (needSkipInstanceIds != null) {
                IronSourceError error = new IronSourceError(509, "No Fill");
                for (String nextId : needSkipInstanceIds) {
                    listener = mInterstitialListeners.get(nextId);
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(nextId, error);
                    }
                }
            }
        }
    }

    /**
     * This callback and the ones after it are forwarded only when a listener is registered for the
     * id; otherwise they are dropped.
     */
    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdLoadFailed(instanceId, error);
        }
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdOpened(instanceId);
        }
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdClosed(instanceId);
        }
    }

    @Override
    public void onInterstitialAdShowSucceeded(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdShowSucceeded(instanceId);
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdShowFailed(instanceId, error);
        }
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdClicked(instanceId);
        }
    }

    /**
     * Availability is recorded before forwarding so that loadRewardedVideo can replay it later.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(String instanceId, boolean available) {
        mRewardedVideoAvailabilities.put(instanceId, available);

        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(instanceId, available);
        } else {
            // Without a listener, only available=true produces a RewardedVideo event. A false
            // value is recorded but reported nowhere.
            if (available) {
                final Map<String, String> info = new HashMap<>();
                info.put(KEY_INSTANCE_ID, instanceId);
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DGAdEvent.build(DGAdType.RewardedVideo, DGAdPlatform.IronSource2, info).dispatch();
                    }
                });
            }
        }
    }

    /**
     * Each rewarded callback from here on is forwarded to the id's listener, or dropped when none
     * is registered.
     */
    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdOpened(instanceId);
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdClosed(instanceId);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdRewarded(instanceId, placement);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(instanceId, error);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdClicked(instanceId, placement);
        }
    }
}
