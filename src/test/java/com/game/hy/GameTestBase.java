/*
 * Shared setup for the app's Robolectric tests. Each test starts with the singletons reset, a
 * fresh platform server reached through the traditional Chinese domain, and Play billing set to
 * report unpaid. Helpers start MainActivity, log in through the SDK's visitor chooser and poll for
 * messages the page receives. The SDK posts on worker threads and answers on the main looper, so
 * waitFor has to idle that looper while it polls.
 */
package com.game.hy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.game.hy.update.AssetsUtils;
import com.game.hy.update.DownloadManager;
import com.game.hy.update.HotConstants;
import com.game.hy.update.HotUpdateHelper;
import com.google.play.billing.PlayBilling;
import com.norvimex.sdk.constant.EgmSDKConstant;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.PlatformServer;
import server.UpdateServer;

/** Starts the platform server stand-in for each test and clears the app's singletons. */
public abstract class GameTestBase {
    protected PlatformServer platform;
    protected MainActivity game;

    @Before
    public void setUpPlatform() throws Exception {
        // Nulling the instance fields makes each singleton be created again, so no Activity or
        // state carries over from an earlier test.
        for (Class<?> type : new Class<?>[]{SDKHelper.class, HotUpdateHelper.class, DownloadManager.class, ExitDialog.class}) {
            setStatic(type, "mInstance", null);
        }
        setStatic(AssetsUtils.class, "instance", null);
        // Purchases fail unless a test sets another result first.
        PlayBilling.setNextResult(PlayBilling.UNPAID);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // Set on the shadow ActivityManager as the device configuration before any Activity is
        // started.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        platform = new PlatformServer();
        // Requests for this locale now reach the local server; other locales keep their domains.
        EgmSDKConstant.Domain.DataMap.put(EgmSDKConstant.Locale.TRADITIONAL_CHINESE, platform.domain());
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    /** Serves folder as the update server and points HotConstants' URLs at it. */
    protected static UpdateServer serveUpdates(File folder) throws Exception {
        UpdateServer updates = new UpdateServer(folder);
        HotConstants.CheckVersionUrl = updates.url("/version.json");
        HotConstants.FileUrl = updates.url("/game/");
        HotConstants.ZipUrl = updates.url("/game_%d.zip");
        return updates;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target object is null because the fields are static.
        field.set(null, value);
    }

    /** MainActivity as HotUpdateActivity starts it; the stand-in player plays the page. */
    protected EgretNativeAndroid startGame() {
        Intent intent = new Intent().putExtra("gameUrl", "http://game/index.html");
        // Robolectric's setup drives the Activity through its create, start and resume lifecycle
        // steps before it is returned.
        game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return EgretNativeAndroid.last;
    }

    /** The page's login, answered by visitor login in the SDK's chooser. */
    protected void login(EgretNativeAndroid page) throws Exception {
        page.callNative("login", "");
        // The chooser's positive button is visitor login, which posts on a worker thread, so the
        // reply is polled for rather than read at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> sentStarting(page, "sendEgmToJS {\"opcode\":2,\"code\":0"));
    }

    protected static boolean sentStarting(EgretNativeAndroid page, String prefix) {
        // Synchronized on the list, so the stream does not run while another thread holding that
        // lock appends.
        synchronized (page.sentToPage) {
            return page.sentToPage.stream().anyMatch(message -> message.startsWith(prefix));
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the looper runs posted callbacks, and the real sleep gives worker threads
            // time to finish their requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    protected static boolean sent(EgretNativeAndroid page, String message) {
        // Exact match, unlike sentStarting, and taken without the lock.
        return page.sentToPage.contains(message);
    }
}
