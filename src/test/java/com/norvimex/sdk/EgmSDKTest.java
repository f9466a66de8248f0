/*
 * Tests the SDK as the game page reaches it through the player's native calls, reading the answers
 * from the messages sent to the page: opcode 1 answers init, 2 login and 3 logout. Init starts the
 * PayPal service. Without the manifest's client id it fails once and then stays silent. A visitor
 * login is stored in the local database and answered again from there, without a new chooser,
 * until logout clears it.
 */
package com.norvimex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.game.hy.GameTestBase;
import com.norvimex.sdk.activity.EgmCashierActivity;
import com.norvimex.sdk.constant.EgmSDKConstant;
import com.norvimex.sdk.db.DBManager;
import com.norvimex.sdk.service.third.manager.PayPalManager;
import com.paypal.android.sdk.payments.PayPalService;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Init, the PayPal service, login and logout, as the game page reaches them. */
@RunWith(RobolectricTestRunner.class)
public class EgmSDKTest extends GameTestBase {
    private static final String INIT_SUCCESS = "sendEgmToJS {\"opcode\":1,\"code\":0}";

    @Test
    public void initStartsThePayPalServiceAndAnswersThePage() {
        Application app = RuntimeEnvironment.getApplication();
        // startGame has already run init, so the success answer is in sentToPage before any call
        // here.
        EgretNativeAndroid page = startGame();
        assertTrue(sent(page, INIT_SUCCESS));
        assertEquals("YOUR_PAYPAL_CLIENT_ID", EgmSDKConstant.MANIFESTS_PARAM_PAY_PAL_CLIENT_ID_VALUE);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PayPalService.class.getName(), service.getComponent().getClassName());
        // The service intent carries the PayPal configuration as a parcelable extra under PayPal's
        // own key.
        assertNotNull(service.getParcelableExtra("com.paypal.android.sdk.paypalConfiguration"));

        page.sentToPage.clear();
        page.callNative("init", "");
        assertTrue(sent(page, INIT_SUCCESS));

        PayPalManager.me().stopPayPalService(game);
        assertEquals(PayPalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void initWithoutTheClientIdFailsAndStaysSilent() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the package's metadata leaves no client id to read, so init must fail with a
        // message and start no service.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        EgretNativeAndroid page = startGame();
        assertTrue(sentStarting(page, "sendEgmToJS {\"opcode\":1,\"code\":1,\"msg\":"));
        assertNull(shadowOf(app).getNextStartedService());
        page.sentToPage.clear();
        // A second init after the failure sends nothing back to the page.
        page.callNative("init", "");
        assertTrue(page.sentToPage.isEmpty());
    }

    @Test
    public void visitorLoginIsStoredCachedAndLoggedOut() throws Exception {
        EgretNativeAndroid page = startGame();
        login(page);
        Map<String, String> user = DBManager.me().findFirst();
        // The expected answer is built from the stored row, so it holds the uid and username the
        // server gave the visitor.
        String loggedIn = "sendEgmToJS {\"opcode\":2,\"code\":0,\"uid\":\"" + user.get("UserID")
                + "\",\"username\":\"" + user.get("UserName") + "\"}";
        assertTrue(sent(page, loggedIn));
        // The platform server's domain is the one mapped to the SDK's locale.
        assertEquals(platform.domain(), EgmSDKConstant.Domain.DataMap.get(EgmSDK.me().getLocale()));
        assertFalse(DBManager.me().getAccessToken().isEmpty());

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        page.sentToPage.clear();
        // With a user stored, login answers from the cache: the same message comes back and the
        // latest dialog is still the first chooser.
        page.callNative("login", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent(page, loggedIn));
        assertEquals(chooser, ShadowAlertDialog.getLatestAlertDialog());

        // Logout answers opcode 3 with code 0 and empties the user table, so the next login shows
        // a fresh chooser.
        EgmSDK.me().logout();
        assertTrue(sent(page, "sendEgmToJS {\"opcode\":3,\"code\":0}"));
        assertNull(DBManager.me().findFirst());
        page.callNative("login", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != chooser);
    }

    @Test
    public void cancelledOrUnreachableLoginFails() throws Exception {
        EgretNativeAndroid page = startGame();
        page.callNative("login", "");
        // The negative button cancels the chooser, which answers code 1 without a message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent(page, "sendEgmToJS {\"opcode\":2,\"code\":1}"));

        // With the platform server stopped, the visitor login fails with a message and stores no
        // user.
        platform.stop();
        page.callNative("login", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> sentStarting(page, "sendEgmToJS {\"opcode\":2,\"code\":1,\"msg\":"));
        assertNull(DBManager.me().findFirst());
    }

    @Test
    public void cashierScreenShowsItsLayout() {
        startGame();
        EgmCashierActivity cashier = Robolectric.buildActivity(EgmCashierActivity.class).setup().get();
        // The content view holds exactly one child, the inflated layout.
        assertEquals(1, ((android.view.ViewGroup) cashier.findViewById(android.R.id.content)).getChildCount());
    }
}
