/*
 * Keeps one shared UserInfo and forwards network requests to it. Four wrappers pass fixed
 * arguments: 3310 for the plain variants and 3300 for the Market4 variants, each with or without a
 * file path. Each wrapper turns any failure into -1 instead of throwing. setPassport must run
 * before any request; otherwise the null passport makes the call throw, and the wrapper reports
 * -1. getErrorDescription separately maps portal error codes to localized strings.
 */
package com.selnolix.market.data;

import android.content.Context;

import com.selnolix.passport.service.UserInfo;
import com.selnolix.passport.service.xmlData;

public class Portal {

	/**
	 * Shared by every static method and null until setPassport runs; each request method reads it
	 * at call time, so a later setPassport redirects all further requests.
	 */
	private static UserInfo mPerson = null;

	public static void setPassport(UserInfo passport) {
		mPerson = passport;
	}

	public static UserInfo getPassport() {
		return mPerson;
	}

	/**
	 * Calls the stored UserInfo with fixed arguments 1 and 3310. Any exception, including the
	 * NullPointerException when no passport is set, is swallowed, and the initial -1 is returned.
	 */
	public static int SendNetRequest(String strAction, xmlData xmlSend) {

		int result = -1;
		try {
			result = mPerson.SendNetRequest(strAction, 1, 3310, xmlSend);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same as SendNetRequest but also hands filePath to SendNetRequestWithFile; failures likewise
	 * give -1.
	 */
	public static int SendNetRequestWithFile(String strAction,
			xmlData xmlSend, String filePath) {
		int result = -1;
		try {
			result = mPerson.SendNetRequestWithFile(strAction, 1, 3310, xmlSend,
					filePath);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Identical to SendNetRequest except that it passes 3300 instead of 3310.
	 */
	public static int SendNetRequest_Market4(String strAction,
			xmlData xmlSend) {

		int result = -1;
		try {
			result = mPerson.SendNetRequest(strAction, 1, 3300, xmlSend);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * File-upload counterpart of SendNetRequest_Market4, passing 3300 and filePath; any exception
	 * yields -1.
	 */
	public static int SendNetRequestWithFile_Market4(String strAction,
			xmlData xmlSend, String filePath) {
		int result = -1;
		try {
			result = mPerson.SendNetRequestWithFile(strAction, 1, 3300, xmlSend, filePath);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Maps a portal error code to a string resource. The covered codes are 200, 201, 210–218,
	 * 220–225, 230–232, 240 and 250–278. Any other code, for example 219 or 226, falls out of the
	 * switch and gives null.
	 */
	public static String getErrorDescription(Context context, int errorcode) {
		try {
			switch (errorcode) {
			case 200:
				return context.getString(R.string.portal_error_200);
			case 201:
				return context.getString(R.string.portal_error_201);
			case 210:
				return context.getString(R.string.portal_error_210);
			case 211:
				return context.getString(R.string.portal_error_211);
			case 212:
				return context.getString(R.string.portal_error_212);
			case 213:
				return context.getString(R.string.portal_error_213);
			case 214:
				return context.getString(R.string.portal_error_214);
			case 215:
				return context.getString(R.string.portal_error_215);
			case 216:
				return context.getString(R.string.portal_error_216);
			case 217:
				return context.getString(R.string.portal_error_217);
			case 218:
				return context.getString(R.string.portal_error_218);
			case 220:
				return context.getString(R.string.portal_error_220);
			case 221:
				return context.getString(R.string.portal_error_221);
			case 222:
				return context.getString(R.string.portal_error_222);
			case 223:
				return context.getString(R.string.portal_error_223);
			case 224:
				return context.getString(R.string.portal_error_224);
			case 225:
				return context.getString(R.string.portal_error_225);
			case 230:
				return context.getString(R.string.portal_error_230);
			case 231:
				return context.getString(R.string.portal_error_231);
			case 232:
				return context.getString(R.string.portal_error_232);
			case 240:
				return context.getString(R.string.portal_error_240);
			case 250:
				return context.getString(R.string.portal_error_250);
			case 251:
				return context.getString(R.string.portal_error_251);
			case 252:
				return context.getString(R.string.portal_error_252);
			case 253:
				return context.getString(R.string.portal_error_253);
			case 254:
				return context.getString(R.string.portal_error_254);
			case 255:
				return context.getString(R.string.portal_error_255);
			case 256:
				return context.getString(R.string.portal_error_256);
			case 257:
				return context.getString(R.string.portal_error_257);
			case 258:
				return context.getString(R.string.portal_error_258);
			case 259:
				return context.getString(R.string.portal_error_259);
			case 260:
				return context.getString(R.string.portal_error_260);
			case 261:
				return context.getString(R.string.portal_error_261);
			case 262:
				return context.getString(R.string.portal_error_262);
			case 263:
				return context.getString(R.string.portal_error_263);
			case 264:
				return context.getString(R.string.portal_error_264);
			case 265:
				return context.getString(R.string.portal_error_265);
			case 266:
				return context.getString(R.string.portal_error_266);
			case 267:
				return context.getString(R.string.portal_error_267);
			case 268:
				return context.getString(R.string.portal_error_268);
			case 269:
				return context.getString(R.string.portal_error_269);
			case 270:
				return context.getString(R.string.portal_error_270);
			case 271:
				return context.getString(R.string.portal_error_271);
			case 272:
				return context.getString(R.string.portal_error_272);
			case 273:
				return context.getString(R.string.portal_error_273);
			case 274:
				return context.getString(R.string.portal_error_274);
			case 275:
				return context.getString(R.string.portal_error_275);
			case 276:
				return context.getString(R.string.portal_error_276);
			case 277:
				return context.getString(R.string.portal_error_277);
			case 278:
				return context.getString(R.string.portal_error_278);
			}
		} catch (Exception e) {
		}
		// Reached for unlisted codes and when the lookup throws, for instance on a null context,
		// so callers must handle a null description.
		return null;
	}

}
