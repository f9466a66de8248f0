/*
 * Handles the server's reply to a PayPal order request and, on success, opens the web cashier. A
 * reply whose flag is true must carry data.paidNo. That number, with the product, description and
 * currency given at construction and the stored access token, is built into a cashier path on the
 * environment's domain. The path reaches PaymentsActivity as its CashierURL extra. A false flag or
 * a malformed reply reports failure 40005 and returns before any activity starts.
 */
package com.norvimex.sdk.plugins.callback;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norvimex.sdk.EgmSDK;
import com.norvimex.sdk.activity.PaymentsActivity;
import com.norvimex.sdk.db.DBManager;
import com.norvimex.sdk.handle.PayHandle;
import com.norvimex.sdk.util.EnvironmentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalPaidCallBack extends AbstractCallBack {
    private final static String TAG = PayPalPaidCallBack.class.getSimpleName();
    // 货币类型
    private final String Currency;
    // 描述
    private final String Description;
    // 产品编码
    private final String ProductID;

    /**
     * Arguments arrive as currency, product, description, which differs from the field order;
     * swapping them puts values under the wrong query keys in the cashier URL.
     */
    public PayPalPaidCallBack(String currency, String productID, String description) {
        this.Currency = currency;
        this.Description = description;
        this.ProductID = productID;
    }

    @Override
    public void doBusiness(JSONObject result) {
        String paidNo = "";
        Log.i(TAG, String.format("payPal下单后返回的数据：%s", result.toString()));
        try {
            if (result.getBoolean("flag")) {
                JSONObject data = result.getJSONObject("data");
                paidNo = data.getString("paidNo");
            } else {
                Log.w(TAG, "进行下单时失败");
                PayHandle.onFail(40005);
                return;
            }
        } catch (JSONException ex) {
            Log.e(TAG, "从Json对象中取值时出错", ex);
            // A malformed response fails the order as a refused one does; no cashier opens.
            PayHandle.onFail(40005);
            return;
        }
        Intent intent = new Intent(EgmSDK.me().getActivity(), PaymentsActivity.class);
        String domain = EnvironmentUtil.getDomain(EgmSDK.me().isDev(), EgmSDK.me().getLocale());
        String accessToken = DBManager.me().getAccessToken();
        // Every value except GameID goes through Uri.encode, so spaces or an ampersand in a
        // description cannot split the query string; GameID is inserted as formatted.
        String cashierURL = String.format("/cps/visitor/pay/payPal?GameID=%s&ProductID=%s&PaidNo=%s&AccessToken=%s&Description=%s&Currency=%s",
                EgmSDK.me().getGameId(), Uri.encode(ProductID), Uri.encode(paidNo), Uri.encode(accessToken), Uri.encode(Description), Uri.encode(Currency));
        intent.putExtra("CashierURL", domain + cashierURL);
        EgmSDK.me().getActivity().startActivity(intent);
    }
}
