/*
 * Runs both plug-ins once, in the order a game would: analytics session, account, charge and
 * mission, then payment config, login, one order and a confirmed exit. Every log line and result
 * is printed to standard output. It asserts nothing, so it fails only if a call throws.
 * runMainThread follows each call that posts to the main looper, because that work would otherwise
 * never run.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the game engine's part, and no more: builds both plug-ins by class name with the game's
 * Activity, calls them, and prints each result that reaches IAPWrapper. Not part of the tests:
 * mvn -B -q test -Dtest=PluginHostExample [-Dzengame.user=NAME]
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

	private static Object build(String name, Activity activity) throws Exception {
		return Class.forName(name).getConstructor(Context.class).newInstance(activity);
	}

	private static void runMainThread() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		// Every Log line from the plug-ins and the services goes to standard output as it is
		// written.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AnalyticsTalkingData analytics = (AnalyticsTalkingData) build("org.cocos2dx.plugin.AnalyticsTalkingData", activity);
		IAP365you iap = (IAP365you) build("org.cocos2dx.plugin.IAP365you", activity);
		// Prints the class that sent each result, so payment results from IAP365you can be told
		// apart.
		IAPWrapper.setOnPayResultListener((plugin, ret, msg) ->
				System.out.println("result from " + plugin.getClass().getSimpleName() + ": " + ret + " " + msg));

		analytics.setDebugMode(true);
		analytics.startSession("appKey");
		analytics.setUserAccount("player1");
		analytics.setLevel(new JSONObject("{\"Param1\":3}"));
		analytics.onChargeRequest(new JSONObject("{\"Param1\":\"order1\",\"Param2\":\"gems\",\"Param3\":6,"
				+ "\"Param4\":\"CNY\",\"Param5\":60,\"Param6\":\"alipay\"}"));
		analytics.TDGAMissiononBegin("mission1");
		analytics.stopSession();

		iap.setDebugMode(true);
		iap.configDeveloperInfo(new Hashtable<String, String>());
		// config's setup is posted, so the looper runs before login needs it.
		runMainThread();
		iap.userLogin();
		Hashtable<String, String> order = new Hashtable<String, String>();
		order.put("365YServerId", "s1");
		order.put("365YAmount", "5");
		order.put("365YUserName", "player1");
		iap.payForProduct(order);
		runMainThread();
		iap.exitGame();
		runMainThread();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runMainThread();
		System.out.println("activity finishing: " + activity.isFinishing());
		// Without -Dzengame.user, login is refused and getUserId prints you365null#.
		System.out.println("getUserId: " + iap.getUserId() + ", getPayInfoId: " + iap.getPayInfoId());
	}
}
