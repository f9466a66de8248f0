/*
 * Tests paying from the game page and from the PayPal web cashier, reading the opcode 4 answers
 * sent to the page: code 0 is paid, 1 failed with a message, 2 cancelled. A Google Play purchase
 * places an order at the platform server, whose orders map the tests read, and then asks the
 * billing class for the product. The PayPal cashier places an order and opens a web page at the
 * cashier URL. When that page redirects to the egmsdk scheme, the order is confirmed at the
 * server, and missing fields or an unpaid order fail with an error code.
 */
package com.norvimex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.game.hy.GameTestBase;
import com.google.play.billing.PlayBilling;
import com.norvimex.sdk.EgmSDK;
import com.norvimex.sdk.R;
import com.norvimex.sdk.activity.PaymentsActivity;
import com.norvimex.sdk.plugins.callback.PayPalConfirmOrderCallBack;
import com.norvimex.sdk.plugins.callback.PayPalPaidCallBack;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Google Play purchases from the game page and the PayPal web cashier. */
@RunWith(RobolectricTestRunner.class)
public class PayServiceTest extends GameTestBase {
    private static final String PAID = "sendEgmToJS {\"opcode\":4,\"code\":0}";

    /**
     * The page's earlier messages are cleared first, so the wait only matches an answer to this
     * payment.
     */
    private void pay(EgretNativeAndroid page, String payment, String answer) throws Exception {
        page.sentToPage.clear();
        page.callNative("pay", payment);
        waitFor(() -> sentStarting(page, answer));
    }

    @Test
    public void googlePayOrdersAtTheServerThenBuysTheProduct() throws Exception {
        EgretNativeAndroid page = startGame();
        login(page);
        // The billing class answers unpaid unless told otherwise, and only for the next purchase,
        // so the result is set right before paying.
        PlayBilling.setNextResult(PlayBilling.PURCHASED);
        pay(page, "{\"orderNo\":\"A1\",\"productId\":\"gem_60\",\"extra\":\"server=3\"}", PAID);
        JSONObject order = platform.orders.values().iterator().next();
        // Worked example: the page's orderNo A1, productId gem_60 and extra server=3 reach the
        // server as OrderNo, ProductId and ExtraParams, with an empty NotifyURL, GameID 22 and the
        // login's access token.
        assertEquals("A1", order.getString("OrderNo"));
        assertEquals("gem_60", order.getString("ProductId"));
        assertEquals("server=3", order.getString("ExtraParams"));
        assertEquals("", order.getString("NotifyURL"));
        assertEquals(22, order.getInt("GameID"));
        assertTrue(order.getString("AccessToken").length() > 0);
        assertEquals("gem_60", PlayBilling.lastProductId);
    }

    @Test
    public void unpaidCancelledAndUnreachablePurchasesReachThePage() throws Exception {
        EgretNativeAndroid page = startGame();
        // With no result set, the purchase answers unpaid and the page gets code 1 with a message.
        // The cancelled result then gives code 2, and a stopped server gives code 1 again.
        pay(page, "{\"orderNo\":\"A2\",\"productId\":\"gem_60\"}", "sendEgmToJS {\"opcode\":4,\"code\":1,\"msg\":");
        PlayBilling.setNextResult(PlayBilling.USER_CANCELED);
        pay(page, "{\"orderNo\":\"A3\",\"productId\":\"gem_60\"}", "sendEgmToJS {\"opcode\":4,\"code\":2}");
        platform.stop();
        pay(page, "{\"orderNo\":\"A4\",\"productId\":\"gem_60\"}", "sendEgmToJS {\"opcode\":4,\"code\":1,\"msg\":");
    }

    @Test
    public void emptyOrderNoOnlyToasts() throws Exception {
        EgretNativeAndroid page = startGame();
        page.sentToPage.clear();
        // A payment without orderNo only shows a toast: no order reaches the server and nothing is
        // sent to the page.
        page.callNative("pay", "{\"productId\":\"gem_60\"}");
        assertEquals("订单编号不允许为空，请检查重试", ShadowToast.getTextOfLatestToast());
        assertTrue(platform.orders.isEmpty());
        assertTrue(page.sentToPage.isEmpty());
    }

