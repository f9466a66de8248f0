/*
 * Runs a Google Play purchase in two steps. doOrder registers the order with the SDK server, and
 * when the server accepts it, the callback starts the Play purchase with the returned paid number.
 * A server refusal or an unreadable answer fails with 40005, and any purchase result other than
 * bought or cancelled fails with 40002. A network failure fails with 20004 through
 * PayPluginManager. All outcomes reach the game through PayHandle.
 */
package com.norvimex.sdk.service.third.manager;

import android.util.Log;

import com.google.play.billing.PlayBilling;
import com.norvimex.sdk.constant.EgmSDKConstant;
import com.norvimex.sdk.handle.PayHandle;
import com.norvimex.sdk.plugins.callback.AbstractCallBack;
import com.norvimex.sdk.plugins.manager.PayPluginManager;
import com.norvimex.sdk.vo.pay.PayParamsVo;

import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理GooglePlay支付调用接口
 */
public class GoogleIapManager {

    /**
     * 日志输出TAG
     */
    private static final String TAG = GoogleIapManager.class.getSimpleName();

    private GoogleIapManager() {}

    public static GoogleIapManager me() {
        return GoogleIapManagerSingleton.INSTANCE.instance;
    }

    private enum GoogleIapManagerSingleton {
        INSTANCE;

        private final GoogleIapManager instance;

        GoogleIapManagerSingleton() {
            instance = new GoogleIapManager();
        }
    }

    /**
     * 先在SDK服务器下单，再通过GooglePlay购买商品
     * @param productId 商品ID
     * @param orderId 订单ID
     * @param notifyURL 支付结果通知地址
     * @param extra 扩展信息
     */
    public void doOrder(String productId, String orderId, String notifyURL, String extra) {
        PayParamsVo vo = new PayParamsVo();
        vo.setOrderNo(orderId);
        vo.setNotifyURL(notifyURL);
        vo.setExtraParams(extra);
        // Each order is for a single unit; PayMoney, Price and ProductName are left unset.
        vo.setProductAmount(1);
        vo.setProductId(productId);
        try {
            PayPluginManager.me().payment(vo, new GooglePaidCallBack(productId),
                    EgmSDKConstant.PayRequestURLs.GOOGLE_PAY_REQUEST_URL);
        } catch (SocketException e) {
            Log.e(TAG, "与SDK服务器进行下单操作时出错", e);
            PayHandle.onFail(20004);
        }
    }

    /**
     * 下单成功后购买商品
     */
    private static class GooglePaidCallBack extends AbstractCallBack {
        /**
         * Kept so the Play purchase buys the same product the order was made for.
         */
        private final String ProductID;

        GooglePaidCallBack(String productID) {
            this.ProductID = productID;
        }

        @Override
        public void doBusiness(JSONObject result) {
            final String paidNo;
            try {
                // A flag of false means the server refused the order, so no purchase is started.
                if (!result.getBoolean("flag")) {
                    Log.w(TAG, "进行下单时失败");
                    PayHandle.onFail(40005);
                    return;
                }
                // A missing data object or paidNo key throws here and is reported as 40005, the
                // same code as a refusal.
                paidNo = result.getJSONObject("data").getString("paidNo");
            } catch (JSONException ex) {
                Log.e(TAG, "从Json对象中取值时出错", ex);
                PayHandle.onFail(40005);
                return;
            }
            PlayBilling.purchase(ProductID, paidNo, new PlayBilling.PurchaseListener() {
                @Override
                public void onPurchaseResult(int purchaseResult) {
                    // USER_CANCELED is reported as a cancel rather than a failure; any result
                    // other than these two, UNPAID included, becomes failure 40002.
                    if (purchaseResult == PlayBilling.PURCHASED) {
                        PayHandle.onSuccess();
                    } else if (purchaseResult == PlayBilling.USER_CANCELED) {
                        PayHandle.onUserCanceled();
                    } else {
                        PayHandle.onFail(40002);
                    }
                }
            });
        }
    }
}
