/*
 * Hosts the Cocos2d-x game surface and connects the game to ads, analytics, push and deep-link
 * services. onCreate configures the GL view, starts Firebase, Adjust, Flurry, Chartboost and
 * DiguoGameShow, and wires the ADSupport singleton to the handler, banner layout and listener
 * before the first banner request. Lifecycle callbacks forward to ADSupport and Chartboost.
 * onResume compares the current time with prevTime, which onPause records, to decide whether to
 * show a SpreadApi alert. Most GameHandlerInterface calls delegate straight to
 * ADSupport.getInstance(this), and many others are empty or return false. mADSupportListener and
 * the other anonymous delegates turn ad events back into banner pause and resume calls and into
 * game notifications.
 */
package com.g6677.android.phairsalon;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralerix.diguo.template.AppConfig;
import com.dralerix.diguo.template.DDJni;
import com.dralerix.diguo.template.DiguoConstants;
import com.dralerix.diguo.template.GameHandlerInterface;
import com.dralerix.diguo.template.PubShareService;
import com.dralerix.diguo.template.UnityFirebase;
import com.customCb.android.common.support.CustomChartBoost;
import com.customCb.android.common.support.CustomChartBoostData;
import com.customCb.android.common.support.CustomChartBoostDataSource;
import com.customCb.android.common.support.CustomChartBoostDelegate;
import com.degoo.diguogameshow.DiguoGameShow;
import com.degoo.diguogameshow.DiguoGameShowDelegate;
import com.degoo.diguogameshow.DiguoSta;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.FGOnDeviceIdsRead;
import com.ixnotia.admediation.common.DGAdLog;
import com.flurry.android.FlurryAgent;
import com.g6677.spread.SpreadApi;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.UISupport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * PubShareService receives this activity as its GameHandlerInterface in onCreate. Of the
 * RewardedVideoAdListener callbacks, only the load and load-failure ones do anything: they clear
 * mIsRewardedVideoLoading.
 */
public class MaternityDoctor extends Cocos2dxActivity implements GameHandlerInterface, RewardedVideoAdListener {

    protected static final String TalkingData_APPID_META_DATA_KEY = "TalkingData_APPID";
    protected static final String TalkingData_CHANNELID_META_DATA_KEY = "TalkingData_ChannelID";
    /**
     * Manifest meta-data keys whose values initChartBoost passes to Chartboost.startWithAppId as
     * the app id and signature.
     */
    private static final String CB_APP_ID_META_DATA_KEY = "CB_APPID";
    private static final String CB_SIGNATURE_META_DATA_KEY = "CB_SIGNATURE";
    private static final String Vungle_ADS_ID_META_DATA_KEY = "Vungle_ADS_ID";
    /**
     * Manifest meta-data key for the id that onCreate passes to the Flurry builder.
     */
    private static final String FLURRY_ID_META_DATA_KEY = "FLURRY_ID";
    /**
     * Manifest meta-data key for the token that onCreate passes to AdjustConfig.
     */
    protected static final String Adjust_App_Token = "Adjust_App_Token";
    protected Cocos2dxGLSurfaceView mGLView;
    /**
     * Written only while holding mLock, by onRewardedVideoAdLoaded and
     * onRewardedVideoAdFailedToLoad, which both set it to false.
     */
    private boolean mIsRewardedVideoLoading;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Set when the object is constructed and reset in every onPause. onResume subtracts it from
     * the current time to measure how long the app was paused.
     */
    long prevTime = System.currentTimeMillis();
    private int addPoint = 0;
    /**
     * Set through setWillShowRewardInterstitial. The listener resets it to false when an
     * interstitial is dismissed and when a video completes or closes.
     */
    protected boolean willShowRewardInterstitial = false;
    /**
     * With true, Adjust runs in the production environment with logging suppressed. With false, it
     * runs in sandbox with verbose logs.
     */
    public boolean isProductionEnvironment = true;
    /**
     * Request code handed to getErrorDialog, so a result for that dialog arrives in
     * onActivityResult with this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Read by loadAD. true aligns the banner layout to the parent's top centre, and false aligns
     * it to the bottom centre.
     */
    private static boolean ad_on_top = true;

