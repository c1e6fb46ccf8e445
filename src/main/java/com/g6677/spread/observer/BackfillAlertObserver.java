/*
 * Reuses the normal alert's banner, dialog and click flow, but reads its record from the backfill
 * alert data and uses backfill analytics category names.
 */
package com.g6677.spread.observer;

import android.content.Context;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.data.NormalAlertDO;

public class BackfillAlertObserver extends NormalAlertObserver {

	public BackfillAlertObserver(Context context) {
		super(context);
	}

	@Override
	protected NormalAlertDO getAlertDO() {
		return SpreadApi.getInstance().getBackfillAlertDO();
	}
	
	@Override
	protected String getGACategoryName(int type) {
		String name = null;
		// Types 0, 1 and 2 map to show, confirm and cancel; any other type returns null.
		switch(type){
		case 0:
			name = "alert-backfill-show";
			break;
		case 1:
			name = "alert-backfill-confirm";
			break;
		case 2:
			name = "alert-backfill-cancel";
			break;
		}
		return name;
	}
}
