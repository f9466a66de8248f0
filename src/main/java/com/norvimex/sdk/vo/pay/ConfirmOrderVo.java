/*
 * Request body for confirming an order; Gson turns the field names OrderID and PayCommand into the
 * JSON keys.
 */
package com.norvimex.sdk.vo.pay;

import java.io.Serializable;

/**
 * 确认订单的参数，PayCommand取自EgmSDKConstant.PayCommand
 */
public class ConfirmOrderVo implements Serializable, Cloneable{

	private String OrderID;

	private int PayCommand;

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public void setPayCommand(int payCommand) {
		PayCommand = payCommand;
	}

}
