/*
 * Serializable value holder for one transfer ID, with a plain getter and setter.
 */
package com.norvimex.sdk.vo.pay;

import java.io.Serializable;

public class PayPalConfirmOrderVo implements Serializable, Cloneable{
	
	private String TransferID;

	public String getTransferID() {
		return TransferID;
	}

	public void setTransferID(String transferID) {
		TransferID = transferID;
	}

}
