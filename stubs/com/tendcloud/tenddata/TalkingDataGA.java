// Stand-in for the TalkingData game analytics service, which can't be had here: each call is
// recorded as one log line (tag "TalkingDataGA") with its arguments; nothing is sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class TalkingDataGA {

	static void record(String call, Object... args) {
		Log.i("TalkingDataGA", call + Arrays.toString(args));
	}

	public static void init(Context context, String appId, String channelId) {
		record("init", context, appId, channelId);
	}

	public static void onResume(Activity activity) {
		record("onResume", activity);
	}

	public static void onPause(Activity activity) {
		record("onPause", activity);
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		record("onEvent", eventId, eventData);
	}
}
