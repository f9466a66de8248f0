/*
 * Callbacks reporting whether EgmSDK.init succeeded, with a code on failure.
 */
package com.norvimex.sdk.listener;

/**
 * SDK初始化结果的监听
 */
public interface ISDKListener {
    void onSDKInitSuccess();

    void onSDKInitFail(int code, String msg);
}
