/*
 * Callbacks the game implements to receive payment and consume results.
 */
package com.norvimex.sdk.listener;

/**
 * 支付结果的监听
 */
public interface IPayListener {
    void onPaidSuccess();

    void onPaidFail(int code, String msg);

    void onUserCanceled();

    void onConsumeSuccess();

    void onConsumeFail();
}
