/*
 * Static relays from payment code to the game's pay listener, which must have been set through
 * EgmSDK.setPayListener.
 */
package com.norvimex.sdk.handle;

import com.norvimex.sdk.EgmSDK;

/**
 * 把支付结果交给游戏设置的支付监听
 */
public class PayHandle {

    public static void onSuccess() {
        EgmSDK.me().getPayListener().onPaidSuccess();
    }

    public static void onFail(int code) {
        // The message appends the code, for example 40005.
        EgmSDK.me().getPayListener().onPaidFail(code, "支付失败，错误代码：" + code);
    }

    public static void onUserCanceled() {
        EgmSDK.me().getPayListener().onUserCanceled();
    }
}
