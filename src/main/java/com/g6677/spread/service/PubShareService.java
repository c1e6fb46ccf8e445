/*
 * Keeps process-wide state in one lazily created instance. This covers the backup-server flag read
 * when URLs are built, the loading dialog shared by the show and dismiss helpers, and the server
 * and local times saved together for estimating server time. The language tables and the
 * observable are each built the first time they are requested.
 */
package com.g6677.spread.service;

import android.app.ProgressDialog;

import com.g6677.spread.observer.ShareObserverable;
import com.g6677.spread.util.LanguageUtil;

import java.util.Date;
import java.util.HashMap;

public class PubShareService {
	private ShareObserverable observerable;
	private static PubShareService INSTANCE;
	/**
	 * Set by SpreadUtil.showLoadingIndicatorInView and closed by dismissLoadingIndicatorFromView.
	 * Only the most recently shown dialog is kept.
	 */
	private ProgressDialog pubLoadingView;
	private boolean shouldUseBackupUrl;// 是否应该使用备用服务器地址
	private HashMap<String, String> enLanguageMap; // 英文语言配置表
	private HashMap<String, String> jaLanguageMap; // 日文语言配置表
	/**
	 * Written together with localTime by SpreadUtil.saveServerTime. The local time elapsed since
	 * then is added to this value to estimate the current server time.
	 */
	private Date serverTime; // 从服务器读取的时间
	private Date localTime; // 从本地机器读取的时间
	
	/*
	 * 获取ShareService实例，这是一个单例模式，整个应用内获取到的都是同一个实例
	 */
	private PubShareService() {
		
	}
	
	/**
	 * Synchronized so that two threads calling at the same moment cannot each create an instance.
	 */
	public static synchronized PubShareService getInstance() {
		if (INSTANCE==null) {
			INSTANCE = new PubShareService();
		}
		return INSTANCE;
	}
	
	/**
	 * The map is built on the first call and then reused. Callers receive the map itself, so any
	 * change they make affects later lookups.
	 */
	public HashMap<String, String> getEnLanguageMap() {
		if (enLanguageMap==null) {
			enLanguageMap = LanguageUtil.createEnglishMap();
		}
		return enLanguageMap;
	}
	
	public HashMap<String, String> getJaLanguageMap() {
		if (jaLanguageMap==null) {
			jaLanguageMap = LanguageUtil.createJapaneseMap();
		}
		return jaLanguageMap;
	}
	
	public ShareObserverable getObserverable() {
		if (observerable==null) {
			observerable = new ShareObserverable();
		}
		return observerable;
	}
	
	public boolean isShouldUseBackupUrl() {
		return shouldUseBackupUrl;
	}

	public void setShouldUseBackupUrl(boolean shouldUseBackupUrl) {
		this.shouldUseBackupUrl = shouldUseBackupUrl;
	}

	public Date getServerTime() {
		return serverTime;
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}

	public Date getLocalTime() {
		return localTime;
	}

	public void setLocalTime(Date localTime) {
		this.localTime = localTime;
	}

	public ProgressDialog getPubLoadingView() {
		return pubLoadingView;
	}

	public void setPubLoadingView(ProgressDialog pubLoadingView) {
		this.pubLoadingView = pubLoadingView;
	}
	
	
}
