// Stand-in for the TalkingData game analytics service's item events: recorded as log lines only.
package com.tendcloud.tenddata;

public class TDGAItem {

	public static void onPurchase(String item, int number, double priceInVirtualCurrency) {
		TalkingDataGA.record("TDGAItem.onPurchase", item, number, priceInVirtualCurrency);
	}

	public static void onUse(String item, int number) {
		TalkingDataGA.record("TDGAItem.onUse", item, number);
	}
}
