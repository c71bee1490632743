/*
 * Sends a user's rating for an app on a worker thread and reports the result to an optional
 * callback. It uses the same code scheme as the download counter: 0 with empty text, the server's
 * code with its description, or -1 on exceptions.
 */
package com.selnolix.market.v5.data.upload;

import android.content.Context;

import com.selnolix.market.data.Portal;
import com.selnolix.market.data.R;
import com.selnolix.passport.service.xmlData;

public class ScoreThread extends Thread {
	private IScoreCallback mCallback = null;
	private String 	mKey = null;
	private Context mContext = null;
	
	public ScoreThread(Context c, String aID, int rating, IScoreCallback cb) {
		this.mContext = c;
		this.mCallback = cb;
		this.mKey = buildKeyWord(aID, rating);
	}

	private String buildKeyWord(String aID, int rating) {
		String s = null;
		try {
			// For aID 42 and rating 5 this yields setappscore?appid=42&point=5, with the rating
			// sent as given.
			s = "setappscore?appid=" + aID + "&point=" + rating;
		} catch (Exception e) {
		}
		return s;
	}
	

	public void run() {
		super.run();
		
		if(this.mKey == null) {
			if(this.mCallback != null) this.mCallback.data(-1, this.mContext.getString(R.string.portal_error_program_exception));	
		} else {
			xmlData  stXmlData = new xmlData();
			try {
				int iRet = Portal.SendNetRequest(this.mKey, stXmlData);
				if(iRet == 0) {
					if(this.mCallback != null) this.mCallback.data(iRet, "");					
				} else {
					if(this.mCallback != null) this.mCallback.data(iRet, Portal.getErrorDescription(this.mContext, iRet));
				}
			} catch(Exception e) {
				if(this.mCallback != null) this.mCallback.data(-1, this.mContext.getString(R.string.portal_error_program_exception));
			}
		}
	}
}
