/*
 * Host callbacks that SpreadApi forwards alert and banner events to; each defaults to doing
 * nothing.
 */
package com.g6677.spread;

public abstract class SpreadApiDelegate {

	
	public void normalAlertIsPresented() {
		
	}
	
	public void normalAlertIsClicked() {
		
	}
	
	public void normalBannerIsPresented() {
		
	}
	
	public void normalBannerIsClicked() {
		
	}
}
