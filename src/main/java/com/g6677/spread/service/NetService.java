/*
 * Builds request URLs for the promotion server from app and device details, and runs each HTTP GET
 * on a background AsyncTask that reports back to a delegate. getCommonRequestStringComponent
 * chooses the main or backup base address from the flag shared in PubShareService and appends the
 * common query fields. appendUrlWithParams adds extra pairs, and getMoreRequestUrl combines the
 * two with action=startMore. sendHttpRequest stores the timeout and starts a task, which connects,
 * reads the body and then calls the delegate on the UI thread. The delegate has to be set before a
 * task finishes, because the callbacks use it without a null check.
 */
package com.g6677.spread.service;

import android.content.Context;
import android.os.AsyncTask;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.util.SpreadUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class NetService {
	

	private NetServiceDelegate delegate;
	/**
	 * The task started by the latest sendHttpRequest call. cancel acts only on this task, and each
	 * new send replaces it.
	 */
	private SpreadHttpRequest request;
	/**
	 * Connect timeout in milliseconds, read by the task when it opens its connection.
	 */
	private int timeoutInterval;
	
	public NetServiceDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(NetServiceDelegate delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Appends appId, appVersion, deviceMAC, deviceID, deviceType, language and country in that
	 * order, with no URL encoding. No separator is written before appId, so the character that
	 * starts the query has to come from the base address constant.
	 */
	public static String getCommonRequestStringComponent(Context ctx) {
		StringBuilder commonRequestPara = new StringBuilder();
		String appID = SpreadUtil.getAppID(ctx);
		String version = SpreadUtil.getAppVersion(ctx);
		String macAddress = SpreadUtil.getWifiMac(ctx);
		String deviceID = SpreadUtil.getDeviceID(ctx);
		String deviceType = SpreadUtil.getDeviceType();
		String systemLanguage = SpreadUtil.getSystemLanguage();
		String systemCountry = SpreadUtil.getSystemCountry();
		commonRequestPara.append("appId=").append(appID);
		commonRequestPara.append("&appVersion=").append(version);
		commonRequestPara.append("&deviceMAC=").append(macAddress);
		commonRequestPara.append("&deviceID=").append(deviceID);
		commonRequestPara.append("&deviceType=").append(deviceType);
		commonRequestPara.append("&language=").append(systemLanguage);
		commonRequestPara.append("&country=").append(systemCountry);
		
		String url = null;
		// The flag is held by the PubShareService singleton, so setting it changes every URL built
		// afterwards.
		if (PubShareService.getInstance().isShouldUseBackupUrl()) {
			url = Constance.SPREAD_SERVER_BACKUP_ADDRESS + commonRequestPara.toString();
		}
		else {
			url = Constance.SPREAD_SERVER_ADDRESS + commonRequestPara.toString();
		}
		return url;
	}
	
	/**
	 * Each pair is added as &key=value in HashMap iteration order, which is not fixed. An empty
	 * map returns url unchanged, and a null value is written as the text null.
	 */
	public static String appendUrlWithParams(String url, HashMap<String, String> params) {
		StringBuffer stringBuffer = new StringBuffer(url);
		Set<String> paramKeys = params.keySet();
		for (String string : paramKeys) {
			stringBuffer.append("&").append(string);
			stringBuffer.append("=").append(params.get(string));
		}
		return stringBuffer.toString();
	}
	
	/*
	 *
	 *生成获取更多应用界面所展示应用的请求地址
	 *
	 */
	
	public static String getMoreRequestUrl(Context ctx) {
		String requestString = getCommonRequestStringComponent(ctx);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "startMore");
		// For example, the result ends with ...&country=<country>&action=startMore.
		requestString = NetService.appendUrlWithParams(requestString, params);
		return requestString;
	}
	
	/*
	 * 发送http请求，url为请求字段，超时时间为timeInterval单位为毫秒
	 * 请求结果通过delegate返回
	 * 
	 */
	public void sendHttpRequest(String url, int timeInterval) {
		// Stored before the task starts, so sendRequest uses the timeout passed to this call.
		timeoutInterval = timeInterval;
		// A new task is created for each call because an AsyncTask instance can only be executed
		// once.
		request = new SpreadHttpRequest();
		request.execute(url);
	}
	
	/*
	 * 取消网络请求
	 */
	public void cancel() {
		// Passing true also interrupts a running request, and isCancelled becomes true, which
		// readStream checks on every line.
		request.cancel(true);
	}
	
	
	class SpreadHttpRequest extends AsyncTask<String, Integer, Boolean> {
		private String responseString;
		
		/**
		 * Reads the body line by line and replaces each line ending with a carriage return. For
		 * example, a body of "a\nb" comes back as "a\rb\r".
		 */
		private String readStream(InputStream is) throws IOException {    
	        BufferedReader reader = null;    
		        reader = new BufferedReader(new InputStreamReader(is));    
		        StringBuffer buffer = new StringBuffer();    
		        String line  = null;    
		        while ((line=reader.readLine()) != null) {
		        	if (isCancelled()) { // 取消
		        		// Throwing here sends a cancel through the same failure path as a network
		        		// error in sendRequest.
		        		throw new IOException();
		        	}
		            buffer.append(line).append('\r');    
		        }    	        
		        reader.close();    
		        return buffer.toString();    
	    }
		
		/**
		 * Returns true only when the status is 200 and the whole body has been read into
		 * responseString. Any IOException, including one raised for a non-200 status or for a
		 * cancel during reading, makes it return false.
		 */
		private boolean sendRequest(String url) {
			HttpURLConnection connection = null;
			try {
				URL requestUrl = new URL(url);
				connection = (HttpURLConnection) requestUrl.openConnection();
				connection.setConnectTimeout(timeoutInterval);
				connection.connect();
				int code = connection.getResponseCode();
				if (code != 200) { // 请求错误
					// Codes such as 204 or 404 are treated as failures, the same as an I/O error.
					throw new IOException();
				}
				InputStream is = connection.getInputStream();
                responseString = readStream(is);
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			finally {
				if (connection != null) {
					// Runs on both the success and the failure path, so the connection is always
					// released.
					connection.disconnect();
				}
			}
			
			return true;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			if (params.length>0) {
				// With no URL argument the task reports failure.
				return this.sendRequest(params[0]);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the delegate only gets the fixed text below. The cause is only printed to
			// the log in sendRequest.
			if (result) {
				if (responseString!=null) {
					delegate.didReceiveResponse(responseString, NetService.this);
				}
			}
			else { //获取回调失败
				if (isCancelled()) {
					delegate.didCancelUrlConnection(NetService.this);
				}
				else {
					delegate.didFailToReceiveResponse("Failed to get response.", NetService.this);
				}
			}
		}

		// A cancelled task gets this call instead of onPostExecute.
		@Override
		protected void onCancelled(Boolean result) {
			// This call and the cancelled branch of onPostExecute invoke the same delegate method,
			// so the delegate sees one kind of call however the cancel arrives.
			delegate.didCancelUrlConnection(NetService.this);
		}
	}
}
