/*
 * Holds the SDK's shared state: the host Activity, the init settings and three result listeners.
 * It drives init, visitor login and logout. init must run first, because getActivity,
 * runOnMainThread and the database all use the Activity it stores, and the getters read the
 * settings it builds. Login shows a dialog and posts to the SDK server on a worker thread. It then
 * saves the user through DBManager and reports back on the main thread through the user listener.
 * Payment code reaches the pay listener through getPayListener.
 */
package com.norvimex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.norvimex.sdk.constant.EgmSDKConstant;
import com.norvimex.sdk.db.DBManager;
import com.norvimex.sdk.listener.IPayListener;
import com.norvimex.sdk.listener.ISDKListener;
import com.norvimex.sdk.listener.IUserListener;
import com.norvimex.sdk.service.third.manager.PayPalManager;
import com.norvimex.sdk.util.CommUtil;
import com.norvimex.sdk.util.EnvironmentUtil;
import com.norvimex.sdk.util.HttpUtil;
import com.norvimex.sdk.vo.common.InitDataVo;
import com.norvimex.sdk.vo.login.LoginResultVo;

import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化、登录、登出及结果监听
 */
public class EgmSDK {

    /**
     * 日志输出TAG
     */
    private static final String TAG = EgmSDK.class.getSimpleName();

    private Activity activity;
    /**
     * Built with the builder's defaults, so the getters return values even before init replaces
     * this object.
     */
    private InitDataVo initDataVo = InitDataVo.Builder.me().build();
    private ISDKListener sdkListener;
    private IUserListener userListener;
    private IPayListener payListener;

    private EgmSDK() {}

    /**
     * The enum holder creates the instance once, when the enum is first used, and the JVM's class
     * initialization keeps that creation to a single time across threads.
     */
    public static EgmSDK me() {
        return EgmSDKSingleton.INSTANCE.instance;
    }

    private enum EgmSDKSingleton {
        INSTANCE;

        private final EgmSDK instance;

        EgmSDKSingleton() {
            instance = new EgmSDK();
        }
    }

    /**
     * 初始化SDK：保存设置，从配置文件取得PayPal的ClientId，启动PayPal后台服务
     */
    public void init(Activity activity, String publicKey, String privateKey, int gameId, String googlePublicKey,
                     boolean enableToast, boolean dev, boolean autoShowLoginDiaLog, int locale, boolean official) {
        // Settings are stored before the PayPal check, so they stay in place even when init then
        // reports a failure.
        this.activity = activity;
        this.initDataVo = InitDataVo.Builder.me()
                .publicKey(publicKey)
                .privateKey(privateKey)
                .gameId(gameId)
                .googlePublicKey(googlePublicKey)
                .enableToast(enableToast)
                .dev(dev)
                .autoShowLoginDiaLog(autoShowLoginDiaLog)
                .locale(locale)
                .official(official)
                .build();

        String clientId = "";
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data leaves clientId empty, which the check below turns into failure
            // 10001. null2String also trims, so a value made only of spaces counts as missing too.
            if (info.metaData != null) {
                clientId = CommUtil.null2String(info.metaData.getString(EgmSDKConstant.MANIFESTS_PARAM_PAY_PAL_CLIENT_ID_FIELD_NAME));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "读取配置文件时出错", e);
        }
        // sdkListener is called directly here and below, so setSDKListener has to be called before
        // init.
        if (clientId.equals("")) {
            Log.w(TAG, "未能从配置文件中取得PayPal的ClientId");
            sdkListener.onSDKInitFail(10001, "未能从配置文件中取得PayPal的ClientId");
            return;
        }
        // The client id is published in a static field before the PayPal service starts, and only
        // after the empty check has passed.
        EgmSDKConstant.MANIFESTS_PARAM_PAY_PAL_CLIENT_ID_VALUE = clientId;
        PayPalManager.me().startPayPalService(activity);
        sdkListener.onSDKInitSuccess();
    }

    public void setSDKListener(ISDKListener listener) {
        this.sdkListener = listener;
    }

    public void setUserListener(IUserListener listener) {
        this.userListener = listener;
    }

    public void setPayListener(IPayListener listener) {
        this.payListener = listener;
    }

    public IPayListener getPayListener() {
        return payListener;
    }

    /**
     * Needs the Activity stored by init; worker threads use it to hand listener calls to the UI
     * thread.
     */
    public void runOnMainThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * 显示登录方式的选择
     */
    public void showLoginChoose() {
        // The dialog cannot be cancelled, so the user has to pick one of the two buttons. The
        // negative button only reports onUserCancel and sends no request.
        new AlertDialog.Builder(activity)
                .setTitle("请选择登录方式")
                .setCancelable(false)
                .setPositiveButton("游客登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        visitorLogin();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userListener.onUserCancel();
                    }
                })
                .show();
    }

    /**
     * 在SDK服务器进行游客登录，成功后保存用户
     */
    private void visitorLogin() {
        // The body carries the visitor login command and the game id; the url is the current
        // environment's domain plus the login path.
        final JsonObject params = new JsonObject();
        params.addProperty("LoginCommand",
                EgmSDKConstant.LoginCommand.DataMap.get(EgmSDKConstant.LoginCommand.VISITOR_LOGIN_VALUE));
        params.addProperty("GameID", getGameId());
        final String url = EnvironmentUtil.getDomain(isDev(), getLocale()) + EgmSDKConstant.UserRequestURLs.LOGIN_REQUEST_URL;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 10002 when the server answers with flag false; network or JSON errors
                // switch it to 10003.
                int code = 10002;
                String msg;
                try {
                    // HttpUtil.post blocks until the answer is read, which is why the request runs
                    // on this new thread rather than the caller's.
                    JSONObject result = HttpUtil.post(url, params.toString());
                    if (result.getBoolean("flag")) {
                        JSONObject data = result.getJSONObject("data");
                        final LoginResultVo vo = new LoginResultVo(data.getString("UserID"), data.getString("UserName"));
                        // Saved before the listener runs, so the listener can already read the
                        // access token through DBManager. saveUser also replaces any earlier user.
                        DBManager.me().saveUser(vo.getUserId(), vo.getUsername(), data.getString("AccessToken"));
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onLoginSuccess(vo);
                            }
                        });
                        // Returning here skips the failure report below.
                        return;
                    }
                    // optString yields an empty string when the answer has no msg.
                    msg = result.optString("msg");
                } catch (SocketException | JSONException e) {
                    Log.e(TAG, "与SDK服务器进行登录时出错", e);
                    code = 10003;
                    msg = "与SDK服务器进行登录时出错";
                }
                // Copied into finals because the anonymous Runnable can only capture effectively
                // final locals.
                final int failCode = code;
                final String failMsg = msg;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        userListener.onLoginFail(failCode, failMsg);
                    }
                });
            }
        }).start();
    }

    /**
     * 登出：删除保存的用户
     */
    public void logout() {
        // The saved user is removed before the listener is told, so the listener already sees no
        // access token.
        DBManager.me().deleteUser();
        userListener.onLogoutResult();
    }

    /**
     * 只处理PayPal支付的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (requestCode == EgmSDKConstant.JumpCode.PAY_PAL_RESULT_TAG) {
            PayPalManager.me().onActivityResult(requestCode, resultCode, data);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isDev() {
        return initDataVo.isDev();
    }

    public int getLocale() {
        return initDataVo.getLocale();
    }

    public int getGameId() {
        return initDataVo.getGameID();
    }

    public boolean getOfficial() {
        return initDataVo.isOfficial();
    }
}
