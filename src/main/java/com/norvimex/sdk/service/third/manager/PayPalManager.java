/*
 * Runs the PayPal purchase flow against the SDK server and the PayPal payment library. doOrder
 * packs the order into a PayParamsVo and sends it through PayPluginManager with a
 * PayPalPaidCallBack. doPay checks the order number and amount, builds a PayPalPayment tagged with
 * a custom field, and starts PaymentActivity for a result. onActivityResult takes the PayPal
 * payment id from the confirmation and hands it to doConfirmOrder, which posts a ConfirmOrderVo
 * back to the server. The static payPalConfig, built once by the singleton, is shared by every
 * PaymentActivity launch and by the background service that startPayPalService and
 * stopPayPalService control.
 */
package com.norvimex.sdk.service.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvimex.sdk.EgmSDK;
import com.norvimex.sdk.constant.EgmSDKConstant;
import com.norvimex.sdk.db.DBManager;
import com.norvimex.sdk.handle.PayHandle;
import com.norvimex.sdk.plugins.callback.PayPalConfirmOrderCallBack;
import com.norvimex.sdk.plugins.callback.PayPalPaidCallBack;
import com.norvimex.sdk.plugins.manager.PayPluginManager;
import com.norvimex.sdk.util.CommUtil;
import com.norvimex.sdk.util.ToastUtil;
import com.norvimex.sdk.vo.pay.ConfirmOrderVo;
import com.norvimex.sdk.vo.pay.PayParamsVo;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.net.SocketException;
import java.util.Map;

import org.json.JSONException;

/**
 * 用于处理PayPal支付调用接口
 *
 */
public class PayPalManager {

    /**
     * 日志输出TAG
     */
    private static final String TAG = PayPalManager.class.getSimpleName();

    /**
     * PayPal Config 配置内容
     */
    private static PayPalConfiguration payPalConfig;

    /**
     * PayPalConfig Environment
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;

    /**
     * 单例对象
     */
    private PayPalManager() {
        // init runs only here, when the enum holder creates the single instance, so payPalConfig
        // is set before any instance method can read it.
        init();
    }

    /**
     * 初始化方法
     */
    private void init() {
        // This one configuration object, including the client id and credit-card acceptance, goes
        // to both the background service and each payment screen.
        payPalConfig = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(EgmSDKConstant.MANIFESTS_PARAM_PAY_PAL_CLIENT_ID_VALUE)
                .acceptCreditCards(true);
    }

    /**
     * 获取单例对象
     */
    public static PayPalManager me() {
        // The enum constant is created on first access under the JVM's class-initialisation rules,
        // so the instance and its configuration are built once even with concurrent callers.
        return PayPalManagerSingleton.INSTANCE.instance;
    }
    private enum PayPalManagerSingleton {
        INSTANCE;

        private final PayPalManager instance;

        PayPalManagerSingleton() {
            instance = new PayPalManager();
        }
    }

    /**
     * 进行支付操作
     * @param gameId 商品条码
     * @param orderNo 订单号
     * @param extraParams 扩展参数
     * @param notifyUrl 回调地址
     * @param price 商品价格
     * @param currency 币种
     * @param productName 商品名称
     */
    public void doOrder(String gameId, String orderNo, String extraParams, String notifyUrl, double price, String currency, String productName) {
        // 打印商品条码日志
        Log.i(TAG, String.format("第一步：进入下单流程，商品编号为：%s", gameId));

        // 判断gameId是否正常
        if(CommUtil.null2String(gameId).equals("")) {
            // A blank product code ends the order with only a toast; no PayHandle failure callback
            // is fired from this path.
            ToastUtil.showLong("下单失败，未能取得商品ID");
            return;
        }

        // 创建订单参数对象
        Log.i(TAG, "第二步：创建下单参数");
        PayParamsVo vo = new PayParamsVo();
        vo.setOrderNo(orderNo);             // 订单号
        vo.setNotifyURL(notifyUrl);         // 支付结果通知地址
        vo.setExtraParams(extraParams);     // 游戏扩展信息
        // The same price fills both the payment total and the unit price, and the quantity is
        // fixed at 1, so total equals unit price (for example 4.99 × 1 = 4.99).
        vo.setPayMoney(price);              // 订单金额
        vo.setPrice(price);                 // 订单金额
        vo.setProductAmount(1);             // 商品数量

        vo.setProductName(productName);     // 商品名称
        vo.setProductId(gameId);         // 商品条码

        // 发起请求
        try {

            Log.i(TAG, String.format("第三步：准备发送请求至SDK服务器，数据为：%s", vo.toString()));
            // The callback carries currency, product code and name forward for the payment step,
            // and the target is the fixed PayPal request URL constant.
            PayPluginManager.me().payment(vo,
                    new PayPalPaidCallBack(currency, gameId, productName),
                    EgmSDKConstant.PayRequestURLs.PAY_PAL_REQUEST_URL);
            Log.i(TAG, String.format("第四步：已发送请求至SDK服务器，数据为：%s", vo.toString()));

        } catch (SocketException e) {
            // A socket error is only logged here, so the caller gets no failure notification from
            // doOrder.
            Log.e(TAG, "与SDK服务器进行下单操作时出错", e);

        }

    }

