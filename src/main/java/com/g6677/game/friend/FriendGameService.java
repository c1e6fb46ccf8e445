/*
 * Picks the first listed friend game that is not installed on the device and can open a market
 * details page for a game chosen by its type code. One shared instance holds the activity taken
 * from PubShareService's game handler on the first getInstance call. getNoInstalled drives both
 * isGamesHasAd and getGamesType. openGamesAdType turns a type code back into a package name and
 * launches an ACTION_VIEW intent from that activity.
 */
package com.g6677.game.friend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dralerix.diguo.template.PubShareService;
import com.tinypiece.android.common.app.FAppUtil;

public class FriendGameService {

	private Activity activity;
	private static FriendGameService friend;
	
	private FriendGameService(Activity activity) {
		this.activity = activity;
	}

	public static synchronized FriendGameService getInstance() {
		
		// The instance is created lazily on the first call. The cast requires the game handler to
		// be an Activity, and every later call reuses the activity captured that first time.
		if (friend == null) {
			friend = new FriendGameService((Activity) PubShareService.getInstance().getGameHandler());
		}
			
		return friend;
	}
	
	public FriendGameEnum getNoInstalled() {
		// Packages are checked in enum order with NULL_APP skipped, so the first missing package
		// wins. If every package is installed, the result is NULL_APP.
		for (FriendGameEnum game : FriendGameEnum.values()) {
			if (!game.equals(FriendGameEnum.NULL_APP) &&
					!FAppUtil.isPackageInstalled(activity, game.getPackageName())) {
				return game;
			}
		}
		return FriendGameEnum.NULL_APP;
		
	}
	
	public boolean isGamesHasAd() {		
		// True exactly when at least one listed package is missing.
		return !getNoInstalled().equals(FriendGameEnum.NULL_APP);
		
	}
	
	public int getGamesType() {		
		// Returns -1 when every package is installed, because -1 is NULL_APP's type.
		return getNoInstalled().getType();
		
	}
	
	/**
	 * type is a FriendGameEnum type, and unknown values do nothing. A failed store launch is logged,
	 * not rethrown.
	 */
	public void openGamesAdType(int type) {		
		FriendGameEnum game = FriendGameEnum.getEnumByType(type);
		if (!game.equals(FriendGameEnum.NULL_APP)) {
			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW); 
            Uri uri = Uri.parse("market://details?id=" + game.getPackageName()); 
            intent.setData(uri); // 设置要跳转的链接
            try {
            	activity.startActivity(intent);
            } catch (Exception e) {
            	Log.d("AD", e.getMessage());
            }			
		}
		
	}
	
}
