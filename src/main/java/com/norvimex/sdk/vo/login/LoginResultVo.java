/*
 * Carries the user id and name from a successful login to IUserListener.onLoginSuccess; both
 * values are fixed at construction.
 */
package com.norvimex.sdk.vo.login;

import java.io.Serializable;

/**
 * 登录成功后的用户数据
 */
public class LoginResultVo implements Serializable, Cloneable {

	private String UserID;

	private String UserName;

	public LoginResultVo(String userID, String userName) {
		UserID = userID;
		UserName = userName;
	}

	public String getUserId() {
		return UserID;
	}

	public String getUsername() {
		return UserName;
	}

}
