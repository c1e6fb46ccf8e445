/*
 * Maps an integer type code to a fixed app package name, with NULL_APP (type -1, empty package)
 * serving as the fallback.
 */
package com.g6677.game.friend;

public enum FriendGameEnum {
	NULL_APP(-1, ""),
	WASH_PET(0, "com.degoo.android.washpet"),
	PET_VET(1, "com.g6677.android.lpetvet"),
	ICE_CREAM(2, "com.degoo.android.icecreammaker");

	private int type;
	private String packageName;
	
	private FriendGameEnum(int type, String packageName) {
		this.type = type;
		this.packageName = packageName;
	}

	public int getType() {
		return type;
	}

	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * Scans values() in declaration order and returns the first entry whose type matches. For
	 * example, type 1 returns the entry built with 1. A type of 5 matches nothing and falls
	 * through to NULL_APP, and -1 matches NULL_APP directly.
	 */
	public static FriendGameEnum getEnumByType(int type) {
		for (FriendGameEnum game : FriendGameEnum.values()) {
			if (type == game.getType()) {
				return game;
			}
		}
		return FriendGameEnum.NULL_APP;
	}
}
