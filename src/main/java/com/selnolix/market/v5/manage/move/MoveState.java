package com.selnolix.market.v5.manage.move;

/**
 * 移动位置状态
 *
 */
public enum MoveState
{
	/**
	 * Set while waiting for the move callback.
	 */
	MOVE_STATE,//正在移动的状态
	NORMAL_STATE//非移动状态
}
