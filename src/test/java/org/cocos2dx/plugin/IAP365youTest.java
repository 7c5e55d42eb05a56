/*
 * Checks IAP365you against ZenGamePlatform, which logs each call under tag ZenGamePlatform and
 * answers through a RequestListener. Every result the plug-in sends through IAPWrapper is
 * collected as a "ret msg" string. Tests swap the platform's static instance by reflection to make
 * pay succeed or login answer differently. After each test they reset it, together with the
 * zengame.user property that decides whether login succeeds. Work the plug-in posts to the main
 * looper runs only when runMainThread idles it.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zengame.pay.ZenBuyInfo;
import com.zengame.platform.ZenGamePlatform;
import com.zengame.platform.common.RequestListener;
import com.zengame.platform.exception.ZenException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAP365youTest {
	/**
	 * Filled by the listener set in setup. A result coming from any plug-in object other than this
	 * test's fails assertSame inside the listener.
	 */
	private final List<String> results = new ArrayList<String>();
	private Activity activity;
	private IAP365you plugin;

	@Before
	public void buildAsTheEngineDoes() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = (IAP365you) Class.forName("org.cocos2dx.plugin.IAP365you")
				.getConstructor(Context.class).newInstance(activity);
		// The listener is static, so each setup replaces the previous test's listener, and results
		// reach only this test's list.
		IAPWrapper.setOnPayResultListener((from, ret, msg) -> {
			assertSame(plugin, from);
			results.add(ret + " " + msg);
		});
	}

	@After
	public void restoreTheService() throws Exception {
		// Clearing the property keeps a successful login from leaking into the next test. With
		// instance set to null, getInstance builds a new platform on its next call.
		System.clearProperty("zengame.user");
		usePlatform(null);
	}

	/** Puts a platform of the test's own in place of the service's single instance. */
	private static void usePlatform(ZenGamePlatform platform) throws Exception {
		// Reflection reaches the private static field that getInstance returns whenever it is
		// non-null.
		Field instance = ZenGamePlatform.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, platform);
	}

	/** Puts in a platform whose login answers as the test says. */
	private static void useLogin(Consumer<RequestListener> answer) throws Exception {
		usePlatform(new ZenGamePlatform() {
			@Override
			public void login(Activity activity, boolean auto, RequestListener listener) {
				answer.accept(listener);
			}
		});
	}

	private static String serviceLog() {
		return ShadowLog.getLogsForTag("ZenGamePlatform").stream().map(item -> item.msg)
				.collect(Collectors.joining("\n"));
	}

	private static void runMainThread() {
		// Runs the tasks queued on the main looper. Until then posted work has not run, as
		// configSetsTheSdkUpOnTheMainThread checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A complete order: server id, amount and user name. payForProduct's work only happens once
	 * runMainThread idles the looper.
	 */
	private void pay() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("365YServerId", "s1");
		info.put("365YAmount", "5");
		info.put("365YUserName", "bob");
		plugin.payForProduct(info);
		runMainThread();
	}

	@Test
	public void configSetsTheSdkUpOnTheMainThread() {
		plugin.configDeveloperInfo(new Hashtable<String, String>());
		// Nothing is logged before the looper runs, so init must be posted rather than called
		// directly.
		assertEquals("", serviceLog());
		runMainThread();
		// init must see the Activity as context and a ZenHandler. Handler.toString puts the
		// handler's class name in parentheses after "Handler".
		assertTrue(serviceLog().startsWith("init with " + activity + ", handler Handler ("
				+ ZenGamePlatform.ZenHandler.class.getName() + ")"));
	}

	@Test
	public void payOrdersTheProductAndTheUnpaidServiceGivesPayFail() {
		pay();
		// Amount "5" must become the count x 5, for product 1 at 0.1. The description joins server
		// id and user name as s1-bob, and the serial is you365, digits, #. ZenGamePlatform.pay
		// always answers onError, which must give ret 1 payFail and leave no pay id.
		assertTrue(serviceLog(), serviceLog().matches("pay order you365\\d+#: product 1 点券 at 0.1 \\(was 0.1\\) x 5, s1-bob"));
		assertEquals(List.of("1 payFail"), results);
		assertNull(plugin.getPayInfoId());
	}

	@Test
	public void paidOrderGivesPaySuccessAndItsSerial() throws Exception {
		usePlatform(new ZenGamePlatform() {
			@Override
			public void pay(Activity activity, ZenBuyInfo info, RequestListener listener) {
				// onComplete with an empty JSON object must count as paid.
				listener.onComplete("{}");
			}
		});
		pay();
		assertEquals(List.of("0 paySuccess"), results);
		assertTrue(plugin.getPayInfoId().matches("you365\\d+#"));
	}

	@Test
	public void payWithoutANetworkGivesNetWorkErr() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the only result must be netWorkErr.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pay();
		assertEquals(List.of("1 netWorkErr"), results);
	}

	@Test
	public void payWithoutProductInfoGivesPayInfoErr() {
		// A null table must give payInfoErr rather than throw.
		plugin.payForProduct(null);
		runMainThread();
		assertEquals(List.of("1 payInfoErr"), results);
	}

	@Test
	public void loginSignsInAndShowsTheFloatingView() {
		// With the property set, login answers ret 1 with userId bob and a key. The result must
		// arrive without running the main looper.
		System.setProperty("zengame.user", "bob");
		plugin.userLogin();
		assertEquals(List.of("0 loginSuccess"), results);
		// The signed-in id is wrapped as you365 + id + #, so bob gives you365bob#.
		assertEquals("you365bob#", plugin.getUserId());
		assertTrue(serviceLog().endsWith("floating view shown on " + activity));
	}

	@Test
	public void refusedLoginGivesPayFailAndNoUser() {
		// Without the property, login answers ret 0 and an empty userId. That must give payFail,
		// and the user id stays null, so getUserId gives you365null#.
		plugin.userLogin();
		assertEquals(List.of("1 payFail"), results);
		assertEquals("you365null#", plugin.getUserId());
	}

	@Test
	public void loginReplyWithoutKeyReportsNothing() throws Exception {
		// A reply with ret 1 but no key must send no result and keep no user.
		useLogin(listener -> listener.onComplete("{\"ret\":\"1\",\"time\":\"1700000000\",\"userId\":\"bob\"}"));
		plugin.userLogin();
		assertEquals(List.of(), results);
		assertEquals("you365null#", plugin.getUserId());
	}

	@Test
	public void loginErrorOrThrowGivesPayFail() throws Exception {
		// Both an onError answer and an exception thrown by login itself must give payFail, one
		// each.
		useLogin(listener -> listener.onError(new ZenException("refused")));
		plugin.userLogin();
		useLogin(listener -> {
			throw new IllegalStateException("no service");
		});
		plugin.userLogin();
		assertEquals(List.of("1 payFail", "1 payFail"), results);
	}

	/**
	 * The dialog appears only after the looper runs. The second run lets whatever the clicked
	 * button posted take effect.
	 */
	private void answerExitDialog(int button) {
		plugin.exitGame();
		runMainThread();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		runMainThread();
	}

	@Test
	public void exitConfirmedReportsAndFinishes() {
		answerExitDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("1 exitGame"), results);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitCancelledDoesNothing() {
		// The neutral button cancels: there is no result and the Activity keeps running.
		answerExitDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(List.of(), results);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void versionsAndNoUserBeforeLogin() {
		assertEquals("3.1.2", plugin.getSDKVersion());
		assertEquals("0.2.0", plugin.getPluginVersion());
		assertEquals("you365null#", plugin.getUserId());
	}
}
