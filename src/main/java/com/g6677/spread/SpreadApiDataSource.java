/*
 * Lets a host decide when alerts are ready and which normal alert SpreadApi shows.
 */
package com.g6677.spread;

import com.g6677.spread.data.NormalAlertDO;

public abstract class SpreadApiDataSource {
	
	public boolean isReadyToShowAlert() {
		return true;
	}
	
	/**
	 * @return 需要展现的normal alert do 
	 */
	public NormalAlertDO getNormalAlertDO() {
		return null;
	};
}
