/*
 * Holds back an alert until the spread API reports it is ready to show one. showAlert first
 * removes this observer from the shared observable, so it is never registered twice. It then
 * either shows at once or registers again and waits. A later "Display" notification reaches
 * update, which retries with the stored context. Subclasses supply show.
 */
package com.g6677.spread.observer;

import android.content.Context;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.service.PubShareService;

import java.util.Observable;
import java.util.Observer;

public abstract class MyAlertObserver implements Observer{
	/**
	 * detect the context
	 */
	private Context mainContext;
	/**
	 * detect if it is a new one or not
	 */
	protected boolean isNewAlert;
	
	/**
	 * detect if it is for Amazon
	 */
	protected boolean isAmazon;
	
	public Context getMainContext() {
		return mainContext;
	}
	public void setMainContext(Context mainContext) {
		this.mainContext = mainContext;
	}
	public MyAlertObserver(Context context){
		this.mainContext = context;
	}
	
	public void showAlert(Context mainContext) {
		setMainContext(mainContext);
		PubShareService.getInstance().getObserverable().deleteObserver(this);
		if (SpreadApi.getInstance().isPreparedToShowAlert())
	        show(mainContext);
	    else
	        PubShareService.getInstance().getObserverable().addObserver(this);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only the "Display" message triggers a retry, and data must be non-null because equals is
		// called on it.
		if (data.equals("Display"))
	        showAlert(mainContext);
	}

	public abstract void show(Context mainContext);
	
	public boolean isNewAlert(){
		return isNewAlert;
	}
	public void setIsNewAlert(boolean isNewAlert){
		this.isNewAlert = isNewAlert;
	}
	
	public boolean isAmazon() {
		return isAmazon;
	}
	public void setAmazon(boolean isAmazon) {
		this.isAmazon = isAmazon;
	}

}
