/*
 * Reports a loaded entry list for an id, or an error code with message.
 */
package com.selnolix.market.v5.data.entry;

import com.selnolix.market.data.ICacheCallback;

import java.util.List;

public interface IEntryCallback extends ICacheCallback{
	 void data(String entry_id,List<EntryRes> data);
	 void error(int errorcode,String exception);
}
