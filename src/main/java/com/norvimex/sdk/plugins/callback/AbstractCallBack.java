/*
 * Handler that payment requests call on the main thread with the server's JSON answer.
 */
package com.norvimex.sdk.plugins.callback;

import org.json.JSONObject;

/**
 * 处理SDK服务器应答的回调
 */
public abstract class AbstractCallBack {

    public abstract void doBusiness(JSONObject result);
}
