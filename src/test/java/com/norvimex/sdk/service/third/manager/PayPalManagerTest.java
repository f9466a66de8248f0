/*
 * Tests PayPal's own payment screen as PayPalManager starts it from the game activity, and the
 * screen's result as it comes back through onActivityResult. Request code 9002 carries the PayPal
 * result, and a result under code 9001 sends no pay answer. An empty order number, a zero amount
 * and an OK result without a confirmation each fail with the error code the page receives. An
 * approved confirmation is checked at the platform server before code 0 is sent.
 */
package com.norvimex.sdk.service.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.game.hy.GameTestBase;
import com.norvimex.sdk.db.DBManager;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;

/** PayPal's own payment screen and its result, as the game activity hands it on. */
@RunWith(RobolectricTestRunner.class)
public class PayPalManagerTest extends GameTestBase {
    private static final String FAILED = "sendEgmToJS {\"opcode\":4,\"code\":1,\"msg\":\"支付失败，错误代码：";

    /**
     * Scans the fields declared by the object's own class, made accessible by reflection, for one
     * equal to value. Inherited fields are not looked at.
     */
    private static boolean holds(Object object, String value) throws Exception {
        for (Field field : object.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (value.equals(field.get(object))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void doPayStartsPayPalAndHandsOnItsResult() throws Exception {
        EgretNativeAndroid page = startGame();
        login(page);
        PayPalManager.me().doPay(game, 4.99, "USD", "60 gems", "C1");
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9002, started.requestCode);
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.hasExtra("com.paypal.android.sdk.paypalConfiguration"));
        PayPalPayment payment = started.intent.getParcelableExtra("com.paypal.android.sdk.payment");
        // The payment carries the order, the logged-in user and the game id joined by bars: for
        // order C1 and a user id u this gives C1|u|22.
        assertTrue(holds(payment, "C1|" + DBManager.me().findFirst().get("UserID") + "|22"));

        // A result under request code 9001 must produce no opcode 4 message, while the cancelled
        // 9002 result answers code 2.
        game.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertTrue(page.sentToPage.stream().noneMatch(message -> message.contains("\"opcode\":4")));
        game.onActivityResult(9002, Activity.RESULT_CANCELED, null);
        assertTrue(sent(page, "sendEgmToJS {\"opcode\":4,\"code\":2}"));
    }

    @Test
    public void doPayRefusesAMissingOrderOrAmount() {
        EgretNativeAndroid page = startGame();
        // An empty order number fails with 40003 and an amount of 0 with 40004, and neither starts
        // PayPal's screen.
        PayPalManager.me().doPay(game, 4.99, "USD", "60 gems", "");
        assertTrue(sent(page, FAILED + "40003\"}"));
        PayPalManager.me().doPay(game, 0, "USD", "60 gems", "C2");
        assertTrue(sent(page, FAILED + "40004\"}"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void confirmedPaymentIsCheckedAtTheServer() throws Exception {
        EgretNativeAndroid page = startGame();
        // The proof and confirmation constructors are reached by reflection and made accessible,
        // to build an approved sale confirmation.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        PaymentConfirmation confirm = confirmation.newInstance("sandbox",
                new PayPalPayment(new BigDecimal("4.99"), "USD", "60 gems", "sale"),
                proof.newInstance("approved", "PAY-1", "2026-12-17T00:00:00Z", "sale", "T-1"));
        // With the server reporting the order as paid, the OK result answers code 0.
        platform.setPaid(true);
        game.onActivityResult(9002, Activity.RESULT_OK,
                new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", confirm));
        waitFor(() -> sent(page, "sendEgmToJS {\"opcode\":4,\"code\":0}"));

        page.sentToPage.clear();
        // An OK result whose intent lacks the confirmation extra fails with 40002.
        game.onActivityResult(9002, Activity.RESULT_OK, new Intent());
        assertTrue(sent(page, FAILED + "40002\"}"));
    }
}
