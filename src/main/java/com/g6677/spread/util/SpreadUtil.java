/*
 * Collects the helpers the promotion code uses for app, device and storage work. These supply app
 * and device identity for request URLs and keep a launch counter with a first-start flag. They
 * also keep a JSON log of which promoted apps were shown, and provide a loading dialog,
 * server-time estimation, launching of other installed apps and image downloads. Most values are
 * stored in the preferences file named by Constance.SHARED_PREFERENCE_LOCAL_ADDRESS, the fallback
 * device UUID is stored in PREFS_NAME, and the dialog and the server times are kept in
 * PubShareService. countAndSaveStartTimes sets the launch number that display records are filed
 * under, and saveServerTime has to run before calculateCurrentServerTime can return a server-based
 * time.
 */
package com.g6677.spread.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.service.PubShareService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadUtil {
	/**
	 * A separate preferences file from Constance.SHARED_PREFERENCE_LOCAL_ADDRESS. Only the string
	 * helpers and the UUID use it.
	 */
	private final static String PREFS_NAME = "SpreadPrefsFile";
	
	// 设定是否第一次打开app
	public static void setIsAppFirstStart(boolean isFirst, Context ctx) {
		try {
			Log.d("cocos2d-x", "setIsAppFirstStart");
			SharedPreferences preferences = ctx.getSharedPreferences(Constance.SHARED_PREFERENCE_LOCAL_ADDRESS,
					Activity.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putBoolean(Constance.APP_IS_FIRST_START, isFirst);
			// apply writes to disk in the background, but readers see the new value in memory
			// straight away.
			editor.apply();
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("cocos2d-x", e.getMessage());
		}
	}
	
	/**
	 * Returns false when the flag was never written or when reading the preferences throws.
	 */
	public static boolean isAppFirstStarted(Context ctx) {
		boolean isFirstStart = false;
		try {
			SharedPreferences preferences = ctx
					.getSharedPreferences(Constance.SHARED_PREFERENCE_LOCAL_ADDRESS, Activity.MODE_PRIVATE);
			isFirstStart = preferences.getBoolean(Constance.APP_IS_FIRST_START, false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isFirstStart;
	}
	
	public static String getAppID(Context context) {
		return context.getPackageName();
	}
	
	public static String getAppVersion(Context context) {
		// This default is returned only if looking up this app's own package fails.
		String versionName = "1.0.0";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String getStartTimes(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PREFERENCE_LOCAL_ADDRESS,
				Activity.MODE_PRIVATE);
		// Returned as text because display records store the launch number as a string and compare
		// it with equals.
		int intTimes = preferences.getInt(Constance.APP_START_TIMES, 0);
		return String.valueOf(intTimes);
	}
	
	/**
	 * Returns the MAC address reported by the current Wi-Fi connection info. It is sent as
	 * deviceMAC in request URLs.
	 */
	public static String getWifiMac(Context context) {
		String macAddress = "000000000000";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		macAddress = info.getMacAddress();
		return macAddress;
	}
	
	/**
	 * Reads from PREFS_NAME. If the stored value is not a string, getString throws
	 * ClassCastException and the raw value's toString is returned instead, so a stored int 5 comes
	 * back as "5".
	 */
	public static String getStringForKey(Context ctx, String key, String defaultValue) {
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String value = null;
		try {
			value = preferences.getString(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			value = preferences.getAll().get(key).toString();
		}
		return value;
	}
	
	public static void setStringForKey(Context ctx, String key, String value) {
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, unlike the apply calls elsewhere in this class, so the
		// value is on disk when this method returns.
		editor.commit();
	}
	
	/**
	 * Caches the UUID for the life of the process, so the preferences file is read for it at most
	 * once.
	 */
	static String sUUID = null;
	
	/**
	 * Returns the same identifier across launches. The first call with nothing stored generates a
	 * random UUID and saves it under SpreadUtilUUID; later calls return the cached or stored
	 * value.
	 */
	public static String getUUID(Context context) {
		if (sUUID == null) {
			sUUID = getStringForKey(context, "SpreadUtilUUID", "");
			if (sUUID.equals("")) {
				sUUID = UUID.randomUUID().toString();
				setStringForKey(context, "SpreadUtilUUID", sUUID);
			}
		}
		return sUUID;
	}
	
	/**
	 * Uses the telephony device ID when READ_PHONE_STATE is granted and the ID is non-empty.
	 * Otherwise it uses the saved UUID, so the deviceID field gets a value either way.
	 */
	public static String getDeviceID(Context context) {
		if (ContextCompat.checkSelfPermission(context,
				android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// 没有读取手机状态的权限时使用本地保存的UUID
			return getUUID(context);
		}
		 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         String device_id = tm.getDeviceId();
		 if (device_id == null || device_id.equals("")){
             return getUUID(context);
         }
		return device_id;
	}
	
	/**
	 * The default locale's language code, for example "en". LanguageUtil compares it with "ja".
	 */
	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Can be empty when the default locale has no country, which leaves country= with no value in
	 * request URLs.
	 */
	public static String getSystemCountry() {
		return Locale.getDefault().getCountry();
	}
	
	/*
	 *统计除该应用启动的次数
	 *并同步到本地
	 */
	public static void countAndSaveStartTimes(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PREFERENCE_LOCAL_ADDRESS,
				Activity.MODE_PRIVATE);
		// On the first launch this reads 0 and stores 1.
		int times = preferences.getInt(Constance.APP_START_TIMES, 0);
		times +=1;
		Editor editor = preferences.edit();
		editor.putInt(Constance.APP_START_TIMES, times);
		editor.apply();
		
		// The stored count starts at 0 and grows by one on each call, so this check holds only on
		// the first counted launch.
		if (times <= 1) { // 第一次打开游戏
			setIsAppFirstStart(true, context);
		}
	}
	
	/*
	 *读取本地去存储的展示应用记录信息
	 *
	 *
	 */
	public static ArrayList<LocalDisplayAppDO> getLocalAppInfoList(Context context) {
		// Returns an empty list when nothing is stored, and also when the JSON cannot be parsed
		// or a record lacks one of its five fields. The stored shape is
		// {"array":[{appID,startTimes,beginTime,showTimes,showType}]}.
		ArrayList<LocalDisplayAppDO> localDisplayAppList = new ArrayList<LocalDisplayAppDO>();
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PREFERENCE_LOCAL_ADDRESS,
				Activity.MODE_PRIVATE);
		String allInfoString = preferences.getString(Constance.LOCAL_AD_INFO_KEY, "");
		if (allInfoString.length()<=0) {
			return localDisplayAppList;
		}
		try {
			JSONObject jsonObject = new JSONObject(allInfoString);
			JSONArray jsonArray = jsonObject.getJSONArray("array");
			for (int i=0; i<jsonArray.length(); i++) {
				LocalDisplayAppDO localDisplayAppDO = new LocalDisplayAppDO();
				JSONObject displayItem = (JSONObject) jsonArray.get(i);
				localDisplayAppDO.setAppID(displayItem.getString("appID"));
				localDisplayAppDO.setAppStartTimes(displayItem.getString("startTimes"));
				localDisplayAppDO.setBeginTime(displayItem.getString("beginTime"));
				localDisplayAppDO.setShowTimes(displayItem.getString("showTimes"));
				localDisplayAppDO.setShowType(displayItem.getString("showType"));
				localDisplayAppList.add(localDisplayAppDO);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The list is replaced rather than kept, so records read before the bad one are
			// dropped as well.
			localDisplayAppList = new ArrayList<LocalDisplayAppDO>();
		}
		return localDisplayAppList;
	}
	
	/**
	 * Overwrites the whole stored list with the given one, in the shape getLocalAppInfoList reads.
	 * On a JSONException nothing is written and the old value stays.
	 */
	public static void saveLocalAppInfoList(List<LocalDisplayAppDO> localDisplayAppList, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PREFERENCE_LOCAL_ADDRESS,
				Activity.MODE_PRIVATE);
		JSONObject jsonObject;
		JSONArray jsonArray = new JSONArray();
		try {
			// JSONObject.put with a null value removes the key. A record with a null field is
			// therefore saved without that field, and the next getLocalAppInfoList then returns an
			// empty list.
			for (LocalDisplayAppDO localDisplayAppDO : localDisplayAppList) {
				JSONObject appItem = new JSONObject();
				appItem.put("appID", localDisplayAppDO.getAppID());
				appItem.put("startTimes", localDisplayAppDO.getAppStartTimes());
				appItem.put("beginTime", localDisplayAppDO.getBeginTime());
				appItem.put("showTimes", localDisplayAppDO.getShowTimes());
				appItem.put("showType", localDisplayAppDO.getShowType());
				jsonArray.put(appItem);
			}
			jsonObject = new JSONObject();
			jsonObject.put("array", jsonArray);
			Editor editor = preferences.edit();
			editor.putString(Constance.LOCAL_AD_INFO_KEY, jsonObject.toString());
			editor.apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 在界面上显示loading
	 */
	public static void showLoadingIndicatorInView(Context context, String title, String message) {
		//创建ProgressDialog对象  
		ProgressDialog loadingView = new ProgressDialog(context);
		loadingView.setTitle(title);
		//设置ProgressDialog 提示信息  
		loadingView.setMessage(message);
		//设置ProgressDialog 的进度条是否不明确  
		loadingView.setIndeterminate(true);  
		loadingView.show();
		// Only the latest dialog is kept, and dismissLoadingIndicatorFromView closes that one.
		PubShareService.getInstance().setPubLoadingView(loadingView);
	}
	
	/*
	 * 在界面上移除loading
	 */
	public static void dismissLoadingIndicatorFromView(Context context){
		// Does nothing if no dialog has been shown yet.
		if (PubShareService.getInstance().getPubLoadingView()!=null){
			ProgressDialog loadingView = PubShareService.getInstance().getPubLoadingView();
			loadingView.dismiss();
		}
	}
	
	/*
	 * 将date转换成format指定格式的字符串
	 */
	public static String getTextFromDateAndFormat(Date date, String format) {
		// Formats the date in the device's default time zone.
		return DateFormat.format(format, date).toString();
	}
	
	public static Date getDateFromTextAndFormat(String dateText, String format) throws ParseException {
		// Parses with the default locale and time zone. Text that does not match the pattern
		// throws ParseException.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.parse(dateText);
	}
	
	public static void saveServerTime(String dateText) throws ParseException {
		// Text that cannot be parsed throws here, so neither stored time changes and earlier
		// values remain.
		Date date = getDateFromTextAndFormat(dateText, Constance.DATE_FORMAT_STRING);
		// Taken after parsing and just before storing, so it marks the moment this server time was
		// recorded.
		Date local = new Date();
		if (date == null) {
			date = local;
		}
		PubShareService.getInstance().setServerTime(date);
		PubShareService.getInstance().setLocalTime(local);
	}
	
	/*
	 * 计算当前服务器预估时间
	 */
	public static String calculateCurrentServerTime() {
		Date currentDate = new Date();
		Date localTime = PubShareService.getInstance().getLocalTime();
		// Before saveServerTime (no answer from the server yet) the local time stands in, as it
		// does in saveServerTime for a server time that cannot be read.
		if (localTime == null) {
			return getTextFromDateAndFormat(currentDate, Constance.DATE_FORMAT_STRING);
		}
		// For example, server 10:00:00 saved at local 09:58:00, then read at local 09:59:30: 90 s
		// have elapsed, giving 10:01:30. Changing the device clock in between shifts the result.
		long timeInterval = currentDate.getTime() - localTime.getTime();
		Date serverTime = PubShareService.getInstance().getServerTime();
		long calcTime = serverTime.getTime() + timeInterval;
		return getTextFromDateAndFormat(new Date(calcTime), Constance.DATE_FORMAT_STRING);
	}
	
	/*
	 * 检测某个应用是否已经存在
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names are rejected before the package manager is asked.
		if (packageName == null || "".equals(packageName))
			return false;
		try{
			// GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data, so
			// such an app counts as existing here.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}catch(NameNotFoundException e){
			return false;
		}
	}
	
	/*
	 * 打开packagename上的应用
	 */
	public static void openApp(String packageName, Context content) {
		if (checkApkExist(content, packageName)==false) {
			return;
		}
		Intent appIntent;
		try {
			// A package the manager cannot find raises NameNotFoundException, which is caught and
			// printed below.
			PackageInfo pi = content.getPackageManager().getPackageInfo(packageName, 0);
			appIntent = new Intent(Intent.ACTION_MAIN, null);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// 设置包名
			appIntent.setPackage(pi.packageName);
			// 通过getPackageManager()的queryIntentActivities方法遍历
			List<ResolveInfo> resolveInfos = content.getPackageManager().queryIntentActivities(appIntent, 0);
			// The first launcher activity found is started. If the package has no launcher
			// activity, nothing happens.
			ResolveInfo ri = resolveInfos.isEmpty() ? null : resolveInfos.get(0);
			if (ri != null) {
				String packageNameTemp = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageNameTemp, className);
				intent.setComponent(cn);//通过这里打开要跳转的应用的第一个activity
				content.startActivity(intent);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 记录某个应用被展示,先查询此应用是否以被展示，如果没有，新增此应用，如果有，被展示次数加1
	 * 记录在本地
	 */
	public static void saveDisplayInfoWithAppIDAndAlertType(String appID, String alertType, Context context) {
		boolean foundItem = false;
		List<LocalDisplayAppDO> localDisplayAppList = getLocalAppInfoList(context);
		for (LocalDisplayAppDO localDisplayAppDO : localDisplayAppList) {
			// A record matches only when launch number, appID and show type are all equal, and the
			// loop does not stop at the first match. For example, during launch 3, showing app A
			// with type x twice leaves one record with showTimes "2", while the same app in launch
			// 4 gets a new record.
			if ((localDisplayAppDO.getAppStartTimes().equals(getStartTimes(context))) &&
					(localDisplayAppDO.getAppID().equals(appID)) && (localDisplayAppDO.getShowType().equals(alertType))) {
				//已经存在了
				foundItem = true;
				String showTimesString = localDisplayAppDO.getShowTimes();
				// Counts are stored as decimal text, so "4" becomes "5".
				int showtimes = Integer.parseInt(showTimesString);
				showtimes +=1;
				// This changes the object inside the list, so the save at the end writes the new
				// count.
				localDisplayAppDO.setShowTimes(String.valueOf(showtimes));
			}
		}
		if (!foundItem) {
			//没有找到
			LocalDisplayAppDO localDisplayAppDO = new LocalDisplayAppDO();
			localDisplayAppDO.setAppID(appID);
			localDisplayAppDO.setAppStartTimes(getStartTimes(context));
			localDisplayAppDO.setShowTimes("1");
			// The estimated server time, or the local time before the server has answered.
			localDisplayAppDO.setBeginTime(calculateCurrentServerTime());
			localDisplayAppDO.setShowType(alertType);
			localDisplayAppList.add(localDisplayAppDO);
		}
		saveLocalAppInfoList(localDisplayAppList, context);
	}
	
	/*
	 * return deviceType information
	 */
	public static String getDeviceType() {
		// A fixed device-type code, sent as deviceType in every request URL.
		return "2";
	}
	
	/*
	 * 根据url地址下载图片
	 */
	public static Bitmap getHttpBitmap(String url){
        URL myFileUrl = null;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, so a response that is not an
            // image also yields null.
            bitmap = BitmapFactory.decodeStream(is);     
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }   
        return bitmap;
    }
}
