// Stand-in for the ZenGame sign-in and billing service, which can't be had here. login signs in
// the account named by the system property "zengame.user" and refuses without it; pay logs the
// order and answers unpaid.
package com.zengame.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zengame.pay.ZenBuyInfo;
import com.zengame.platform.common.RequestListener;
import com.zengame.platform.exception.ZenException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenGamePlatform {
	private static final String TAG = "ZenGamePlatform";
	private static ZenGamePlatform instance;
	private Handler handler;
	private Context context;

	public class ZenHandler extends Handler {
		public ZenHandler() {
			super(Looper.getMainLooper());
		}
	}

	public static ZenGamePlatform getInstance() {
		if (instance == null) {
			instance = new ZenGamePlatform();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void init(RequestListener listener) {
		Log.i(TAG, "init with " + context + ", handler " + handler);
		listener.onComplete("{\"ret\":\"1\"}");
	}

	public void login(Activity activity, boolean auto, RequestListener listener) {
		String user = System.getProperty("zengame.user");
		try {
			JSONObject reply = new JSONObject();
			reply.put("ret", user == null ? "0" : "1");
			reply.put("time", System.currentTimeMillis() / 1000);
			reply.put("key", UUID.randomUUID().toString());
			reply.put("userId", user == null ? "" : user);
			Log.i(TAG, "login " + reply);
			listener.onComplete(reply.toString());
		} catch (JSONException e) {
			listener.onError(new ZenException(e.getMessage()));
		}
	}

	public void showFloatingView(Activity activity) {
		Log.i(TAG, "floating view shown on " + activity);
	}

	public void pay(Activity activity, ZenBuyInfo info, RequestListener listener) {
		Log.i(TAG, "pay " + info);
		listener.onError(new ZenException("unpaid: no billing service here"));
	}
}
