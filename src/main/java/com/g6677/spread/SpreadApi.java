/*
 * Drives a promotion flow for other apps: startSpread stores a context on the shared instance and
 * sends a start request, and every reply comes back through the NetServiceDelegate callbacks,
 * which tell requests apart by which NetService instance answered. A successful start reply
 * triggers follow-up reports and a weighted random choice of one promoted app. If no candidate has
 * weight, a backfill request picks from a second list instead. Once a choice exists, observers are
 * notified on the UI thread, and the static show methods pass the shared flags to alert observers,
 * so startSpread must run before any show call.
 */
package com.g6677.spread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.BackfillAlertDO;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.observer.BackfillAlertObserver;
import com.g6677.spread.observer.NormalAlertObserver;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.SpreadUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance, holds all request and selection state; the
 * delegate callbacks change it and the static methods read it.
 */
public class SpreadApi implements NetServiceDelegate {
	
	/**
	 * Set by startSpread; every request, SpreadUtil call and observer construction uses it, and
	 * prepareToShowAlerts casts it to Activity.
	 */
	private Context globalCtx = null;
	private static SpreadApi INSTANCE = null;
	
	private SpreadApiDelegate mDelegate = null;
	private SpreadApiDataSource mDataSource = null;
	
	protected boolean mIsBannerOnly = false;
	protected boolean mAutoRefreshEnabled = false;
	
	/**
	 * These two flags turn true once the first-start report or the display report is acknowledged,
	 * so later start replies in the same process don't send them again.
	 */
	private boolean didReceiveDlResponse;
	private boolean didReceiveLocalInfoResponse;
	
	private NormalAlertDO normalAlertDO;
	private UpdateDO updateDO;
	private BackfillAlertDO backfillAlertDO;
	
	private NetService commonService;
	private NetService backfillRequestService;
	private NetService dlSuccessService;
	private NetService localInfoService;
	
	/**
	 * Turns true when a chosen alert is ready; isPreparedToShowAlert reads it only when no data
	 * source is set.
	 */
	private boolean preparedToShowAlert;
	
	private NormalAlertObserver normalObserver = null;
	private BackfillAlertObserver backfillObserver = null;
	
	/**
	 * Set when the backfill request is sent; from then on showNewNormalAlert shows the backfill
	 * alert instead.
	 */
	private boolean hasBeginBackfill = false;
	
	/**
	 * Created with the instance, so it binds to the Looper of whichever thread first calls
	 * getInstance, and that thread needs a Looper.
	 */
	public Handler mHandler = new Handler();
	
	private boolean isAmazon = false;
	
	private SpreadApi() {
	};

	public boolean isBannerOnly() {
		return mIsBannerOnly;
	}

	/**
	 * Also pushed to an existing normal observer; observers created later pick the value up in the
	 * show methods.
	 */
	public void setBannerOnly(boolean mIsBannerOnly) {
		this.mIsBannerOnly = mIsBannerOnly;
		if (normalObserver != null) {
			normalObserver.setBannerOnly(this.mIsBannerOnly);
		}
	}

	public boolean isAutoRefreshEnabled() {
		return mAutoRefreshEnabled;
	}

	public void setAutorefreshEnabled(boolean mAutorefreshEnabled) {
		this.mAutoRefreshEnabled = mAutorefreshEnabled;
		if (normalObserver != null) {
			normalObserver.setAutorefreshEnabled(this.mAutoRefreshEnabled);
		}
	}

	/**
	 * A data source, when set, replaces the alert picked from the server reply, even when it
	 * returns null.
	 */
	public NormalAlertDO getNormalAlertDO() {
		if (mDataSource != null) {
			return mDataSource.getNormalAlertDO();
		}
		return normalAlertDO;
	}
	public BackfillAlertDO getBackfillAlertDO() {
		return backfillAlertDO;
	}
	
	/**
	 * A data source, when set, decides readiness; without one, prepareToShowAlerts does.
	 */
	public boolean isPreparedToShowAlert() {
		if (mDataSource != null) {
			return mDataSource.isReadyToShowAlert();
		} 
		return preparedToShowAlert;
	}

	public UpdateDO getUpdateDO() {
		return updateDO;
	}
	
	public void setUpdateDO(UpdateDO updateDO) {
		this.updateDO = updateDO;
	}
	
	public static void startSpread(Context context) {
		startSpread(context,false);
	}
	
