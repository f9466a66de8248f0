/*
 * Turns the server's order-confirmation reply into a payment result: a true flag reports success
 * through PayHandle, and a false flag reports failure code 40002.
 */
package com.norvimex.sdk.plugins.callback;

import android.util.Log;

import com.norvimex.sdk.handle.PayHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalConfirmOrderCallBack extends AbstractCallBack {
    public final static String TAG = PayPalConfirmOrderCallBack.class.getSimpleName();

    @Override
    public void doBusiness(JSONObject result) {
        try {
            // A missing or non-boolean flag throws and is reported as a failed confirmation.
            if (result.getBoolean("flag")) {
                PayHandle.onSuccess();
            }else{
                PayHandle.onFail(40002);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "从JSON中取得数据时出错", ex);
            PayHandle.onFail(40002);
        }
    }
}
