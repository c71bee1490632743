/*
 * Receives the score request's code and message, with 0 and empty text on success.
 */
package com.selnolix.market.v5.data.upload;

public interface IScoreCallback {
	public void data(int errorCode, String msg);
}
