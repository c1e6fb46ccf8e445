package com.g6677.spread.observer;

import java.util.Observable;

/**
 * The shared observable that waiting alert observers listen on.
 */
public class ShareObserverable extends Observable {
	public void setHasChanged() {
		setChanged();
	}
}
