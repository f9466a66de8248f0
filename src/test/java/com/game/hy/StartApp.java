/*
 * Runs the whole start-up chain in one test, feeding each activity the intent that the previous
 * one started: launch screen, update screen, then the game activity. Its page then calls init,
 * login, pay and sendToNative through the player. The run waits wherever the update, the login
 * answer or the pay answer arrives later than the call that set it off.
 */
package com.game.hy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import server.UpdateServer;

/**
 * The app's start (README): the launcher with its permissions granted, the hot update against the
 * update server stand-in, then the game page's part, printing each screen and every message sent
 * to the page. Not in the default test set: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends GameTestBase {

    @Test
    public void run() throws Exception {
        File served = Files.createTempDirectory("update-server").toFile();
        // This is the same version answer the first-run update test uses, where the screen copies
        // the bundled assets before opening the game.
        Files.write(new File(served, "version.json").toPath(), "{\"version\":1,\"game\":1,\"files\":[]}".getBytes());
        UpdateServer updates = serveUpdates(served);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity: permissions granted, opens " + next.getComponent().getShortClassName());

        // Building with the intent the launch screen started gives the update screen the same
        // extras it would get on a device.
        HotUpdateActivity update = Robolectric.buildActivity(HotUpdateActivity.class, next).setup().get();
        TextView progress = update.findViewById(R.id.tv_progress);
        System.out.println("HotUpdateActivity: " + progress.getText());
        waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        next = shadowOf(update).getNextStartedActivity();
        System.out.println("HotUpdateActivity: " + progress.getText() + " opens " + next.getComponent().getShortClassName()
                + " preloadPath=" + next.getStringExtra("preloadPath") + " gameUrl=" + next.getStringExtra("gameUrl"));

        game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The game activity creates the player, whose constructor stores itself in last, which is
        // how the run reaches the page.
        EgretNativeAndroid page = EgretNativeAndroid.last;
        System.out.println("MainActivity: game page " + page.getGameUrl());
        page.callNative("init", "");
        page.callNative("login", "");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Login chooser: " + shadowOf(chooser).getTitle() + " ["
                + chooser.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                + chooser.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "], choosing visitor login");
        // The positive button is the visitor login, and the run waits for the opcode 2 login
        // answer before paying.
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> sentStarting(page, "sendEgmToJS {\"opcode\":2"));
        page.callNative("pay", "{\"orderNo\":\"A1\",\"productId\":\"gem_60\",\"extra\":\"server=1\"}");
        // Any opcode 4 answer ends the wait, since no purchase result is set beforehand and the
        // pay answer may well be a failure.
        waitFor(() -> sentStarting(page, "sendEgmToJS {\"opcode\":4"));
        // callNative returns false and does nothing if no interface is registered under this name,
        // and the result is not checked here.
        page.callNative("sendToNative", "hello");
        System.out.println("Messages sent to the page:");
        for (String message : page.sentToPage) {
            System.out.println("  " + message);
        }
        updates.stop();
    }
}
