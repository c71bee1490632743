package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK: it sends nothing and records each call, as
 * "onResume:Main", "onPause:Main" or the event id, and the latest map of each event id, so that a
 * host can read them.
 */
public class MobclickAgent {
	public static final List<String> calls = new ArrayList<String>();
	public static final Map<String, Map<String, String>> events = new HashMap<String, Map<String, String>>();

	public static synchronized void onResume(Context context) {
		calls.add("onResume:" + context.getClass().getSimpleName());
	}

	public static synchronized void onPause(Context context) {
		calls.add("onPause:" + context.getClass().getSimpleName());
	}

	public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
		calls.add(eventId);
		events.put(eventId, new HashMap<String, String>(map));
	}
}
