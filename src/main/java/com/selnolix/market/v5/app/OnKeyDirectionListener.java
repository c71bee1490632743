/*
 * BasicCell calls one of these when a D-pad press leaves the grid edge.
 */
package com.selnolix.market.v5.app;

public abstract class OnKeyDirectionListener {
    public abstract void OnKeyUp();
    public abstract void OnKeyDown();
    public abstract void OnKeyLeft();
    public abstract void OnKeyRight();
}