	/**
	 * Both values go onto the singleton before the request, because every later request and show
	 * call reads them from there.
	 */
	public static void startSpread(Context context,boolean isAmazon) {
		SpreadApi api = getInstance();
		api.globalCtx = context;
		api.isAmazon = isAmazon;
		api.startRequest();
	}
	
	/**
	 * One normal observer is reused across calls, and the current flags are applied again each
	 * time, so changes made since the last call take effect.
	 */
	public static void showNormalAlert(boolean isAmazon) {
		
		SpreadApi api = getInstance();
		if (api.normalObserver == null) {
			api.normalObserver = new NormalAlertObserver(api.globalCtx);
		}
		api.normalObserver.setAmazon(isAmazon);
		api.normalObserver.setBannerOnly(api.isBannerOnly());
		api.normalObserver.setAutorefreshEnabled(api.isAutoRefreshEnabled());
		api.normalObserver.showAlert(api.globalCtx);
		
	}
	
	/**
	 * Once a backfill request has begun, the normal alert is skipped and the backfill observer is
	 * shown instead.
	 */
	public static void showNewNormalAlert(boolean isAmazon) {
		SpreadApi api = getInstance();
		if (!api.hasBeginBackfill) {
			if (api.normalObserver == null) {
				api.normalObserver = new NormalAlertObserver(api.globalCtx);
			}
			api.normalObserver.setIsNewAlert(true);
			api.normalObserver.setAmazon(isAmazon);
			api.normalObserver.setBannerOnly(api.isBannerOnly());
			api.normalObserver.setAutorefreshEnabled(api.isAutoRefreshEnabled());
			api.normalObserver.showAlert(api.globalCtx);
		} else {
			showNewBackfillAlert(isAmazon);
		}
	}
	
	public static void showNewBackfillAlert(boolean isAmazon) {
		
		SpreadApi api = getInstance();
		if (api.backfillObserver == null) {
			api.backfillObserver = new BackfillAlertObserver(api.globalCtx);
		}
		api.backfillObserver.setIsNewAlert(true);
		api.backfillObserver.setAmazon(isAmazon);
		if (api.normalObserver != null) {
			api.normalObserver.setBannerOnly(api.isBannerOnly());
			api.normalObserver.setAutorefreshEnabled(api.isAutoRefreshEnabled());
		}
		api.backfillObserver.showAlert(api.globalCtx);
		
	}
	
	/**
	 * Start times are counted only on a normal attempt; the retry through the backup URL after a
	 * failure skips counting, so one launch is counted once.
	 */
	public void startRequest() {
		if (PubShareService.getInstance().isShouldUseBackupUrl() == false) {
			SpreadUtil.countAndSaveStartTimes(globalCtx);
		}
		sendEveryTimeStartRequest();
	}
	
	/**
	 * 启动之后的请求
	 */
	private void startAdditionalRequest() {
		// The first-start report goes out only while the app is marked first-started and no reply
		// has been seen; its reply clears the mark.
		if (SpreadUtil.isAppFirstStarted(globalCtx) && !didReceiveDlResponse) {
			sendDownloadSuccessRequest();
		}
		// Display records kept on the device are reported at most once per process, and
		// removePreviousAppInfo prunes them when the server acknowledges.
		List<LocalDisplayAppDO> appInfoList = SpreadUtil.getLocalAppInfoList(globalCtx);
		if (appInfoList != null && appInfoList.size() > 0 && !didReceiveLocalInfoResponse) {
			sendLocalDisplayInfoRequest(appInfoList);//报告显示界面
		}
		
	}
	
	private void sendEveryTimeStartRequest() {
		// A fresh NetService per request lets didReceiveResponse identify the reply by comparing
		// instances with this field.
		commonService = new NetService();
		commonService.setDelegate(this);
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("action", "start");
		requestMap.put("startTimes",SpreadUtil.getStartTimes(globalCtx));
		
		String baseUrl = NetService.getCommonRequestStringComponent(globalCtx);
		String requestUrl = NetService.appendUrlWithParams(baseUrl, requestMap);
		commonService.sendHttpRequest(requestUrl,Constance.HTTP_REQUEST_TIME_OUT_INTERVAL);
	}
	
