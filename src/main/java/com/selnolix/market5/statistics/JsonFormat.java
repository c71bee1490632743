package com.selnolix.market5.statistics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The statistics JSON sent to the side service: the market version and client code, then one
 * array per table under the name of the request extra that asks for it. A null list is left out.
 */
public class JsonFormat {

	/**
	 * This returns null if building the JSON throws. JSONObject.put with a null value removes the
	 * key, so a null name or date is left out of its object.
	 */
	public static String genJsonString(List<AccessRecord> categorys,
			List<AccessRecord> apps, List<DownloadInfo> downloads) {
		try {
			JSONObject json = new JSONObject();
			json.put("market_version", StatisticsService.MARKET_VERSION);
			json.put("client_code", StatisticsService.CLIENT_CODE);
			if (categorys != null)
				json.put("label_browse_recoder_list", records(categorys));
			if (apps != null)
				json.put("app_browse_recoder_list", records(apps));
			// An empty list still gives an empty array; only a null list leaves the key out.
			if (downloads != null) {
				JSONArray array = new JSONArray();
				for (DownloadInfo info : downloads) {
					JSONObject o = new JSONObject();
					o.put("id", info.mID);
					o.put("name", info.mName);
					o.put("packagename", info.mPackageName);
					o.put("versionname", info.mVersionName);
					o.put("versioncode", info.mVersionCode);
					o.put("date", info.mDate);
					// Sent as 1 or 0, the same as in the parcel form.
					o.put("upgrade", info.bUpgrade ? 1 : 0);
					o.put("state", info.mState);
					o.put("ip", info.mIP);
					o.put("prev_versionname", info.mPrevVersionName);
					o.put("prev_versioncode", info.mPrevVersionCode);
					o.put("install_state", info.mInstallState);
					array.put(o);
				}
				json.put("download_state_list", array);
			}
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shared by the category and the app table; each record becomes {id, name, count}.
	 */
	private static JSONArray records(List<AccessRecord> list) throws Exception {
		JSONArray array = new JSONArray();
		for (AccessRecord record : list) {
			JSONObject o = new JSONObject();
			o.put("id", record.mID);
			o.put("name", record.mName);
			o.put("count", record.mCount);
			array.put(o);
		}
		return array;
	}
}
