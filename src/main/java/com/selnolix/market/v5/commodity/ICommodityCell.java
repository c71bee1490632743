/*
 * Actions a commodity cell handles, from buying and downloading to progress and identification.
 */
package com.selnolix.market.v5.commodity;

public interface ICommodityCell 
{
	void start();
	void buy();
	void download();
	void resume();
	void pause();
	void delete();
	void run();
	void refreshProgress(float percent);
	String getID();
}
