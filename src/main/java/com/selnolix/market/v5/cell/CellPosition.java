/*
 * Mutable holder for one cell's pixel rectangle and the grid span it came from.
 */
package com.selnolix.market.v5.cell;

public class CellPosition {
	public int cell_x = 0;
	public int cell_y = 0;
	public int cell_width = 0;
	public int cell_height = 0;

	public CellConfig.Info info = null;

	public int cell_position = 0;
}
