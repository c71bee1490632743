package com.selnolix.market.v5.receiver;

/**
 * Receives the query text of a voice search while the market is running; register it through
 * SpeechCommand.setSpeechCommandSearch.
 */
public interface SpeechCommandSearch {
    void search(String content);
}