    /**
     * Passed to DiguoGameShow.startWithDelegate. Every event callback is empty, and
     * shouldDisplayInterstitial returns false, so this delegate answers no whenever it is asked to
     * display an interstitial.
     */
    private DiguoGameShowDelegate dgGameDelegate = new DiguoGameShowDelegate() {
        @Override
        public void didCacheAlertData() {}
        @Override
        public boolean shouldDisplayInterstitial() {
            return false;
        }

        @Override
        public void didDisplayStickee(String placement) {}
        @Override
        public void didClickStickee(String placement) {}
        @Override
        public void didDisplayInterstitial(String location) {}
        @Override
        public void didClickInterstitial(String location) {}
        @Override
        public void didCloseInterstitial() {}
        @Override
        public void didClickStartInterstitial(String placement) {}
        @Override
        public void didDisplayStartInterstitial(String placement) {}
        @Override
        public void didDisplayBanner(String placement) {}
        @Override
        public void didClickBanner(String placement) {}
        @Override
        public void didHideBanner(String placement) {}
        @Override
        public void didReciveError(String adType, String placement, String errorMessage) {}
        @Override
        public void didDisplayNative(String placement) {}
        @Override
        public void didHideNative(String placement) {}
        @Override
        public void didClickNative(String placement) {}
        @Override
        public void didDisplayAlert(String placement) {}
        @Override
        public void didClickAlert(String placement) {}
        @Override
        public void didDisplayMore(String placement) {}
        @Override
        public void didClickMore(String placement) {}
    };

