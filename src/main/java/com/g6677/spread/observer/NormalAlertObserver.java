/*
 * Shows a promoted app as a banner, and unless banner-only mode is set, also as a dialog built
 * from the API's normal alert record. A click first opens the app if it is installed. Otherwise it
 * notifies the API and sends a click report, and the report's response opens the store page. While
 * auto refresh is on and the banner is visible, a handler reloads the record and rebuilds the
 * banner every mRefreshTimeMillis. A layout listener pauses and resumes this cycle as the banner's
 * visibility changes.
 */
package com.g6677.spread.observer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.g6677.game.spread.SpreadBanner;
import com.g6677.game.spread.SpreadDialog;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;
import com.tinypiece.android.common.support.UISupport;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NormalAlertObserver extends MyAlertObserver implements NetServiceDelegate{
	/**
	 * Gates show, which opens a new dialog only while this is true. It is set false once a dialog
	 * is shown and set back to true by either dialog button.
	 */
	protected boolean isCloseDialog = true;
	/**
	 * Limits openUrl to one store launch per dialog; it is reset each time a dialog is built.
	 */
	protected boolean startedUrlActivity;
	protected boolean mIsBannerOnly = false;
	
	//If auto refresh is enabled, promotion information 
	// will be reloaded every ~30seconds when active.
	protected boolean mAutoRefreshEnabled = false;  
	/**
	 * Remembers that refresh was on when the banner became hidden, so refresh resumes once the
	 * banner is visible again.
	 */
	protected boolean mPreRefreshEnabled = false;
	protected Timer timer;
	/**
	 * Context and record from the latest show or refresh; the click response opens the store page
	 * for currentAlertDO in currentContext, not for the record that was clicked.
	 */
	protected Context currentContext;
	protected NormalAlertDO currentAlertDO;
	
	//Disabled by default, DEFAULT_REFRESH_TIME_MILLISECONDS is the default time.
	final static int DEFAULT_REFRESH_TIME_MILLISECONDS = 30000; 
	/**
	 * Delay before each refresh run; zero or less stops scheduling even while auto refresh is on.
	 */
	private Integer mRefreshTimeMillis = DEFAULT_REFRESH_TIME_MILLISECONDS;
	/**
	 * Each run reloads the record and rebuilds the banner, and that rebuild posts the next run, so
	 * the cycle repeats for as long as it stays enabled.
	 */
	private final Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			internalLoadAd();
		}
	};
	/**
	 * Bound to the looper of the thread that creates the observer, so refresh runs and
	 * loading-indicator removal happen on that thread.
	 */
	protected Handler mHandler = new Handler();
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
	
	public boolean isBannerOnly() {
		return mIsBannerOnly;
	}
	public void setBannerOnly(boolean mIsBannerOnly) {
		this.mIsBannerOnly = mIsBannerOnly;
	}
	public NormalAlertObserver(Context context) {
		super(context);
	}
	
	/**
	 * Acts only on a change. Enabling starts the cycle only if an alert was already shown;
	 * otherwise the first show starts it. Disabling drops any pending run.
	 */
	public void setAutorefreshEnabled(boolean enabled) {
		if (mAutoRefreshEnabled != enabled) {
			mAutoRefreshEnabled = enabled;
			if (mAutoRefreshEnabled && currentAlertDO != null) {
				scheduleBannerRefreshIfEnabled();
			} else {
				cancelBannerRefresh();
			}
		}
	}
	
	/**
	 * With no shown context or no record, nothing is rebuilt and no further run is posted, so the
	 * cycle stops.
	 */
	private void internalLoadAd() {
		if (currentContext != null) {
			NormalAlertDO alertDO = getAlertDO();
			if (alertDO != null) {
				currentAlertDO = alertDO;
				initSpreadBanner(currentAlertDO, currentContext);
			}
		}
	}

	/**
	 * Runs on every layout pass. Example: auto refresh is on and the banner hides, so the flag
	 * becomes true and the pending run is cancelled; when the banner shows again, the flag is
	 * cleared and a run is posted 30000 ms later.
	 */
	private void onVisibilityChanged() {		
		SpreadBanner sb = SpreadBanner.getInstance(currentContext);
		sb.checkBannerShow();		
		if (sb.getVisibility() == View.VISIBLE) {
			if (mPreRefreshEnabled) {					
				mPreRefreshEnabled = false;
				scheduleBannerRefreshIfEnabled();
			}
		} else {
			mPreRefreshEnabled = mAutoRefreshEnabled;			
			cancelBannerRefresh();
		}
	}
	
	protected void cancelBannerRefresh() {
		mHandler.removeCallbacks(mRefreshRunnable);
	}

	/**
	 * Cancels first, so at most one run is pending however often this is called.
	 */
	protected void scheduleBannerRefreshIfEnabled() {	
		cancelBannerRefresh();		
		if (mAutoRefreshEnabled && mRefreshTimeMillis > 0) {
			mHandler.postDelayed(mRefreshRunnable, mRefreshTimeMillis);
		}
	}

	/**
	 * Not cancellable, so only a button closes it. The ok button opens the app or reports the
	 * click, the cancel button only closes, and both restore isCloseDialog and hide system UI.
	 */
	protected AlertDialog getAlert(final NormalAlertDO alertDO, final Context ctx){
		startedUrlActivity = false;		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(alertDO.getAppName())
			   .setMessage(alertDO.getAppDesc())
			   .setCancelable(false)
			   .setNegativeButton(LanguageUtil.getStringByKey("ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					onClickOpenApp(alertDO, ctx);
					isCloseDialog = true;
					UISupport.getInstance().hideSystemUI();
					dialog.dismiss();
				}
			}).setPositiveButton(LanguageUtil.getStringByKey("cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					isCloseDialog = true;
					UISupport.getInstance().hideSystemUI();
					dialog.cancel();
				}
			});
		return builder.create();
	}
	
	public void openUrl(final NormalAlertDO alertDO,final Context context){
		if (!startedUrlActivity) {
			// Remove the loading indicator
			final Runnable mHideRunnable = new Runnable() {
				public void run() {
					SpreadUtil.dismissLoadingIndicatorFromView(currentContext);
				}
			};
			mHandler.post(mHideRunnable);
			// Now, start the activity that opens the URL
			startedUrlActivity = true;
			String url = alertDO.getAppAddress();
			if (url == null) {
				url = "market://details?id=" + alertDO.getAppID();
			} else {
				if (!isAmazon() && !url.startsWith("market://details?id=")) {
					url = "market://details?id=" + alertDO.getAppID();
				}
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Any exception from starting the activity is dropped, and startedUrlActivity stays
			// true, so later calls for this dialog do nothing.
			try {
				context.startActivity(intent);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Returns early while a dialog is still open or when the API has no record.
	 */
	public void show(Context mainContext) {
		if(!isCloseDialog){
			return;
		}
		final NormalAlertDO alertDO = getAlertDO();
		if(alertDO == null) return;
		currentAlertDO = alertDO;
		
		currentContext = mainContext;
		
		if(mIsBannerOnly){
			initSpreadBanner(alertDO ,mainContext);
			
		}else{
			initSpreadBanner(alertDO ,mainContext);
			SpreadApi.getInstance().normalBannerIsPresented();
			
			// isNewAlert selects the custom SpreadDialog over the platform AlertDialog.
			Dialog alt = isNewAlert?getNewAlert(alertDO,mainContext):getAlert(alertDO, mainContext);
			// Set before showing, so a repeated show during display is ignored.
			isCloseDialog = false;
			alt.show();
			// Records this display with alert type 1 for the app id.
			SpreadUtil.saveDisplayInfoWithAppIDAndAlertType(alertDO.getAppID(), "1", mainContext);
			SpreadApi.getInstance().normalAlertIsPresented();
		}
	}
	
	/**
	 * Binds the banner to this record's name, icon and click target, then checks its visibility
	 * and restarts the refresh countdown.
	 */
	protected void initSpreadBanner(final NormalAlertDO alertDO ,final Context mainContext) {
		SpreadBanner sb = SpreadBanner.getInstance(mainContext);
		
		sb.setAppName(alertDO.getAppName());
		sb.setAppIcon(alertDO.getIconUrl());
		
		sb.setOnSubmitClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBannerClickOpenApp(alertDO, mainContext);
			}
		});
		
		sb.checkBannerShow();
		scheduleBannerRefreshIfEnabled();
		// Every layout pass re-checks visibility, so refresh follows the banner's visibility. The
		// listener of an earlier call is replaced, not kept beside the new one.
		sb.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onVisibilityChanged();
			}
		};
		sb.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}
	
	/**
	 * Same button behaviour as getAlert, but in the custom dialog, and cancel dismisses it.
	 */
	protected Dialog getNewAlert(final NormalAlertDO alertDO, final Context ctx){
		startedUrlActivity = false;	
		final SpreadDialog dialog = new SpreadDialog(ctx);
		dialog.setAppName(alertDO.getAppName());
		dialog.setDescText(alertDO.getAppDesc());
		dialog.setAppIcon(alertDO.getIconUrl());
		
		dialog.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
				onClickOpenApp(alertDO, ctx);
				isCloseDialog = true;
				UISupport.getInstance().hideSystemUI();
				dialog.dismiss();
			}
		});
		
		dialog.setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				isCloseDialog = true;
				UISupport.getInstance().hideSystemUI();
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * Subclasses override this to switch the record source.
	 */
	protected NormalAlertDO getAlertDO(){
		return SpreadApi.getInstance().getNormalAlertDO();
	}

	/**
	 * An installed app is opened directly. Otherwise the click is reported to the delegate from a
	 * timer thread and to the server, whose response later opens the store page.
	 */
	public void onClickOpenApp(NormalAlertDO alertDO,Context mainContext) {
		// just open again.
		if (SpreadUtil.checkApkExist(mainContext, alertDO.getAppID())) {
		    SpreadUtil.openApp(alertDO.getAppLocalUrl(), mainContext);
		} else {
		    // A zero delay runs the API notification at once on the timer's own thread. The field
		    // keeps only the latest timer, which didReceiveResponse cancels.
		    timer = new Timer();
		    TimerTask task = new TimerTask() {
		        public void run() {
		            SpreadApi.getInstance().normalAlertIsClicked();
		        }
		    };
		    timer.schedule(task, 0);
		    sendClickReport(alertDO, mainContext);
		}
	}
	
	/**
	 * Same flow as onClickOpenApp, but it notifies the API of a banner click.
	 */
	public void onBannerClickOpenApp(NormalAlertDO alertDO, Context mainContext) {
		// just open again.
		if (SpreadUtil.checkApkExist(mainContext, alertDO.getAppID())) {
		    SpreadUtil.openApp(alertDO.getAppLocalUrl(), mainContext);
		} else {
		    timer = new Timer();
		    TimerTask task = new TimerTask() {
		        public void run() {
		            SpreadApi.getInstance().normalBannerIsClicked();
		        }
		    };
		    timer.schedule(task, 0);
		    sendClickReport(alertDO, mainContext);
		}
	}
	
	/**
	 * Sends the common request URL with alertType 1, action adsClick and the clicked app id, with
	 * this object as delegate so the response reaches didReceiveResponse.
	 */
	private void sendClickReport(NormalAlertDO alertDO, Context mainContext) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("alertType", "1");
		params.put("action", "adsClick");
		params.put("clickAppId", alertDO.getAppID());
		NetService service = new NetService();
		service.setDelegate(this);
		String url = NetService.appendUrlWithParams(NetService.getCommonRequestStringComponent(mainContext), params);
		service.sendHttpRequest(url, Constance.HTTP_REQUEST_TIME_OUT_INTERVAL);
	}

	@Override
	public void didReceiveResponse(String result, NetService service) {
		if(timer!=null){
			timer.cancel();
		}
		openUrl(currentAlertDO, currentContext);
	}

	@Override
	public void didFailToReceiveResponse(String errMsg, NetService service) {
	}

	@Override
	public void didCancelUrlConnection(NetService service) {
	}
	
	/**
	 * Types 0, 1 and 2 map to the show, confirm and cancel categories; other types return null.
	 */
	protected String getGACategoryName(int type){
		String name = null;
		switch(type){
		case 0:
			name = "alert-pr-show";
			break;
		case 1:
			name = "alert-pr-confirm";
			break;
		case 2:
			name = "alert-pr-cancel";
			break;
		}
		return name;
	}
}
