/*
 * Mutable x and y pair that Framework's goto methods hand to a tab fragment as its position hint.
 */
package com.selnolix.market.v5.frame;

public class SwitchPosition
{
	public float x;
	public float y;
}
