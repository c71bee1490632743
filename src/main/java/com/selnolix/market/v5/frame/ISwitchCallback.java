/*
 * Paging contract SwitchEvent uses: ask whether a previous or next page exists, then move to it.
 */
package com.selnolix.market.v5.frame;

public interface ISwitchCallback 
{
	public boolean isNextPage();
	
	public boolean isPrevPage();
	
	public void nextPage();
	
	public void prevPage();
}
