/*
 * Forwards a game's analytics calls to the TalkingData game SDK. The constructor initializes the
 * SDK, and startSession and stopSession map to its resume and pause hooks. Account, charge, item
 * and mission methods unpack JSON arguments keyed Param1, Param2 and so on, then call the matching
 * SDK class. The account setters all act on the TDGAAccount in myAcc, which only setUserAccount
 * assigns, so it has to be called first; until then each setter throws on null and the exception
 * is only logged. Several interface methods do nothing beyond a debug log.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTalkingData implements InterfaceAnalytics {
	
	protected static String TAG = "AnalyticsTalkingData";
	/**
	 * Static, so setDebugMode on any instance turns LogD output on or off for every instance.
	 */
	private static boolean isDebug = false;
	private Context mContext = null;
	/**
	 * Set only by setUserAccount and null until then.
	 */
	private TDGAAccount myAcc ;
	
	public AnalyticsTalkingData(Context context) {
		mContext = context;
		// Runs on every construction, with the stored context, a fixed app ID and a fixed channel
		// string.
		TalkingDataGA.init(mContext, "YOUR_TALKINGDATA_APP_ID",
				"365you1");
	}
	
	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		// Writes to both the Android log and standard error, whatever the debug flag says.
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	@Override
	public void startSession(String appKey) {
		LogD("startSession invoked!");
		// appKey is ignored and the session follows the activity lifecycle, so mContext must be an
		// Activity or this cast throws ClassCastException.
		TalkingDataGA.onResume((Activity) mContext);
	}

	@Override
	public void stopSession() {
		LogD("stopSession invoked!");
		// Reports a pause for the same Activity that startSession resumed, with the same cast
		// requirement.
		TalkingDataGA.onPause((Activity) mContext);
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		LogD("setSessionContinueMillis invoked!");
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
		LogD("setCaptureUncaughtException invoked!");
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		isDebug = isDebugMode;
	}

	@Override
	public void logError(String errorId, String message) {
		LogD("logError invoked!");
	}

	@Override
	public void logEvent(String eventId) {
		LogD("logEvent(eventId) invoked!");
	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		LogD("logEvent(eventId, paramMap) invoked!");
	}

	@Override
	public void logTimedEventBegin(String eventId) {
		LogD("logTimedEventBegin invoked!");
	}

	@Override
	public void logTimedEventEnd(String eventId) {
		LogD("logTimedEventEnd invoked!");
	}

	@Override
	public String getSDKVersion() {
		return "1.1.9";
	}
	
	protected void logTimedEventBeginWithParams(JSONObject eventInfo) {
        LogD("logTimedEventBegin invoked!");
        try {
            // Param1 is required: getString throws if it is missing, and the catch below handles
            // it.
            eventInfo.getString("Param1");
            if (eventInfo.has("Param2")) {
                JSONObject eventParams = eventInfo.getJSONObject("Param2");
    
                Iterator<String> iter = eventParams.keys();
                Hashtable<String, String> paramMap = new Hashtable<String, String>();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String val = eventParams.getString(key);
                    paramMap.put(key, val);
                }
    
            }
        } catch (Exception e) {
            LogE("Exception in logTimedEventBegin", e);
        }
    }
	
    protected void setReportLocation(boolean enabled) {
        LogD("setReportLocation invoked!");
    }
    
    protected void setAge(int age) {
        LogD("setAge invoked!");
        try {
            // Throws NullPointerException if setUserAccount has not run yet; the catch only logs
            // it.
            myAcc.setAge(age);
        } catch (Exception e) {
            LogE("Exception in setAge", e);
        }
    }
    
    protected void setUserAccount(String account) {
        LogD("setUserAccount invoked!");
        try {
        	// Replaces the account object that every later setter works on.
        	myAcc = TDGAAccount.setAccount(account);
        } catch (Exception e) {
            LogE("Exception in setUserAccount", e);
        }
    }
    
    public void setAccountType(int type)
    {
        try {
            myAcc.setAccountType(TDGAAccount.AccountType.REGISTERED);
        } catch (Exception e) {
            LogE("Exception in setAccountType", e);
        }
    }
    
    public void setAccountName(String nm)
    {
        try {
            myAcc.setAccountName(nm);
        } catch (Exception e) {
            LogE("Exception in setAccountName", e);
        }
    }
    
    public void setLevel(JSONObject levelInfo)
    {
        try
        {
            // Expects a number under Param1, so {"Param1": 12} sets level 12. A missing or
            // non-numeric value throws JSONException and nothing is sent.
            int lev = levelInfo.getInt("Param1");
            myAcc.setLevel(lev);
        }
        catch (Exception e)
        {
            LogE("Exception in setLevel", e);
        }
    }

    public void setGameServer(String serverNm)
    {
        try
        {
            myAcc.setGameServer(serverNm);
        }
        catch (Exception e)
        {
            LogE("Exception in setGameServer", e);
        }
    }

	@Override
	public String getPluginVersion() {
		return "0.2.0";
	}

	public void onChargeRequest(JSONObject itemInfo)
	{
		
		try {
			// Fields are positional: Param1 order id, Param2 product id, Param3 real-currency
			// amount, Param4 currency type, Param5 virtual-currency amount, Param6 payment type.
			// If any one is missing, the JSONException stops the request before the SDK is called
			// and only a stack trace is printed.
			String orderId = itemInfo.getString("Param1");
			String iapId = itemInfo.getString("Param2");
			double currencyAmount = itemInfo.getDouble("Param3");
			String currencyType = itemInfo.getString("Param4");
			double virtualCurrencyAmount = itemInfo.getDouble("Param5");
			String paymentType= itemInfo.getString("Param6");
			TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void onChargeSuccess(String orderId)
	{
		// Takes the order id that onChargeRequest sent as Param1.
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}
	public void TDGAItemonPurchase(JSONObject itemInfo)
	{
		try {
			// Param1 is the item name, Param2 the count and Param3 the price in virtual currency,
			// so {"Param1":"potion","Param2":3,"Param3":10} reports three potions at 10.
			String item = itemInfo.getString("Param1");
			int itemNumber = itemInfo.getInt("Param2");
			double priceInVirtualCurrency = itemInfo.getDouble("Param3");
			TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void TDGAItemonUse(JSONObject itemInfo)
	{
		try {
			// Same layout as TDGAItemonPurchase, minus the price.
			String item = itemInfo.getString("Param1");
			int itemNumber = itemInfo.getInt("Param2");
			TDGAItem.onUse(item, itemNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void TDGAMissiononBegin(String missionId)
	{
		TDGAMission.onBegin(missionId);
	}
	public void TDGAMissiononCompleted(String missionId)
	{
		TDGAMission.onCompleted(missionId);
	}
	public void TDGAMissiononFailed(String missionId, String cause)
	{
		TDGAMission.onFailed(missionId, cause);
	}
	
	public void TalkingDataGAonEvent(String eventId, Map<String, Object> eventData)
	{
		// Unlike logEvent, this reaches the SDK, passing the map through as given.
		TalkingDataGA.onEvent(eventId, eventData); 
	}
}