	private void sendBackfillStartRequest() {
		// Backfill is marked as begun before the request leaves, so showNewNormalAlert reroutes
		// even while the reply is pending.
		hasBeginBackfill = true;
		backfillRequestService = new NetService();
		backfillRequestService.setDelegate(this);
		
		String requestUrl = NetService.getMoreRequestUrl(globalCtx);
		
		backfillRequestService.sendHttpRequest(requestUrl,Constance.HTTP_REQUEST_TIME_OUT_INTERVAL);
	}
	
	/**
	 * 报告下载启动成功
	 */
	private void sendDownloadSuccessRequest() {
		dlSuccessService = new NetService();
		dlSuccessService.setDelegate(this);
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("action", "startApp");
		
		String baseUrl = NetService.getCommonRequestStringComponent(globalCtx);
		String requestUrl = NetService.appendUrlWithParams(baseUrl, requestMap);
		dlSuccessService.sendHttpRequest(requestUrl,Constance.HTTP_REQUEST_TIME_OUT_INTERVAL);
	}
	
	/**
	 * 报告显示情况
	 */
	private void sendLocalDisplayInfoRequest(List<LocalDisplayAppDO> appInfoList) {
		localInfoService = new NetService();
		localInfoService.setDelegate(this);
		
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("action", "adsView");
		
		StringBuffer appIdStringBuffer = new StringBuffer("");
		StringBuffer beginStringBuffer = new StringBuffer("");
		StringBuffer showTimeStringBuffer = new StringBuffer("");
		StringBuffer showTypeStringBuffer = new StringBuffer("");
		                      
		// Builds four parallel comma lists in the same order; for two records with app IDs A and
		// B, viewAppId becomes A,B and the other lists line up position by position.
		for (int i = 0; i < appInfoList.size(); i++) {
			LocalDisplayAppDO appInfo = appInfoList.get(i);
			if (i == 0) {
				appIdStringBuffer.append(appInfo.getAppID());
				beginStringBuffer.append(appInfo.getBeginTime());
				showTimeStringBuffer.append(appInfo.getShowTimes());
				showTypeStringBuffer.append(appInfo.getShowType());
			} else {
				appIdStringBuffer.append(",").append(appInfo.getAppID());
				beginStringBuffer.append(",").append(appInfo.getBeginTime());
				showTimeStringBuffer.append(",").append(appInfo.getShowTimes());
				showTypeStringBuffer.append(",").append(appInfo.getShowType());
			}
		}
		requestMap.put("viewAppId", appIdStringBuffer.toString());
		requestMap.put("viewBeginTime", beginStringBuffer.toString());
		requestMap.put("viewShowTimes", showTimeStringBuffer.toString());
		requestMap.put("viewShowTypes", showTypeStringBuffer.toString());
		
		String baseUrl = NetService.getCommonRequestStringComponent(globalCtx);
		String requestUrl = NetService.appendUrlWithParams(baseUrl, requestMap);
		
		localInfoService.sendHttpRequest(requestUrl,Constance.HTTP_REQUEST_TIME_OUT_INTERVAL);
		
	}
	
