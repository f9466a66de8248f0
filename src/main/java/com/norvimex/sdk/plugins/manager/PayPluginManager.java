/*
 * Sends payment requests to the SDK server. A request object is turned into JSON, given the game
 * id and the saved access token, and posted on a worker thread. The answer goes to the caller's
 * callback on the main thread. A network failure is instead reported to the pay listener as
 * failure 20004, so a request ends either in the callback or in that failure.
 */
package com.norvimex.sdk.plugins.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvimex.sdk.EgmSDK;
import com.norvimex.sdk.db.DBManager;
import com.norvimex.sdk.handle.PayHandle;
import com.norvimex.sdk.plugins.callback.AbstractCallBack;
import com.norvimex.sdk.util.EnvironmentUtil;
import com.norvimex.sdk.util.HttpUtil;
import com.norvimex.sdk.vo.pay.ConfirmOrderVo;
import com.norvimex.sdk.vo.pay.PayParamsVo;

import java.net.SocketException;

import org.json.JSONObject;

/**
 * 向SDK服务器发送支付相关的请求
 */
public class PayPluginManager {

    private static final String TAG = PayPluginManager.class.getSimpleName();

    private PayPluginManager() {}

    public static PayPluginManager me() {
        return PayPluginManagerSingleton.INSTANCE.instance;
    }

    private enum PayPluginManagerSingleton {
        INSTANCE;

        private final PayPluginManager instance;

        PayPluginManagerSingleton() {
            instance = new PayPluginManager();
        }
    }

    /**
     * 下单
     */
    public void payment(PayParamsVo vo, AbstractCallBack callBack, String url) throws SocketException {
        // Both entry points share request; only the object and the path differ.
        request(vo, callBack, url);
    }

    /**
     * 确认订单
     */
    public void confirmOrder(ConfirmOrderVo vo, AbstractCallBack callBack, String url) throws SocketException {
        request(vo, callBack, url);
    }

    /**
     * 带上游戏编号和当前用户的AccessToken，在后台线程发送至当前环境的域名，
     * 应答在主线程交给回调处理；请求失败时在主线程按20004通知支付失败
     */
    private void request(Object vo, final AbstractCallBack callBack, String url) {
        // Gson uses the field names as keys, so a PayParamsVo yields keys such as OrderNo and
        // ProductId beside the two added here.
        JsonObject params = new Gson().toJsonTree(vo).getAsJsonObject();
        params.addProperty("GameID", EgmSDK.me().getGameId());
        // Read on the calling thread before the worker starts; an empty string is sent when no
        // user is saved.
        params.addProperty("AccessToken", DBManager.me().getAccessToken());
        String domain = EnvironmentUtil.getDomain(EgmSDK.me().isDev(), EgmSDK.me().getLocale());
        final String requestUrl = domain + url;
        final String json = params.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject result = HttpUtil.post(requestUrl, json);
                    EgmSDK.me().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.doBusiness(result);
                        }
                    });
                } catch (SocketException e) {
                    Log.e(TAG, "与SDK服务器通信时出错", e);
                    EgmSDK.me().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            PayHandle.onFail(20004);
                        }
                    });
                }
            }
        }).start();
    }
}
