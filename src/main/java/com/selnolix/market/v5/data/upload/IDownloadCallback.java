/*
 * Receives a request's result code and message, where 0 means success and comes with an empty
 * message.
 */
package com.selnolix.market.v5.data.upload;

public interface IDownloadCallback {
	public void data(int errorCode, String msg);
}