	/**
	 * globalCtx must be an Activity, since it is cast to post the notice on the UI thread; with no
	 * context the method returns without marking readiness.
	 */
	public void prepareToShowAlerts() {
		if (globalCtx == null) {
			return;
		}
		preparedToShowAlert = true;
		
		((Activity)globalCtx).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				PubShareService.getInstance().getObserverable().setHasChanged();
				PubShareService.getInstance().getObserverable().notifyObservers("Display");
				
			}
		});
	}
	
	/**
	 * Picks one entry at random in proportion to its weight, using the cumulative ranges set by
	 * generateNormalAppAlert.
	 */
	private NormalAlertDO getNormalAppAlertByPercentFromList(ArrayList<NormalAlertDO> list,int totalAppWeight) {
		if (totalAppWeight <= 0) {
			return null;
		}
		
		Random random = new Random();
		// nextInt can be negative, so the remainder lies between -(total-1) and total-1; taking
		// abs and adding one maps it into 1 to total.
		int seed = random.nextInt() % totalAppWeight;
		int selectNum = Math.abs(seed) + 1;
		for (NormalAlertDO normalAppDO : list) {
			int minNum = normalAppDO.getMinNumber();
			int maxNum = normalAppDO.getMaxNumber() + 1;
			// Each entry owns the range (min, max]; with weights 3 and 5 the ranges are (0,3] and
			// (3,8], so 1 to 3 picks the first and 4 to 8 the second.
			if (selectNum > minNum && selectNum < maxNum) {
				return normalAppDO;
			} 
		}
		
		// Returns null when no entry's range holds the number.
		return null;
	}
	
	/**
	 * Same weighted pick as the normal variant, over backfill entries.
	 */
	private BackfillAlertDO getBackfillAppAlertByPercentFromList(ArrayList<BackfillAlertDO> list,int totalAppWeight) {

		if (totalAppWeight <= 0) {
			return null;
		}
		
		Random random = new Random();
		int seed = random.nextInt() % totalAppWeight;
		int selectNum = Math.abs(seed) + 1;
		for (BackfillAlertDO backfillAlertDO : list) {
			int minNum = backfillAlertDO.getMinNumber();
			int maxNum = backfillAlertDO.getMaxNumber() + 1;
			if (selectNum > minNum && selectNum < maxNum) {
				return backfillAlertDO;
			} 
		}
		
		return null;
	}

	/**
	 * 返回本次所有可用商务代表的总权重分数，如果为0，则本次不显示任何商务代表
	 * @param appList
	 * @return 权重分数
	 * @throws JSONException
	 */
	private int generateNormalAppAlert(JSONArray appList) throws JSONException {
		
		// Candidates get cumulative weight ranges as they are read, and one weighted random pick
		// is then stored in normalAlertDO.
		ArrayList<NormalAlertDO> normalAlertList = new ArrayList<NormalAlertDO>();
		
		int totalAppWeight = 0;
		
		for (int i = 0; i < appList.length(); i++) {
			JSONObject singleApp = appList.getJSONObject(i);
			
			NormalAlertDO normalAppAlertDO = new NormalAlertDO();
			if (!singleApp.isNull("appID")) {
				normalAppAlertDO.setAppID(singleApp.getString("appID"));
				// Apps already installed on the device, and this app itself, are skipped before
				// they add weight, so they can't be picked.
				if (SpreadUtil.checkApkExist(globalCtx, normalAppAlertDO.getAppID())) {
					continue;
				}
				if (normalAppAlertDO.getAppID().equals(SpreadUtil.getAppID(globalCtx))) {
					continue;
				}
			}
			if (!singleApp.isNull("appMoreIconUrl")) {
				normalAppAlertDO.setIconUrl(singleApp.getString("appMoreIconUrl"));
			}
			if (!singleApp.isNull("appLocalUrl")) {
				normalAppAlertDO.setAppLocalUrl(singleApp.getString("appLocalUrl"));
			}
			if (!singleApp.isNull("appName")) {
				normalAppAlertDO.setAppName(singleApp.getString("appName"));
			}
			if (!singleApp.isNull("appAddress")) {
				normalAppAlertDO.setAppAddress(singleApp.getString("appAddress"));
			}
			if (!singleApp.isNull("appDesc")) {
				normalAppAlertDO.setAppDesc(singleApp.getString("appDesc"));
			}
			if (!singleApp.isNull("appVersion")) {
				normalAppAlertDO.setAppVersion(singleApp.getString("appVersion"));
			}
			if (!singleApp.isNull("appWeight")) {
				normalAppAlertDO.setAppWeight(singleApp.getString("appWeight"));
			}
			
			// Cumulative ranges: min is the running total before this entry and max the total
			// after it; weights 2, 0, 4 give (0,2], an empty range, and (2,6].
			normalAppAlertDO.setMinNumber(totalAppWeight);
			totalAppWeight += Integer.parseInt(normalAppAlertDO.getAppWeight());
			normalAppAlertDO.setMaxNumber(totalAppWeight);
			
			normalAlertList.add(normalAppAlertDO);
		}
		
		if (totalAppWeight > 0) {
			normalAlertDO = getNormalAppAlertByPercentFromList(normalAlertList,totalAppWeight);
		} else {
			//如果当前总权重为0，则立即去请求更过商务代表的数据
			sendBackfillStartRequest();
			// The backfill alert is shown right away, before the backfill reply has arrived.
			showNewBackfillAlert(isAmazon);
		}
		
		return totalAppWeight;
	}
	
	/**
	 * 返回本次所有可用商务代表的总权重分数，如果为0，则本次不显示任何商务代表
	 * @param appList
	 * @return 权重分数
	 * @throws JSONException
	 */
	private int generateBackfillAppAlert(JSONArray appList) throws JSONException {
		
		ArrayList<BackfillAlertDO> backfillAlertList = new ArrayList<BackfillAlertDO>();
		
		int totalAppWeight = 0;
		
		for (int i = 0; i < appList.length(); i++) {
			JSONObject singleApp = appList.getJSONObject(i);
			
			BackfillAlertDO backfillAppAlertDO = new BackfillAlertDO();
			if (!singleApp.isNull("appID")) {
				backfillAppAlertDO.setAppID(singleApp.getString("appID"));
				if (SpreadUtil.checkApkExist(globalCtx, backfillAppAlertDO.getAppID())) {
					continue;
				}
				if (backfillAppAlertDO.getAppID().equals(SpreadUtil.getAppID(globalCtx))) {
					continue;
				}
			}
			if (!singleApp.isNull("moreIconUrl")) {
				backfillAppAlertDO.setIconUrl(singleApp.getString("moreIconUrl"));
			}
			if (!singleApp.isNull("appLocalUrl")) {
				backfillAppAlertDO.setAppLocalUrl(singleApp.getString("appLocalUrl"));
			}
			if (!singleApp.isNull("appName")) {
				backfillAppAlertDO.setAppName(singleApp.getString("appName"));
			}
			if (!singleApp.isNull("appAddress")) {
				backfillAppAlertDO.setAppAddress(singleApp.getString("appAddress"));
			}
			if (!singleApp.isNull("appDesc")) {
				backfillAppAlertDO.setAppDesc(singleApp.getString("appDesc"));
			}
			if (!singleApp.isNull("appVersion")) {
				backfillAppAlertDO.setAppVersion(singleApp.getString("appVersion"));
			}
			if (!singleApp.isNull("appWeight")) {
				backfillAppAlertDO.setAppWeight(singleApp.getString("appWeight"));
			}
			
			backfillAppAlertDO.setMinNumber(totalAppWeight);
			totalAppWeight += Integer.parseInt(backfillAppAlertDO.getAppWeight());
			backfillAppAlertDO.setMaxNumber(totalAppWeight);
			
			backfillAlertList.add(backfillAppAlertDO);
		}
		
		// Unlike the normal path, this runs even when the total is 0; the pick then returns null
		// and clears any earlier backfill choice.
		backfillAlertDO = getBackfillAppAlertByPercentFromList(backfillAlertList,totalAppWeight);
		
		return totalAppWeight;
	}
	
	private void handleCommonServiceWithResponse(NetService ns, String responseString) 
			throws JSONException, ParseException {
		JSONObject rootObject = new JSONObject(responseString);
		String updateFlagString = rootObject.getString("updateStatus");
		// Only updateStatus 1 records an update offer; other values leave any earlier UpdateDO in
		// place.
		boolean needUpdate = updateFlagString != null && Integer.parseInt(updateFlagString) == 1;
		if (needUpdate) {
			UpdateDO updateDO = new UpdateDO();
			updateDO.setUpdateVersion(rootObject.getString("updateVersion"));
			updateDO.setUpdateDesc(rootObject.getString("updateVerDesc"));
			updateDO.setUpdateAddress(rootObject.getString("updateAppUrl"));
			
			setUpdateDO(updateDO);
		}
		
		SpreadUtil.saveServerTime(rootObject.getString("serverTime"));
		
		//商务代表信息
		int totalNormalAppWeightScore = 0;//总的权重积分
		JSONArray alertList = rootObject.getJSONArray("alertList");
		
		// Each entry with alertType 1 replaces the score and the chosen alert, so the last such
		// entry decides; other types are ignored.
		for (int i = 0; i < alertList.length(); i++) {
			JSONObject singleAlertObject = alertList.getJSONObject(i);
			
			String alertTypeString = singleAlertObject.getString("alertType");
			int alertType = -1;
			if (alertTypeString != null) {
				alertType = Integer.parseInt(alertTypeString);
			}
			
			JSONArray appList = singleAlertObject.getJSONArray("appList");
			if (alertType == 1) {
				totalNormalAppWeightScore = generateNormalAppAlert(appList);
			}
		}
		
		// A zero score has already started the backfill path inside generateNormalAppAlert, so
		// only a positive score notifies observers here.
		if (totalNormalAppWeightScore > 0) {
			prepareToShowAlerts();
		}
		
	}
	
	private void handleBackfillServiceWithResponse(NetService ns, String responseString) 
			throws JSONException, ParseException {
		JSONObject rootObject = new JSONObject(responseString);
		
		SpreadUtil.saveServerTime(rootObject.getString("serverTime"));
		
		// The backfill reply carries a flat appList rather than an alertList grouped by type.
		int total = generateBackfillAppAlert(rootObject.getJSONArray("appList"));
		if (total > 0) {
			prepareToShowAlerts();
		}
		
	}
	
	private void handleDlServiceWithResponse(NetService ns, String responseString) {
		didReceiveDlResponse = true;
		// Clearing the first-start mark stops the first-start report on later launches too.
		SpreadUtil.setIsAppFirstStart(false, globalCtx);
	}
	
	/**
	 * Keeps only records whose stored start count equals the current one and drops those from
	 * other launches; removal runs as a second pass so the list isn't changed while it is being
	 * iterated.
	 */
	private void removePreviousAppInfo() {
		List<LocalDisplayAppDO> appInfoList = SpreadUtil.getLocalAppInfoList(globalCtx);
		List<LocalDisplayAppDO> removeList = new ArrayList<LocalDisplayAppDO>();
		for (LocalDisplayAppDO appInfo : appInfoList) {
			if (!appInfo.getAppStartTimes().equals(SpreadUtil.getStartTimes(globalCtx))) {
				removeList.add(appInfo);
			}
		}
		for (LocalDisplayAppDO appInfo : removeList) {
			if (appInfoList.contains(appInfo)) {
				appInfoList.remove(appInfo);
			}
		}
		
		SpreadUtil.saveLocalAppInfoList(appInfoList, globalCtx);
	}
	
	private void handleLocalInfoServiceWithResponse(NetService ns, String responseString) {
		didReceiveLocalInfoResponse = true;
		removePreviousAppInfo();
	}
	
	@Override
	public void didReceiveResponse(String responseString, NetService ns) {
		// A reply counts only with status 1; any other reply is dropped without a trace, then the
		// rest is routed by which NetService delivered it.
		try {
			JSONObject rootObject = new JSONObject(responseString);
			String statusString = rootObject.getString("status");
			boolean success = statusString != null && Integer.parseInt(statusString) == 1;
			
			if (!success) {
				return;
			}
			
			if (ns == commonService) {
				// The follow-up reports go out before the start reply is parsed, so they are sent
				// even when parsing below fails.
				startAdditionalRequest();
				handleCommonServiceWithResponse(ns, responseString);
			} else if (ns == dlSuccessService) {
				handleDlServiceWithResponse(ns, responseString);
			} else if (ns == localInfoService) {
				handleLocalInfoServiceWithResponse(ns, responseString);
			} else if (ns == backfillRequestService) {
				handleBackfillServiceWithResponse(ns, responseString);
			} 
		} catch (JSONException e) {
			// Parse failures are printed and swallowed; steps finished before the failure stay in
			// effect.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void didFailToReceiveResponse(String responseString, NetService ns) {
		// Only the start request is retried, and only once: the backup-URL flag is set before the
		// retry, so a second failure stops here.
		if (ns == commonService && PubShareService.getInstance().isShouldUseBackupUrl() == false) {
			PubShareService.getInstance().setShouldUseBackupUrl(true);
			startRequest();
		}
	}
	
	@Override
	public void didCancelUrlConnection(NetService ns) {
		
	}
	
	public void setDelegate(SpreadApiDelegate delegate) {
		mDelegate = delegate;
	}
	
	public void setDataSource(SpreadApiDataSource datasource) {
		mDataSource = datasource;
	}
	
	/******************以下会透传代理事件给二次开发者***********************/
	public void normalAlertIsPresented() {
		// Each forwarding method does nothing when no delegate is set.
		if (mDelegate != null) {
			mDelegate.normalAlertIsPresented();
		}
	}
	
	public void normalAlertIsClicked() {
		if (mDelegate != null) {
			mDelegate.normalAlertIsClicked();
		}
	}
	
	public void normalBannerIsPresented() {
		if (mDelegate != null) {
			mDelegate.normalBannerIsPresented();
		}
	}
	
	public void normalBannerIsClicked() {
		if (mDelegate != null) {
			mDelegate.normalBannerIsClicked();
		}
	}
	
	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls still share one
	 * instance.
	 */
	public static synchronized SpreadApi getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SpreadApi();
		}
		return INSTANCE;
	}
	
	public boolean isAmazon() {
		return isAmazon;
	}
	
}
