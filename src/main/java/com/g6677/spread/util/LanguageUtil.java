/*
 * Supplies the interface strings in Japanese and English and chooses a table from the device
 * language. The tables are built here but cached in PubShareService, so each one is created once
 * per process. A lookup falls back to the key itself when the chosen table has no entry for it.
 */
package com.g6677.spread.util;

import com.g6677.spread.service.PubShareService;

import java.util.HashMap;

public class LanguageUtil {
	/**
	 * Both maps hold the same ten keys. A key added to only one of them shows up as the raw key
	 * text in the other language.
	 */
	public static HashMap<String, String> createJapaneseMap() {
		HashMap<String, String> jaMap = new HashMap<String, String>();
		jaMap.put("ok", "はい");
		jaMap.put("cancel", "キャンセル");
		jaMap.put("wait", "しばらくお待ち下さい...");
		jaMap.put("loading", "読み込み中");
		jaMap.put("updateToVersion", "バージョン更新:");
		jaMap.put("Error", "エラー");
		jaMap.put("connection_error", "アプリ情報を読み込みに失敗しました!");
		jaMap.put("back", "戻る");
		jaMap.put("free", "無料");
		jaMap.put("more_app", "もっとアプリ");
		return jaMap;
	}
	
	public static HashMap<String, String> createEnglishMap() {
		HashMap<String, String> enMap = new HashMap<String, String>();
		enMap.put("ok", "OK");
		enMap.put("cancel", "Cancel");
		enMap.put("wait", "Please wait...");
		enMap.put("loading", "Loading");
		enMap.put("updateToVersion", "Update to version: ");
		enMap.put("Error", "Error");
		enMap.put("connection_error", "Get app list error!");
		enMap.put("back", "Back");
		enMap.put("free", "FREE");
		enMap.put("more_app", "More Apps");
		return enMap;
	}
	
	public static String getStringByKey(String key) {
		String value = null;
		String language = SpreadUtil.getSystemLanguage();
		// Only the language code "ja" selects Japanese. Every other language, for example "zh" or
		// "fr", gets English.
		if (language.equals("ja")) {
			value = getJapaneseStringByKey(key);
		}
		else {
			value = getEnglishStringByKey(key);
		}
		return value;
	}
	
	public static String getJapaneseStringByKey(String key) {
		HashMap<String, String> jaMap = PubShareService.getInstance().getJaLanguageMap();
		String value = jaMap.get(key);
		// For example, "free" gives 無料, while a key that is not in the map, such as "retry", comes
		// back as "retry".
		if (value!=null) {
			return value;
		}
		else {
			return key;
		}
	}
	
	public static String getEnglishStringByKey(String key) {
		HashMap<String, String> enMap = PubShareService.getInstance().getEnLanguageMap();
		String value = enMap.get(key);
		if (value!=null) {
			return value;
		}
		else {
			return key;
		}
	}
}
