/*
 * Callbacks for visitor login success or failure, cancelling the login chooser, and logout.
 */
package com.norvimex.sdk.listener;

import com.norvimex.sdk.vo.login.LoginResultVo;

/**
 * 用户登录、登出结果的监听
 */
public interface IUserListener {
    void onLoginSuccess(LoginResultVo loginResultVo);

    void onLoginFail(int code, String msg);

    void onUserCancel();

    void onLogoutResult();
}
