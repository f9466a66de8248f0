package com.norvimex.sdk.service;

import com.norvimex.sdk.EgmSDK;
import com.norvimex.sdk.service.third.manager.GoogleIapManager;
import com.norvimex.sdk.service.third.manager.PayPalManager;
import com.norvimex.sdk.util.CommUtil;
import com.norvimex.sdk.util.ToastUtil;

/**
 * 支付服务接口
 *
 */
public class PayService {

    /**
     * 日志输出TAG
     */
    private static final String TAG = PayService.class.getSimpleName();

    /**
     * 单例模式
     */
    private PayService() {}

    /**
     * The enum holder builds the single instance once, on first access. The JVM serializes enum
     * class initialization, so concurrent first calls get the same object.
     */
    public static PayService me() {
        return PayServiceSingleton.INSTANCE.instance;
    }

    private enum PayServiceSingleton {
        INSTANCE;

        private PayService instance;

        PayServiceSingleton() {
            instance = new PayService();
        }
    }

    /**
     * 进行GooglePlay支付订单
     * @param orderId   订单ID
     * @param productId 商品ID
     */
    public void googlePay(String orderId, String productId) {
        // Empty strings stand in for extra and the notify URL. The order id check happens only in
        // the four-argument overload.
        googlePay(orderId, productId, "");
    }

    /**
     * 进行GooglePlay支付订单
     * @param orderId   订单ID
     * @param productId 商品ID
     * @param extra     扩展信息
     */
    public void googlePay(String orderId, String productId, String extra) {
        googlePay(orderId, productId, extra, "");
    }

    /**
     * 进行GooglePlay支付订单
     * @param orderId   订单ID
     * @param productId 商品ID
     * @param extra     扩展信息
     * @param payResultNotifyURL 支付结果通知地址
     */
    public void googlePay(String orderId, String productId, String extra, String payResultNotifyURL) {
        // 验证订单号是否为空
        if(CommUtil.null2String(orderId).equals("")) {
            ToastUtil.showLong("订单编号不允许为空，请检查重试");
            return;
        }
        // The argument order differs from this method's: productId comes first, then orderId, then
        // the notify URL, then extra.
        GoogleIapManager.me().doOrder(productId, orderId, payResultNotifyURL, extra);
    }

    /**
     * 进行PayPal订单
     * @param orderId 订单号
     * @param gameId 游戏条码
     * @param price 订单金额
     */
    public void payPal(String orderId, String gameId, double price) {
        // Unlike googlePay, the PayPal path has no empty order id check before reaching
        // PayPalManager.
        payPal(orderId, gameId, price, "", "");
    }

    /**
     * 进行PayPal订单
     * @param orderId 订单号
     * @param gameId 游戏条码
     * @param price 订单金额
     * @param payResultNotifyURL 支付结果通知地址
     * @param extra 游戏扩展信息
     */
    public void payPal(String orderId, String gameId, double price, String payResultNotifyURL, String extra) {
        // When no name is given, gameId is reused as the game name.
        payPal(orderId, gameId, price, gameId, payResultNotifyURL, extra);
    }

    /**
     * 进行PayPal订单
     * @param orderId 订单号
     * @param gameId 游戏条码
     * @param price 订单金额
     * @param gameName 游戏名称
     * @param payResultNotifyURL 支付结果通知地址
     * @param extra 游戏扩展信息
     */
    public void payPal(String orderId, String gameId, double price, String gameName, String payResultNotifyURL, String extra) {
        // The currency defaults to "USD".
        payPal(orderId, gameId, price, "USD", gameName, payResultNotifyURL, extra);
    }

    /**
     * 进行PayPal订单
     * @param orderId 订单号
     * @param gameId 游戏条码
     * @param price 订单金额
     * @param currency 货币单位
     * @param gameName 游戏名称
     * @param payResultNotifyURL 支付结果通知地址
     * @param extra 游戏扩展信息
     */
    public void payPal(String orderId, String gameId, double price, String currency, String gameName, String payResultNotifyURL, String extra) {

        // 判断是否为正式状态，否则不予支付
        if(!EgmSDK.me().getOfficial()) {
            ToastUtil.showLong("此支付方式暂未开通！");
            return;
        }

        // Reached only when getOfficial() is true. Otherwise the user gets a toast and no order is
        // created.
        PayPalManager.me().doOrder(gameId, orderId, extra, payResultNotifyURL, price, currency, gameName);
    }

}
