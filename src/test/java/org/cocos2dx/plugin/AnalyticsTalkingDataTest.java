/*
 * Checks AnalyticsTalkingData through two sets of log lines, both read back with Robolectric's
 * ShadowLog. The first is what it sends to the com.tendcloud.tenddata classes, which write each
 * call under tag TalkingDataGA. The second is its own lines under tag AnalyticsTalkingData. Each
 * test gets a fresh Activity and a fresh plug-in. JSON arguments name their fields Param1, Param2
 * and so on in argument order.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTalkingDataTest {
	private Activity activity;
	private AnalyticsTalkingData plugin;

	@Before
	public void buildAsTheEngineDoes() throws Exception {
		// setup() takes the Activity through create, start and resume, so the plug-in is handed a
		// running Activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built by class name through a public Context constructor, as the engine does, so every
		// test fails if that constructor is missing.
		plugin = (AnalyticsTalkingData) Class.forName("org.cocos2dx.plugin.AnalyticsTalkingData")
				.getConstructor(Context.class).newInstance(activity);
	}

	/** What the analytics service was sent, one call a line. */
	private static String records() {
		// Joins the messages in the order they were logged. ShadowLog is emptied between tests, so
		// this holds only calls since setup, starting with the init that construction makes.
		return ShadowLog.getLogsForTag("TalkingDataGA").stream().map(item -> item.msg)
				.collect(Collectors.joining("\n"));
	}

	/**
	 * Filters by android.util.Log level, such as Log.DEBUG or Log.ERROR, so debug lines and error
	 * lines are counted apart.
	 */
	private static List<String> pluginLog(int level) {
		return ShadowLog.getLogsForTag("AnalyticsTalkingData").stream()
				.filter(item -> item.type == level).map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * Eight calls that the tests expect to touch only the plug-in's own log. In debug mode each
	 * gives one DEBUG line, hence the 8 in debugModeWritesTheLogOnlyCalls.
	 */
	private void callLogOnlyMethods() {
		plugin.setSessionContinueMillis(1000);
		plugin.setCaptureUncaughtException(true);
		plugin.logError("e1", "boom");
		plugin.logEvent("ev");
		plugin.logEvent("ev", new Hashtable<String, String>());
		plugin.logTimedEventBegin("ev");
		plugin.logTimedEventEnd("ev");
		plugin.setReportLocation(true);
	}

	@Test
	public void createInitialisesTheSdkWithTheChannel() {
		// Construction alone must make exactly one service call: init with the Activity as
		// context, then the app id and the channel. Each record is the call name followed by
		// Arrays.toString of its arguments.
		assertEquals("init[" + activity + ", YOUR_TALKINGDATA_APP_ID, 365you1]", records());
	}

	@Test
	public void sessionsReachResumeAndPauseWithTheActivity() {
		plugin.startSession("key");
		plugin.stopSession();
		// endsWith, not equals, because the init line from construction comes first.
		assertTrue(records().endsWith("onResume[" + activity + "]\nonPause[" + activity + "]"));
	}

	@Test
	public void debugModeWritesTheLogOnlyCalls() {
		plugin.setDebugMode(true);
		callLogOnlyMethods();
		assertEquals(8, pluginLog(Log.DEBUG).size());
	}

	@Test
	public void withoutDebugModeTheLogOnlyCallsAreSilent() {
		plugin.setDebugMode(false);
		callLogOnlyMethods();
		// Without debug mode the plug-in must write nothing at any level, not just no DEBUG lines.
		assertTrue(ShadowLog.getLogsForTag("AnalyticsTalkingData").isEmpty());
	}

	@Test
	public void versions() {
		assertEquals("1.1.9", plugin.getSDKVersion());
		assertEquals("0.2.0", plugin.getPluginVersion());
	}

	@Test
	public void timedEventWithParamsNeedsParam1() throws Exception {
		// Param2 is a nested object. The full call must log no error. Dropping Param1 must give
		// exactly one ERROR line, which names logTimedEventBegin rather than the WithParams
		// method.
		plugin.logTimedEventBeginWithParams(new JSONObject("{\"Param1\":\"ev\",\"Param2\":{\"k\":\"v\"}}"));
		assertTrue(pluginLog(Log.ERROR).isEmpty());
		plugin.logTimedEventBeginWithParams(new JSONObject("{\"Param2\":{\"k\":\"v\"}}"));
		assertEquals(List.of("Exception in logTimedEventBegin"), pluginLog(Log.ERROR));
	}

	@Test
	public void accountSettersReachTheAccount() throws Exception {
		plugin.setUserAccount("bob");
		plugin.setAge(20);
		plugin.setAccountType(1);
		plugin.setAccountName("Bob");
		plugin.setLevel(new JSONObject("{\"Param1\":7}"));
		plugin.setGameServer("s1");
		// The id given to setUserAccount appears in every later line, and accountType 1 must
		// arrive as AccountType.REGISTERED.
		assertTrue(records().endsWith("TDGAAccount.setAccount[bob]\nTDGAAccount[bob].setAge[20]\n"
				+ "TDGAAccount[bob].setAccountType[REGISTERED]\nTDGAAccount[bob].setAccountName[Bob]\n"
				+ "TDGAAccount[bob].setLevel[7]\nTDGAAccount[bob].setGameServer[s1]"));
	}

	@Test
	public void accountSettersBeforeTheAccountOrWithABadLevelLogAndSetNothing() throws Exception {
		// Setters called before setUserAccount must each log one error and reach no account. After
		// it, a Param1 that is not a number must still fail setLevel, so the records end at
		// setAccount.
		plugin.setAge(20);
		plugin.setAccountType(1);
		plugin.setAccountName("Bob");
		plugin.setLevel(new JSONObject("{\"Param1\":7}"));
		plugin.setGameServer("s1");
		plugin.setUserAccount("bob");
		plugin.setLevel(new JSONObject("{\"Param1\":\"high\"}"));
		assertEquals(List.of("Exception in setAge", "Exception in setAccountType", "Exception in setAccountName",
				"Exception in setLevel", "Exception in setGameServer", "Exception in setLevel"), pluginLog(Log.ERROR));
		assertTrue(records().endsWith("TDGAAccount.setAccount[bob]"));
	}

	@Test
	public void chargeRequestAndSuccessAreReported() throws Exception {
		plugin.onChargeRequest(new JSONObject("{\"Param1\":\"o1\",\"Param2\":\"gems\",\"Param3\":6,"
				+ "\"Param4\":\"CNY\",\"Param5\":60,\"Param6\":\"alipay\"}"));
		plugin.onChargeSuccess("o1");
		// Param3 and Param5 are the JSON ints 6 and 60 and must arrive as doubles, printed 6.0 and
		// 60.0. Param6 is passed last, as the payment type.
		assertTrue(records().endsWith("TDGAVirtualCurrency.onChargeRequest[o1, gems, 6.0, CNY, 60.0, alipay]\n"
				+ "TDGAVirtualCurrency.onChargeSuccess[o1]"));
	}

	@Test
	public void chargeRequestWithAMissingKeyReportsNothing() throws Exception {
		// The same request without Param6 must not reach onChargeRequest at all.
		plugin.onChargeRequest(new JSONObject("{\"Param1\":\"o1\",\"Param2\":\"gems\",\"Param3\":6,"
				+ "\"Param4\":\"CNY\",\"Param5\":60}"));
		assertFalse(records().contains("onChargeRequest"));
	}

	@Test
	public void itemPurchaseAndUseAreReported() throws Exception {
		plugin.TDGAItemonPurchase(new JSONObject("{\"Param1\":\"sword\",\"Param2\":2,\"Param3\":9.5}"));
		plugin.TDGAItemonUse(new JSONObject("{\"Param1\":\"sword\",\"Param2\":1}"));
		// The price Param3 stays a double (9.5), while the counts 2 and 1 stay ints.
		assertTrue(records().endsWith("TDGAItem.onPurchase[sword, 2, 9.5]\nTDGAItem.onUse[sword, 1]"));
	}

	@Test
	public void missionsAreReported() {
		plugin.TDGAMissiononBegin("m1");
		plugin.TDGAMissiononCompleted("m1");
		plugin.TDGAMissiononFailed("m2", "timeout");
		assertTrue(records().endsWith("TDGAMission.onBegin[m1]\nTDGAMission.onCompleted[m1]\n"
				+ "TDGAMission.onFailed[m2, timeout]"));
	}

	@Test
	public void customEventIsReported() {
		plugin.TalkingDataGAonEvent("boss", Map.<String, Object>of("hp", 3));
		// The map's entries must reach onEvent as given, printed by Map.toString as {hp=3}.
		assertTrue(records().endsWith("onEvent[boss, {hp=3}]"));
	}
}
