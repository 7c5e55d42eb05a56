// Stand-in for the TalkingData game analytics service's charge events: recorded as log lines only.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
			String currencyType, double virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.record("TDGAVirtualCurrency.onChargeRequest", orderId, iapId, currencyAmount,
				currencyType, virtualCurrencyAmount, paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("TDGAVirtualCurrency.onChargeSuccess", orderId);
	}
}