    /**
     * Monitor held around each write to mIsRewardedVideoLoading.
     */
    private final Object mLock = new Object();
    public final static int REQUEST_SELECT_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_demo);

        Log.d("GameShow\t", "onStart");

        mGLView =  (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);

        // Requests 5/6/5 bits of red, green and blue, no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer, with an OpenGL ES 2 context set on the next line.
        mGLView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        mGLView.setEGLContextClientVersion(2);
        mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());

        // Gives the configured view to the mGLSurfaceView field inherited from Cocos2dxActivity.
        mGLSurfaceView = mGLView;

        // The same glContentLayout view is also given to CustomChartBoost.setMainView further
        // down.
        UISupport.getInstance().setMainView(findViewById(R.id.glContentLayout));

        // After this, PubShareService calls for the game land in the GameHandlerInterface methods
        // of this activity, for example onUnityAdsVideoCompleted after a rewarded video.
        PubShareService.getInstance().setGameHandler(this);
        UnityFirebase.getInstance().initFirebase(this);
        // The dynamic link is read from the launch intent only here. onNewIntent updates the
        // intent but does not query it again. A found link goes to
        // UnityFirebase.handleDynamicLink, and a failure is ignored.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        UnityFirebase.handleDynamicLink(pendingDynamicLinkData);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

        // Notification channels exist from API 26 (O). Older devices skip the block and need no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }

        // Get token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // If the token request failed, nothing is uploaded and no retry is made
                        // here.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // The upload can throw UnsatisfiedLinkError if its native code is not
                        // linked. Catching it logs the error instead of letting it escape the
                        // completion callback.
                        try {
                            DiguoSta.uploadRemotePushToken(token);
                        } catch (UnsatisfiedLinkError e) {
                            DGAdLog.e("DiguoSta.uploadRemotePushToken UnsatisfiedLinkError");
                        }
                    }
                });

        DiguoGameShow.startWithDelegate(this, dgGameDelegate);

        // The ad id arrives in a callback. A non-null id is set as the device id before
        // DiguoGameShow.start and cacheAppConfig run. A null id skips only that step, so the show
        // still starts, just without an id.
        FGHelper.getGoogleAdId(this, new FGOnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String s) {
                if (s != null) {
                    FGHelper.setDeviceIdEx(s);
                }

                DiguoGameShow.start();
                DiguoGameShow.cacheAppConfig();
            }
        });



        String Adjust_Token_String = FAppUtil.getMetaData(this, Adjust_App_Token);

        // With isProductionEnvironment true, this picks ENVIRONMENT_PRODUCTION and the else branch
        // below sets SUPRESS. The fourth AdjustConfig argument, true, allows that suppressed log
        // level.
        String environmentString = isProductionEnvironment ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(this, Adjust_Token_String, environmentString, true);
        if (environmentString.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
            config.setLogLevel(LogLevel.VERBOSE);
        } else {
            config.setLogLevel(LogLevel.SUPRESS);
        }
        Adjust.onCreate(config);

        // These three ADSupport setters must run before loadEcpm and showAD below, which use the
        // handler, layout and listener. loadAd repeats the same wiring.
        ADSupport.getInstance(this).setGameHandle(mHandler);

        RelativeLayout adContentLayout = findViewById(R.id.adContentLayout);

        ADSupport.getInstance(this).setBannerContentLayout(adContentLayout);
        ADSupport.getInstance(this).setADSupportListener(mADSupportListener);

        // The inited guard makes repeat calls no-ops, so ADSupport.init runs at most once per
        // activity instance.
        loadEcpm();
        // Asks for a top, horizontal banner with screenWidth 0. The display time comes from
        // AppConfig.getHBannerShowTime.
        showAD(false, true, 0);
        CustomChartBoost.setMainView(findViewById(R.id.glContentLayout));
        initChartBoost();

        initStickee();
        // Called for its side effects (the error dialog and the log line); the boolean result is
        // dropped.
        checkPlayServices();

        String flurryID = FAppUtil.getMetaData(this, FLURRY_ID_META_DATA_KEY);
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, flurryID);

        // Runs after every SDK above has started. If the device reports an OpenGL ES version below
        // 2.0, the activity finishes.
        if (!detectOpenGLES20()) {
            Log.d("activity", "don't support gles2.0");
            finish();
        }

    }

    /**
     * Set true by the first loadEcpm call and never reset in this class.
     */
    private boolean inited = false;

    /**
     * Returns true only for ConnectionResult.SUCCESS. For SERVICE_VERSION_UPDATE_REQUIRED it also
     * shows the Play services error dialog with request code 9000. Every other non-success result
     * is only logged. It also returns false if GoogleApiAvailability.getInstance yields null.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        if (apiAvailability != null) {
            int result = apiAvailability.isGooglePlayServicesAvailable(this);
            if (result == ConnectionResult.SUCCESS) {
                return true;
            } else {
                if(result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    apiAvailability.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                DGAdLog.e("checkPlayServices: %s", apiAvailability.getErrorString(result));
            }
        }
        return false;
    }

    @Override
    public void loadEcpm() {

        if (inited) return;
        inited = true;

        // The application id for ADSupport.init is a fixed string here rather than a value read
        // from manifest meta-data.
        String application_id = "com.g6677.android.phairsalon3";
        ADSupport.getInstance(this).init(application_id);
    }

    private RelativeLayout mADContentLayout = null;

    /**
     * Creates the layout on the first call and returns that same instance afterwards. loadAD
     * replaces its layout params with its own set.
     */
    private RelativeLayout getBannerADLayout() {

        if (null == mADContentLayout) {
            // applyDimension converts dp to pixels using the display density, and the cast
            // truncates. For example, at density 2.0 the result is 640 x 100 pixels, and at 1.5 it
            // is 480 x 75.
            int width_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0f, getResources().getDisplayMetrics());
            int height_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics());

            mADContentLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width_pixel, height_pixel);
            mADContentLayout.setLayoutParams(lp);
        }

        return mADContentLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ADSupport.getInstance(this).onDestroy();
    }

    /**
     * Repeats the ADSupport handler, layout and listener setup from onCreate against the
     * adContentLayout view, then requests the same banner as onCreate.
     */
    public void loadAd(FrameLayout frameLayout) {
        RelativeLayout adContentLayout = findViewById(R.id.adContentLayout);
        ADSupport.getInstance(this).setGameHandle(mHandler);
        ADSupport.getInstance(this).setBannerContentLayout(adContentLayout);
        ADSupport.getInstance(this).setADSupportListener(mADSupportListener);
        showAD(false, true, 0);
    }

    @Override
    public float showBanner(float time, boolean isBottom, boolean isHorizontal, int screenWidth, String adType, String placement) {
        return ADSupport.getInstance(this).showBanner(time, isBottom, isHorizontal, screenWidth, adType, placement);
    }

    @Override
    public void pauseADBanner() {
        ADSupport.getInstance(this).pauseADBanner();
    }

    @Override
    public void resumeADBanner() {
        ADSupport.getInstance(this).resumeADBanner();
    }

    @Override
    public boolean hasTapjoyRewards() {
        return ADSupport.getInstance(this).hasTapjoyRewards();
    }

    @Override
    public void showTapjoyRewards() {
        ADSupport.getInstance(this).showTapjoyRewards();
    }

    /**
     * Holds the placement of the last showBbanner call. hideBbanner clears it only when pause is
     * true.
     */
    private String mBbannerPlacement = null;

    @Override
    public boolean hasBbanner(String placement) {
        return ADSupport.getInstance(this).hasBbanner(placement);
    }

    @Override
    public void showBbanner(String adType, String placement, Rect rect, boolean bottom) {
        mBbannerPlacement = placement;
        ADSupport.getInstance(this).showBbanner(adType, placement, rect, bottom);
    }

    @Override
    public void hideBbanner(String placement, boolean pause) {
        // A hide with pause true forgets the placement. A hide with pause false keeps it.
        if (pause) mBbannerPlacement = null;
        ADSupport.getInstance(this).hideBbanner(placement, pause);
    }

    @Override
    public void resumeBbanner(String placement) {
        ADSupport.getInstance(this).resumeBbanner(placement);
    }

    /**
     * These no-argument pause and resume calls are the ones mADSupportListener uses around
     * interstitials and dialogs.
     */
    public void pauseBbanner() {
        ADSupport.getInstance(this).pauseBbanner();
    }

    public void resumeBbanner() {
        ADSupport.getInstance(this).resumeBbanner();
    }

    @Override
    public void loadAD() {
        RelativeLayout bannerADLayout = getBannerADLayout();
        int width_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0f, getResources().getDisplayMetrics());
        int height_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width_pixel, height_pixel);
        if (ad_on_top) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        bannerADLayout.setLayoutParams(lp);
    }

    public void hideSystemUI() {
    }

    public void initStickee() {
    }

    /**
     * Passed to SpreadApi.showNewNormalAlert from onResume.
     */
    public boolean isAmazon() {
       return false;
    }

    @Override
    public float showAD(boolean isBottom, boolean isHorizontal, int screenWidth){
        return showBanner(AppConfig.getHBannerShowTime(), isBottom, isHorizontal, screenWidth, null, null);
    }

    private boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16. So 0x20000 is 2.0: a 3.0 device (0x30000) passes, and a 1.1 device (0x10001)
        // fails.
        return (am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ADSupport.getInstance(this).onActivityResult(requestCode,
                resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the pause time before the SDK calls, so onResume measures from this moment. The
        // setSuspend(true) call below runs after ADSupport and Chartboost have paused.
        prevTime = System.currentTimeMillis();

        ADSupport.getInstance(this).onPause();
        Chartboost.onPause(this);

        ADSupport.getInstance(this).setSuspend(true);
    }

    /**
     * Starts false. The first onResume sets it to true, so the startup branch there runs once per
     * activity instance.
     */
    private boolean isFirstLaunch = false;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("GameShow\t", "onResume");
        ADSupport.getInstance(this).onResume();
        Chartboost.onResume(this);

        // Example: with prevTime 1,000,000 ms, a resume at 1,045,000 gives 45,000 ms, which is at
        // least 30,000, so the alert shows. A resume at 1,020,000 gives 20,000 ms, so nothing
        // happens. The first resume skips this check.
        final long nowTime = System.currentTimeMillis();
        if (!isFirstLaunch) {
            isFirstLaunch = true;

            Runnable startSpread = new Runnable() {
                @Override
                public void run() {
                    Log.d("GameShow\t", "onResume startSpread");
                    SpreadApi.startSpread(MaternityDoctor.this);
                    SpreadApi.showNewNormalAlert(MaternityDoctor.this.isAmazon());
                }
            };
            // Posting to mHandler defers startSpread until after onResume returns, instead of
            // running SpreadApi during the lifecycle callback.
            mHandler.post(startSpread);
        } else if (nowTime - prevTime >= 30000) {
            SpreadApi.showNewNormalAlert(isAmazon());
            Log.d("GameShow\t", "onResume showNewNormalAlert");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("GameShow\t", "onStart");
        hideSystemUI();
        ADSupport.getInstance(this).onStart();
        Chartboost.onStart(this);

        // The custom Chartboost delegate and data source are set again on every start, not only
        // once in onCreate.
        CustomChartBoost.setDelegate(customCBDelegate);

    	//添加使用中的customCB的数据
    	CustomChartBoost.setDataSource(customCBDataSource);

        DDJni.cancelLocalNotification(DiguoConstants.idNotificationOpenApp);
        // Each start first cancels the open-app notice, then schedules it again with a delay of
        // 60*60*72, which is 259200.
        DDJni.setOpenAppNotification("", "Game is Ready!", (60*60*72));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure to call setIntent, so that intent is updated
        setIntent(intent);
        ADSupport.getInstance(this).onNewIntent(intent);

        Log.d("GameShow\t", "onNewIntent");
    }



    @Override
    public void onIabPurchaseFinished(String itemSku) {
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("GameShow\t","onStop");

        ADSupport.getInstance(this).onStop();

	    Chartboost.onStop(this);
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it. Otherwise continue as
        // normal.
        if (Chartboost.onBackPressed()) {
            return;
        }

        // Reached only when Chartboost did not consume the press. ADSupport sees it first, then
        // the default Activity handling runs, which finishes the activity.
        ADSupport.getInstance(this).onBackPressed();

        super.onBackPressed();
    }

    @Override
    public void loadHandlerPostMethod(Runnable method) {
        mHandler.post(method);
    }

    /**
     * time is a delay in milliseconds, as used by Handler.postDelayed.
     */
    public void loadHandlerPostDelayedMethod(Runnable method, long time) {
        mHandler.postDelayed(method, time);
    }

    /**
     * Chartboost is started with the manifest app id and signature, then gets its delegate, and
     * only then receives onCreate. The delegate callbacks log the location, and the interstitial
     * display also logs a Flurry event.
     */
    private void initChartBoost() {
        Chartboost.startWithAppId(this, FAppUtil.getMetaData(this, CB_APP_ID_META_DATA_KEY),
                FAppUtil.getMetaData(this, CB_SIGNATURE_META_DATA_KEY));
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didDisplayInterstitial(String location) {
                super.didDisplayInterstitial(location);
                // Pairs with the CB_Request event that showChartboost logs just before showing.
                DDJni.logFlurryEvent("CB_Impression");
                Log.d("Chartboost", "didDisplayInterstitial = " + location);
            }

            @Override
            public void didCacheInterstitial(String location) {
                super.didCacheInterstitial(location);
                Log.d("Chartboost", "didCacheInterstitial = " + location);
            }

            @Override
            public void didDismissInterstitial(String location) {
                super.didDismissInterstitial(location);
                Log.d("Chartboost", "didDismissInterstitial = " + location);
            }

            @Override
            public void didClickMoreApps(String location) {
                super.didClickMoreApps(location);
                Log.d("Chartboost", "didClickMoreApps = " + location);
            }

            @Override
            public void didCacheMoreApps(String location) {
                super.didCacheMoreApps(location);
                Log.d("Chartboost", "didCacheMoreApps = " + location);
            }

            @Override
            public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
                super.didFailToLoadMoreApps(location, error);
                Log.d("Chartboost", "didFailToLoadMoreApps = " + location);
            }

            @Override
            public void didDismissMoreApps(String location) {
                super.didDismissMoreApps(location);
                Log.d("Chartboost", "didDismissMoreApps = " + location);
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                Log.d("Chartboost", "didCacheRewardedVideo = " + location);
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                super.didFailToLoadRewardedVideo(location, error);
                Log.d("Chartboost", "didFailToLoadRewardedVideo = " + location);
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                super.didDismissRewardedVideo(location);
                Log.d("Chartboost", "didDismissRewardedVideo = " + location);
            }

            @Override
            public void didCloseRewardedVideo(String location) {
                super.didCloseRewardedVideo(location);
                Log.d("Chartboost", "didCloseRewardedVideo = " + location);
            }

            @Override
            public void didClickRewardedVideo(String location) {
                super.didClickRewardedVideo(location);
                Log.d("Chartboost", "didClickRewardedVideo = " + location);
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                super.didCompleteRewardedVideo(location, reward);
                Log.d("Chartboost", "didCompleteRewardedVideo = " + location + ";reward = " + reward);
            }

            @Override
            public void didDisplayRewardedVideo(String location) {
                super.didDisplayRewardedVideo(location);
                Log.d("Chartboost", "didDisplayRewardedVideo = " + location);
            }
        });
        Chartboost.onCreate(this);
    }

    /**
     * Shows the interstitial only if one is cached for the "Game Over" location. Otherwise nothing
     * happens and no CB_Request is logged.
     */
    public void showChartboost() {
        if (Chartboost.hasInterstitial("Game Over")) {
            DDJni.logFlurryEvent("CB_Request");
            Chartboost.showInterstitial("Game Over");
        }
    }

    @Override
    public void pauseNativeAD() {
    }

    @Override
    public void resumeNativeAD() {
    }

    @Override
    public void setNativeAdRect(float x, float y, float width, float height) {
    }

    public void pauseExitDialog() {
    }

    public void resumeExitDialog() {
    }

    @Override
    public void setIsPlayingMiniGame(boolean isPlayingMiniGame) {

    }

    @Override
    public boolean isGameInterstitialAdReady(String placement) {
        return ADSupport.getInstance(this).isGameInterstitialAdReady(placement);
    }

    @Override
    public boolean showGameInterstitialAd(String placement, String eCPMCategory) {
        return ADSupport.getInstance(this).showGameInterstitialAd(placement, eCPMCategory);
    }

    /**
     * Same as the two-argument versions, with dayNum passed through to ADSupport.
     */
    @Override
    public boolean isGameInterstitialAdReady(String placement, long dayNum) {
        return ADSupport.getInstance(this).isGameInterstitialAdReady(placement, dayNum);
    }

    @Override
    public boolean showGameInterstitialAd(String placement, String eCPMCategory, long dayNum) {
        return ADSupport.getInstance(this).showGameInterstitialAd(placement, eCPMCategory, dayNum);
    }

    @Override
    public boolean showGameRewardedInterstitialAd() {
        return ADSupport.getInstance(this).showRewardedGameInterstitialAd();
    }

    @Override
    public boolean isGameRewardedInterstitialAdReady() {
        return ADSupport.getInstance(this).isGameRewardedInterstitialAdReady();
    }

    @Override
    public boolean isRewardVideoReady() {
        if (ADSupport.getInstance(this).isRewardVideoReady()) return true;

        return false;
    }

    @Override
    public void showRewardVideo() {
        // If no video is ready, showRewardVideo on ADSupport is not called, so none of the
        // listener's video callbacks follow from this call.
        if (ADSupport.getInstance(this).isRewardVideoReady()) {
            ADSupport.getInstance(this).showRewardVideo();
        }
    }

    public void cacheChartboost() {
    }

    /**
     * Holds a copy of the last token, which is also forwarded to ADSupport.setRewardedVideoToken.
     */
    protected String mVideoToken = null;
    @Override
    public void setRewardVideoToken(String token) {
        mVideoToken = token;
        ADSupport.getInstance(this).setRewardedVideoToken(token);
    }

    @Override
    public void onRewarded(final RewardItem rewardItem) {
    }

    @Override
    public void setWillShowRewardInterstitial(boolean willShow) {
        willShowRewardInterstitial = willShow;
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        synchronized (mLock) {
            mIsRewardedVideoLoading = false;
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        synchronized (mLock) {
            mIsRewardedVideoLoading = false;
        }
    }

    @Override
    public boolean hasAdMobNativeAd() {
        return false;
    }

    @Override
    public boolean hasNativeAdX() {
        return false;
    }

    @Override
    public boolean hasNativeAd() {
        return false;
    }

    @Override
    public void showNativeAdX(String sceneName, String placement, int adMediationType) {
    }

    @Override
    public void showNativeAD(String location, float x, float y, float width, float height, String eCPMCategory) {
    }

    @Override
    public void showNativeAD(String location, String eCPMCategory) {
    }

    @Override
    public void hideNativeAD() {
    }

    @Override
    public void setWillPausingAllAdsOnNativeShow() {
    }

    @Override
    public void pauseMCAdStickee() {
    }

    @Override
    public void resumeMCAdStickee() {
    }

    public void purchaseItemWithPuchaseID(String itemSku) {
    }

    @Override
    public void startGAIScreenForApp(String sceneName) {
    }

    @Override
    public void setADLayoutUp(boolean bUp) {
    }

    @Override
    public void saveAssetsFileToSD(String fileName) {
    }

    @Override
    public void showExitConfirmDlg() {
    }

    /**
     * Installed in onStart. Only a displayed interstitial has an effect, recording in AppConfig
     * that the current custom ad was shown.
     */
    private CustomChartBoostDelegate customCBDelegate = new CustomChartBoostDelegate() {
        @Override
        public void didDisplayInterstitial(String location) {
            AppConfig.setCurrentCustomCBShowed();
        }

        @Override
        public void didClickInterstitial(String location) {
        }

        @Override
        public void didCloseInterstitial() {
        }

        @Override
        public void didDismissInterstitial() {
        }
    };
    
    //使用中的customCB的数据
    private CustomChartBoostDataSource customCBDataSource = new CustomChartBoostDataSource() {
        @Override
        public CustomChartBoostData getUsingChartBoostData() {
    		CustomChartBoostData customChartBoostData = new CustomChartBoostData();
    		customChartBoostData.theId = AppConfig.getCustomCBDataTheId();
    		customChartBoostData.bundleId = AppConfig.getCustomCBDataBundleId();
    		customChartBoostData.name = AppConfig.getCustomCBDataName();
    		customChartBoostData.storeURL = AppConfig.getCustomCBDataStoreURL();
    		customChartBoostData.localImagePath = AppConfig.getCustomCBDataLocalImagePath();
    		return customChartBoostData;
    	}
    };

    /**
     * Registered with ADSupport in onCreate and again in loadAd. The callbacks that touch the UI
     * wrap their work in runOnUiThread, so it runs on the main thread whichever thread reports the
     * event.
     */
    private ADSupportListener mADSupportListener = new ADSupportListener() {
        @Override
        public void onBannerDidLoad(String adType, boolean isShow) {
        }

        @Override
        public void onBannerFailToLoad(String adType, boolean isShow) {
        }

        @Override
        public void onBannerDidClick(String adType, boolean isShow) {

        }

        @Override
        public void onBannerDidShow(String adType, boolean isShow) {
        }

        @Override
        public void onInterstitialDidShow(String adType) {
        }

        @Override
        public void onInterstitialDidClick(String adType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resumeADBanner();
                    resumeNativeAD();
                    resumeBbanner();
                    hideSystemUI();
                }
            });
        }

        @Override
        public void onInterstitialDidDismiss(String adType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resumeADBanner();
                    resumeNativeAD();
                    resumeBbanner();
                    hideSystemUI();

                    // Once the interstitial is gone, a pending reward-interstitial flag is
                    // cleared.
                    if (willShowRewardInterstitial)
                        setWillShowRewardInterstitial(false);
                }
            });
        }

        @Override
        public void onBannerDidHide(boolean isShow) {
        }

        @Override
        public void onAdMediationDidLaunch() {
        }

        @Override
        public void onNativeDidShow(String adType) {

        }

        @Override
        public void onVideoDidShow(String adType) {
            DDJni.hideLoadingIndicator();
        }

        @Override
        public void onVideoDidComplete(String adType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setWillShowRewardInterstitial(false);
                    PubShareService.getInstance().onUnityAdsVideoCompleted();

                    DDJni.hideLoadingIndicator();
                }
            });
        }

        @Override
        public void onVideoDidClose(String adType) {
           runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideSystemUI();
                    setWillShowRewardInterstitial(false);

                    DDJni.hideLoadingIndicator();
                }
            });
        }

        @Override
        public void onVideoDidFailToPlay(String adType) {
            DDJni.hideLoadingIndicator();
        }

        @Override
        public void onNativeDidClick(String adType) {

        }

        @Override
        public void onExitDialogDidCancel() {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            resumeMCAdStickee();
        }

        @Override
        public void onPauseDialogDidShow() {
            pauseADBanner();
            pauseNativeAD();
            pauseBbanner();
            pauseMCAdStickee();
            pauseExitDialog();
        }

        @Override
        public void onPauseDialogDidClose() {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            resumeMCAdStickee();
            resumeExitDialog();
        }

        @Override
        public void tapjoyContentIsReady() {

        }

        @Override
        public void addTapjoyCurrency(int currencyMount) {
        }
    };
}