    /**
     * 发起支付操作
     * @param activity
     * @param amount
     * @param currencyCode
     * @param description
     * @param orderNo
     */
    public void doPay(Activity activity, double amount, String currencyCode, String description, String orderNo) {

        // The order-number check runs before the amount check, so a call with neither fails with
        // 40003.
        if(CommUtil.null2String(orderNo).equals("")) {
            Log.w(TAG, "进行PayPal支付时，未存在订单号，无法支付！");
            PayHandle.onFail(40003);
            return;
        }

        // Zero or negative amounts are rejected before conversion to BigDecimal, for example 0.0
        // produces onFail(40004).
        if(CommUtil.null2Double(amount) <= 0) {
            Log.w(TAG, "进行PayPal支付时，订单金额小于或等于0，无法支付！");
            PayHandle.onFail(40004);
            return;
        }

        // 创建BigDecimal对象
        BigDecimal payAmount = BigDecimal.valueOf(amount);

        // 创建PayPalPayment对象
        PayPalPayment thingsToBuy = new PayPalPayment(payAmount, currencyCode, description, PayPalPayment.PAYMENT_INTENT_SALE);

        // 取得当前用户数据
        Map<String, String> mapUserVo = DBManager.me().findFirst();
        // The custom field is "orderNo|UserID|gameId" when a stored user exists, e.g.
        // "A100|77|1001", and just the order number otherwise.
        String customValue;
        if(mapUserVo != null) {
            customValue = orderNo.concat("|")
                    .concat(CommUtil.null2String(mapUserVo.get("UserID")))
                    .concat("|")
                    .concat(CommUtil.null2String(EgmSDK.me().getGameId()));
        } else {
            customValue = orderNo;
        }

        // 设置该定单额外的自定义字段
        thingsToBuy.custom(customValue);

        // 创建PaymentActivity对象
        Intent payPalPaymentActivity = new Intent(activity, PaymentActivity.class);

        // 将PayPal的配置信息置入Intent数据中
        payPalPaymentActivity.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);

        // 将PayPal的支付信息置入Intent数据中
        payPalPaymentActivity.putExtra(PaymentActivity.EXTRA_PAYMENT, thingsToBuy);

        // 发起请求
        activity.startActivityForResult(payPalPaymentActivity, EgmSDKConstant.JumpCode.PAY_PAL_RESULT_TAG);

    }

    /**
     * 针对支付记录进行确认订单操作
     * @param orderId
     */
    public void doConfirmOrder(String orderId) {

        // 创建参数对象
        ConfirmOrderVo vo = new ConfirmOrderVo();
        vo.setOrderID(orderId);
        vo.setPayCommand(1);

        try {

            // 调用插件进行支付操作
            PayPluginManager.me().confirmOrder(vo, new PayPalConfirmOrderCallBack(), "/api/cps/pay/payPal/handle");

        } catch (SocketException e) {
            Log.e(TAG, "与SDK服务器进行订单确认时出错", e);
            // Unlike doOrder, a socket failure during confirmation is reported to PayHandle with
            // code 20004.
            PayHandle.onFail(20004);

        }

    }

    /**
     * 启动PayPal后台服务
     * @param context
     */
    public void startPayPalService(Context context) {

        // 创建PayPayService的Intent对象
        Intent payPalServiceIntent = new Intent(context, PayPalService.class);

        // 将配置信息放入Intent对象中
        payPalServiceIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);

        // 启动后台服务
        context.startService(payPalServiceIntent);

    }

    /**
     * 停止PayPal后台服务
     * @param context
     */
    public void stopPayPalService(Context context) {

        // 创建PayPalService的Intent对象
        Intent payPalServiceIntent = new Intent(context, PayPalService.class);

        // 停止后台服务
        context.stopService(payPalServiceIntent);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only resultCode is examined, not requestCode, so the caller must route just the PayPal
        // request's results here. Any result other than OK or CANCELED is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK :

                // 得到PayPal确认信息
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");

                if(confirm == null) {
                    Log.i(TAG, "未从结果中取得confirmation对象");
                    PayHandle.onFail(40002);
                    return;
                }

                // 定义订单号
                String payPalOrderId;
                try {

                    // The id under "response" is PayPal's own payment id, and it, not the SDK
                    // order number, is what doConfirmOrder sends as the order ID.
                    payPalOrderId = confirm.toJSONObject().getJSONObject("response").getString("id");

                } catch (JSONException e) {

                    Log.i(TAG, "从PayPal的结果中取得数据出错");
                    return;

                }

                // 判断是否存在order值
                if(CommUtil.null2String(payPalOrderId).equals("")) {
                    Log.i(TAG, "未能正确取得Id值");
                    PayHandle.onFail(40002);

                } else {
                    // A non-empty PayPal id starts server confirmation, whose outcome comes
                    // through PayPalConfirmOrderCallBack.
                    doConfirmOrder(payPalOrderId);

                }
                break;

            case Activity.RESULT_CANCELED :
                // Cancelling on the PayPal screen is reported as a user cancel, not a failure.
                PayHandle.onUserCanceled();
                break;
        }

    }

}
