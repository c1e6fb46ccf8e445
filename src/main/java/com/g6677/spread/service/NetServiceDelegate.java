package com.g6677.spread.service;

/**
 * Receives the outcome of a NetService request on the UI thread.
 */
public interface NetServiceDelegate {
	void didReceiveResponse(String responseString, NetService ns);

	void didFailToReceiveResponse(String responseString, NetService ns);

	void didCancelUrlConnection(NetService ns);
}
