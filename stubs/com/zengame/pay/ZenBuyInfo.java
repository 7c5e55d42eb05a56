// Stand-in for the ZenGame SDK's order (the sign-in and billing service can't be had here).
package com.zengame.pay;

public class ZenBuyInfo {
	private String serial;
	private int productId;
	private String productName;
	private double productPrice;
	private double productOrginalPrice;
	private int count;
	private String payDescription;

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductOrginalPrice(double productOrginalPrice) {
		this.productOrginalPrice = productOrginalPrice;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	@Override
	public String toString() {
		return "order " + serial + ": product " + productId + " " + productName + " at " + productPrice
				+ " (was " + productOrginalPrice + ") x " + count + ", " + payDescription;
	}
}
