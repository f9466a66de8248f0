/*
 * Wraps the EgmSDK for the game. It starts the SDK, registers SDK, user and pay listeners, and
 * turns each SDK event into a JSON string with opcode and code for one SDKListener. Shared state
 * (isInit, isLogin and the cached user) lets init(), login() and exit() answer from memory or fall
 * back to the SDK. onCreate must run before the other calls, because it stores the activity and
 * registers the listeners.
 */
package com.game.hy;

import android.app.Activity;
import android.content.Intent;

import com.norvimex.sdk.EgmSDK;
import com.norvimex.sdk.constant.EgmSDKConstant;
import com.norvimex.sdk.listener.IPayListener;
import com.norvimex.sdk.listener.ISDKListener;
import com.norvimex.sdk.listener.IUserListener;
import com.norvimex.sdk.service.PayService;
import com.norvimex.sdk.vo.login.LoginResultVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 接口操作類
 */
public class SDKHelper {
    /**
     * Result of the last successful login; null before any login and after logout. login() uses it
     * as a cache.
     */
    private LoginResultVo user;
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static SDKHelper mInstance;
    /**
     * Opcodes tell which operation a callback reports; they are placed in both the "opcode" field
     * and the first callback argument.
     */
    public static final int InitCode = 1;
    public static final int LoginCode = 2;
    public static final int LogoutCode = 3;
    public static final int PayCode = 4;
    /**
     * Result codes for the "code" field. Failed and InitCode are both 1 but belong to different
     * fields.
     */
    public static final int Success = 0;
    public static final int Failed = 1;
    public static final int Cancel = 2;
    /**
     * The default no-op listener keeps mListener non-null before setListener; setListener ignores
     * null to keep it that way.
     */
    private SDKListener mListener = new SDKListener() {
        @Override
        public void onCallback(int opcode, int code, String result) {
        }
    };
    private Activity mActivity;
    /**
     * Set by the SDK init result, and also by any login success.
     */
    private boolean isInit;
    /**
     * True after a login success, false after a failure, cancel or logout; it gates the exit
     * dialog.
     */
    private boolean isLogin;

    public static SDKHelper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKHelper();
        }
        return mInstance;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        registerListener();
        // The init outcome is reported to the ISDKListener registered on the line above, which is
        // why registration comes first.
        EgmSDK.me().init(mActivity, "YOUR_APP_ID", "YOUR_APP_KEY", 22, "test", false, false, false, EgmSDKConstant.Locale.TRADITIONAL_CHINESE, false);
    }

    public void setListener(SDKListener listener) {
        if (listener != null)
            mListener = listener;
    }

    /**
     * Answers only when already initialized, for example with {"opcode":1,"code":0}. Otherwise
     * nothing is sent now, and JS gets the result later from onSDKInitSuccess or onSDKInitFail.
     */
    public void init() {
        if (isInit) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("opcode", InitCode);
                jsonObject.put("code", Success);
                mListener.onCallback(InitCode, Success, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void login() {
        // With a cached user it replies at once with uid and username, and the user id is sent as
        // a string: 42 becomes "42". Without one it opens the SDK's login chooser, and the result
        // arrives through IUserListener.
        EgmSDK.me().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("opcode", LoginCode);
                        jsonObject.put("code", Success);
                        jsonObject.put("uid", String.valueOf(user.getUserId()));
                        jsonObject.put("username", user.getUsername());
                        isLogin = true;
                        mListener.onCallback(LoginCode, Success, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    EgmSDK.me().showLoginChoose();
                }
            }
        });
    }

    /**
     * The dialog is shown only after a login. Otherwise nothing happens, because MainActivity has
     * already consumed the back press.
     */
    public void exit() {
        if (isLogin) {
            ExitDialog.getInstance(mActivity).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EgmSDK.me().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Missing keys become "" through optString, so {"orderNo":"A1","productId":"p"} gives extra
     * "". Malformed JSON throws and is caught, so no purchase starts and no callback is sent.
     */
    public void pay(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String orderNo = json.optString("orderNo", "");
            String productId = json.optString("productId", "");
            String extra = json.optString("extra", "");
            PayService.me().googlePay(orderNo, productId, extra, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives an opcode constant, a result code, and the same pair again inside the JSON string.
     */
    public interface SDKListener {
        void onCallback(int opcode, int code, String result);
    }

    private void registerListener() {
        EgmSDK.me().setSDKListener(new ISDKListener() {
            @Override
            public void onSDKInitFail(int code, String msg) {
                // A failure clears isInit, so a later init() sends nothing, and the SDK's message
                // is passed on as "msg".
                isInit = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", InitCode);
                    jsonObject.put("code", Failed);
                    jsonObject.put("msg", msg);
                    mListener.onCallback(InitCode, Failed, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSDKInitSuccess() {
                isInit = true;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", InitCode);
                    jsonObject.put("code", Success);
                    mListener.onCallback(InitCode, Success, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        EgmSDK.me().setUserListener(new IUserListener() {
            @Override
            public void onLoginSuccess(LoginResultVo loginResultVo) {
                // A login success marks the SDK as initialized, so a later init() answers success
                // even without an init callback.
                if (!isInit) {
                    isInit = true;
                }
                // Cached so that the next login() answers without showing the chooser again.
                user = loginResultVo;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", LoginCode);
                    jsonObject.put("code", Success);
                    jsonObject.put("uid", String.valueOf(loginResultVo.getUserId()));
                    jsonObject.put("username", loginResultVo.getUsername());
                    isLogin = true;
                    mListener.onCallback(LoginCode, Success, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFail(int code, String msg) {
                System.out.println("YSYU-->onLoginFail");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", LoginCode);
                    jsonObject.put("code", Failed);
                    jsonObject.put("msg", msg);
                    isLogin = false;
                    mListener.onCallback(LoginCode, Failed, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserCancel() {
                // A cancelled login is reported with code Failed and no "msg", unlike a pay
                // cancel, which uses Cancel.
                System.out.println("YSYU-->onLoginFail");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", LoginCode);
                    jsonObject.put("code", Failed);
                    isLogin = false;
                    mListener.onCallback(LoginCode, Failed, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLogoutResult() {
                System.out.println("YSYU-->onLogoutResult");
                // Clearing the cached user makes the next login() open the chooser again.
                user = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", LogoutCode);
                    jsonObject.put("code", Success);
                    isLogin = false;
                    mListener.onCallback(LogoutCode, Success, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each pay result carries opcode 4; cancel uses code 2 (Cancel) rather than Failed.
        EgmSDK.me().setPayListener(new IPayListener() {
            @Override
            public void onPaidSuccess() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", PayCode);
                    jsonObject.put("code", Success);
                    mListener.onCallback(PayCode, Success, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPaidFail(int code, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", PayCode);
                    jsonObject.put("code", Failed);
                    jsonObject.put("msg", msg);
                    mListener.onCallback(PayCode, Failed, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserCanceled() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("opcode", PayCode);
                    jsonObject.put("code", Cancel);
                    mListener.onCallback(PayCode, Cancel, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Consume results produce no callback to the listener.
            @Override
            public void onConsumeSuccess() {

            }

            @Override
            public void onConsumeFail() {

            }
        });
    }
}
