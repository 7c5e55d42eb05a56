/*
 * Keeps one static listener, set by the engine, and forwards each plug-in result to it. A later
 * setOnPayResultListener replaces the earlier listener, and results sent while none is set are
 * dropped.
 */
package org.cocos2dx.plugin;

/**
 * Hands every pay, login and exit result of a payment plug-in on to the game engine, through the
 * listener that the engine registers.
 */
public class IAPWrapper {

	public interface OnPayResultListener {
		public void onPayResult(InterfaceIAP plugin, int ret, String msg);
	}

	private static OnPayResultListener sListener = null;

	public static void setOnPayResultListener(OnPayResultListener listener) {
		sListener = listener;
	}

	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		if (sListener != null) {
			sListener.onPayResult(obj, ret, msg);
		}
	}
}
