/*
 * Request body for placing an order. Gson uses the field names as JSON keys, so renaming a field
 * changes what the server receives.
 */
package com.norvimex.sdk.vo.pay;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 下单的参数
 */
public class PayParamsVo implements Serializable, Cloneable{

	private String OrderNo;

	private String NotifyURL;

	private String ExtraParams;

	/**
	 * Unset doubles and ints are sent as 0, while unset strings are left out, because Gson skips
	 * null fields by default.
	 */
	private double PayMoney;

	private double Price;

	private int ProductAmount;

	private String ProductName;

	private String ProductId;

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public void setNotifyURL(String notifyURL) {
		NotifyURL = notifyURL;
	}

	public void setExtraParams(String extraParams) {
		ExtraParams = extraParams;
	}

	public void setPayMoney(double payMoney) {
		PayMoney = payMoney;
	}

	public void setPrice(double price) {
		Price = price;
	}

	public void setProductAmount(int productAmount) {
		ProductAmount = productAmount;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	@Override
	public String toString() {
		// Gives the same JSON as the request body, without the GameID and AccessToken that
		// PayPluginManager adds.
		return new Gson().toJson(this);
	}

}