    @Test
    public void payPalIsClosedUntilOfficial() {
        startGame();
        PayService.me().payPal("B1", "22", 4.99);
        assertEquals("此支付方式暂未开通！", ShadowToast.getTextOfLatestToast());
        assertTrue(platform.orders.isEmpty());
    }

    /** Orders at the server as an official game and opens the cashier that the answer names. */
    private WebView openCashier() throws Exception {
        // The SDK is initialized again with these arguments, and the cashier URL checked below
        // carries the 22 passed here as GameID.
        EgmSDK.me().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", 22, "test", false, false, false, 1, true);
        PayService.me().payPal("B2", "22", 4.99, "USD", "60 寶石 & more", "", "");
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        String paidNo = platform.orders.keySet().iterator().next();
        // The URL carries the server's paid number. The description read back from it equals the
        // original text, so the & and the non-ASCII characters must be encoded in the query.
        assertTrue(intent.getStringExtra("CashierURL").startsWith(platform.domain() + "/cps/visitor/pay/payPal?GameID=22"));
        assertTrue(intent.getStringExtra("CashierURL").contains("PaidNo=" + paidNo));
        assertEquals("60 寶石 & more", Uri.parse(intent.getStringExtra("CashierURL")).getQueryParameter("Description"));
        PaymentsActivity cashier = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
        WebView webView = cashier.findViewById(R.id.cashier_content);
        assertEquals(intent.getStringExtra("CashierURL"), shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    private void returnFromCashier(WebView webView) {
        String paidNo = platform.orders.keySet().iterator().next();
        // Feeding the redirect to the web client's shouldOverrideUrlLoading plays the cashier page
        // returning with this order's paid number and a success status.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "egmsdk://pay?PaidNo=" + paidNo + "&Status=Success");
    }

    @Test
    public void payPalCashierReturnConfirmsThePaidOrder() throws Exception {
        EgretNativeAndroid page = startGame();
        WebView webView = openCashier();
        // The server reports the order as paid, so the confirmation answers code 0.
        platform.setPaid(true);
        returnFromCashier(webView);
        waitFor(() -> sent(page, PAID));
    }

    @Test
    public void payPalCashierFailsUnpaidOrWithoutUrl() throws Exception {
        EgretNativeAndroid page = startGame();
        // The server was not told the order is paid, so the return fails with 40002 even though
        // its status says success.
        returnFromCashier(openCashier());
        waitFor(() -> sent(page, "sendEgmToJS {\"opcode\":4,\"code\":1,\"msg\":\"支付失败，错误代码：40002\"}"));

        // A cashier started without a URL extra fails at once with 40004.
        Robolectric.buildActivity(PaymentsActivity.class).setup();
        assertTrue(sent(page, "sendEgmToJS {\"opcode\":4,\"code\":1,\"msg\":\"支付失败，错误代码：40004\"}"));
    }

    @Test
    public void payPalAnswersWithoutTheirFieldsFail() throws Exception {
        EgretNativeAndroid page = startGame();
        // A paid answer holding only flag true fails with 40005 and starts no cashier, and an
        // empty confirm answer fails with 40002.
        new PayPalPaidCallBack("USD", "22", "gems").doBusiness(new JSONObject().put("flag", true));
        assertTrue(sent(page, "sendEgmToJS {\"opcode\":4,\"code\":1,\"msg\":\"支付失败，错误代码：40005\"}"));
        assertNull(shadowOf(game).getNextStartedActivity());
        new PayPalConfirmOrderCallBack().doBusiness(new JSONObject());
        assertTrue(sent(page, "sendEgmToJS {\"opcode\":4,\"code\":1,\"msg\":\"支付失败，错误代码：40002\"}"));
    }
}
