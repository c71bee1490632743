/*
 * Callback contract for reporting that SD storage was mounted or removed.
 */
package com.selnolix.market.v5.receiver;

public interface SDEvent {
    void notifySDMounted();
    void notifySDRemoved();
}
