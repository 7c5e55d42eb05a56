/*
 * Bridges the plugin's IAP interface to the ZenGamePlatform SDK for login, payment and exit, and
 * reports outcomes through IAPWrapper.onPayResult with code 0 for success and 1 otherwise. State
 * is static: the constructor stores the Activity and itself in mContext and m365you, so the most
 * recently built instance reports results and holds the ids that getUserId and getPayInfoId
 * return. configDeveloperInfo sets up the platform on the main thread. payForProduct queues a
 * check and then a payment, and userLogin records the user id that getUserId uses.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zengame.pay.ZenBuyInfo;
import com.zengame.platform.ZenGamePlatform;
import com.zengame.platform.common.RequestListener;
import com.zengame.platform.exception.ZenException;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAP365you implements InterfaceIAP{
	
	private static final String LOG_TAG = "IAP365you";
	private static Activity mContext = null;
	private static boolean bDebug = false;
	private static IAP365you m365you = null;
	/**
	 * Static and overwritten by each payForProduct call; both queued runnables read it when they
	 * run, not when they are queued.
	 */
	private static Hashtable<String, String> curProductInfo = null;
	private String userInfoId = null;
	/**
	 * Cleared when a payment starts and set to its serial only on success, so null means no
	 * confirmed payment.
	 */
	public String payInfoId = null;

	public IAP365you(Context context)
	{
		try {
			// If context is not an Activity the cast throws, the exception is swallowed and
			// neither static field changes.
			mContext = (Activity)context;
			m365you = this;
		} 
		catch (Exception e) 
		{
		}
	}
	
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// cpInfo is only logged; nothing from it reaches the platform.
		LogD("initDeveloperInfo invoked " + cpInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					ZenGamePlatform platform = ZenGamePlatform.getInstance();
					// The platform gets its handler and Activity before init is called.
					platform.setHandler(platform.new ZenHandler());
					platform.setContext(mContext);// 设置游戏主Activity Context
					// Both init callbacks are empty, so the game gets no result from
					// initialization.
					platform.init(new RequestListener(){
						@Override
						public void onComplete(String returnJson) {
						}

						@Override
						public void onError(ZenException e) 
						{
						}
					});
				} catch (Exception e) {
					LogE("Developer info is wrong!", e);
				}
			}
		});
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		curProductInfo = info;
		LogD("payForProduct invoked " + info);
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The two runnables check network and curProductInfo separately. This one reports
				// code 1 with netWorkErr or payInfoErr, and the next starts the payment only when
				// both checks pass.
				if (false == networkReachable())
				{
					payResult(1, "netWorkErr");
				}
				else if (curProductInfo == null)
				{
					payResult(1, "payInfoErr");
				}
			}
		});
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (networkReachable() && curProductInfo != null)
				{
					addPayment(curProductInfo);
				}
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "3.1.2";
	}
	
	public void userLogin() {
		LogD("User begin login");
		userInfoId = null;
		try {
			ZenGamePlatform.getInstance().login(mContext,false, new RequestListener(){
			@Override
			public void onComplete(String uin) {
				LogD("login uin = " + uin);
				try {
					JSONObject jsonObj = new JSONObject(uin);
					String ret = jsonObj.getString("ret");
					jsonObj.getString("time");
					jsonObj.getString("key");
					String id = jsonObj.getString("userId");

					// ret must parse as a number. Only 1 counts as a login; anything else is
					// reported as code 1 with payFail.
					int resultType = Integer.parseInt(ret);
					if (resultType == 1)
					{
						userInfoId = id;
						ZenGamePlatform.getInstance().showFloatingView(mContext);
						// Login success goes out through the same pay-result channel, with code 0
						// and message loginSuccess.
						payResult(0, "loginSuccess");
					}
					else
					{
						payResult(1,"payFail");
					}
				}
				catch (JSONException e)
				{
					// A malformed reply is only printed and no result is reported, so the caller
					// hears nothing.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ZenException e) {
				payResult(1,"payFail");
			}
		});
		} catch (Exception e) {
			payResult(1,"payFail");
		}
	}
	
	private boolean networkReachable() {
		boolean bRet = false;
		try {
			// Returns false when there is no active network, when it is unavailable, or when the
			// lookup throws, for example with mContext null.
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			LogE("Fail to check network status", e);
		}
		LogD("NetWork reachable : " + bRet);
		return bRet;
	}

	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(m365you, ret, msg);
	}

	/**
	 * 添加一个支付
	 */
	
	private static void addPayment(Hashtable<String, String> productInfo) 
	{
		String serverId = productInfo.get("365YServerId");
		String amount = productInfo.get("365YAmount");//int
		String userName = productInfo.get("365YUserName");

		// For example, serverId s1 and userName bob give s1-bob; a missing key becomes the text
		// null.
		String productDesc = serverId + "-" + userName;
		m365you.payInfoId = null;
		// The order serial is the prefix, the current time in milliseconds and a trailing #, so
		// 12345 ms gives you36512345#. Calls in the same millisecond get the same serial.
		String serial = "you365"+Long.toString(System.currentTimeMillis())+"#";
		// Product id, name and price are fixed; only the count varies, taken from 365YAmount.
		int productId =1;
		String productName="点券";
		double price =0.1;
		
		ZenBuyInfo buyInfo = new ZenBuyInfo();
		buyInfo.setSerial(serial);//游戏订单号
		buyInfo.setProductId(productId);//商品id
		buyInfo.setProductName(productName);//支付商品名称
		buyInfo.setProductPrice(price);//支付商品价格
		buyInfo.setProductOrginalPrice(price);//支付商品原价
		// Integer.parseInt throws NumberFormatException if 365YAmount is missing or not a whole
		// number, and nothing here catches it.
		buyInfo.setCount(Integer.parseInt(amount));//支付数量
		buyInfo.setPayDescription(productDesc);//支付的描述内容 
		
		ZenGamePlatform.getInstance().pay(mContext, buyInfo, new RequestListener(){
			@Override
			public void onComplete(String payInfo) {
				// The listener can read serial because it is effectively final.
				m365you.payInfoId = serial;
				payResult(0, "paySuccess");
			}

			@Override
			public void onError(ZenException e) {
				payResult(1, "payFail");
			}
		});
		
	}
	
	@Override
	public String getPluginVersion() {
		return "0.2.0";
	}
	
	public String getUserId(){
		// Before a successful login userInfoId is null, which gives you365null#.
		return "you365" + m365you.userInfoId+"#";
	}
	
	public String getPayInfoId(){
		return m365you.payInfoId;
	}
	
	public void exitGame(){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("信息提示").setMessage("您确定要退出游戏吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exit();
								// Exit is reported as code 1 with message exitGame before the
								// Activity finishes.
								payResult(1, "exitGame");
								mContext.finish();
							}
						})
						.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
				dialog.show();		
			}
		});
	}
	
	public void exit(){
	}
	
}
