/*
 * Callback telling a binder's caller that its service connection is ready.
 */
package com.selnolix.market.v5.service;

public interface IServiceConnect {

	public void hasConnect();
}
