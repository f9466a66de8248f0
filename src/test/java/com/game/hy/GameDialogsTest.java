/*
 * Robolectric tests of the game's native dialogs, driven by messages the page sends through
 * callNative. They check the server-error dialog's retry and exit buttons and the page's exit and
 * quit commands. They also check the back key's exit dialog, which needs a login first and must
 * attach to the newest game screen. A process kill is only recorded by ShadowProcess, so each test
 * reads it back by the current process id.
 */
package com.game.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest extends GameTestBase {
    private static final int PID = android.os.Process.myPid();

    @Test
    public void serverErrorShowsTheMessageAndRetrySendsRetry() {
        EgretNativeAndroid page = startGame();
        page.callNative("getServerError", "連線失敗");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("連線失敗", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        TextView retry = dialog.findViewById(R.id.dialog_btn_nagtive);
        assertEquals("重試", retry.getText().toString());
        retry.performClick();
        // Retry sends this exact message, trailing space included, back to the page and closes the
        // dialog without killing the process.
        assertTrue(sent(page, "retry "));
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void serverErrorExitEndsTheProcess() {
        startGame().callNative("getServerError", "連線失敗");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertTrue(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void backShowsTheExitDialogOnlyWhileLoggedIn() throws Exception {
        EgretNativeAndroid page = startGame();
        // Before login the key is still consumed, but no dialog appears.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(ShadowDialog.getLatestDialog());

        login(page);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.exit_content), ((TextView) exit.findViewById(R.id.dialog_content)).getText().toString());
        exit.findViewById(R.id.dialog_btn_nagtive).performClick();
        assertFalse(exit.isShowing());
        assertFalse(ShadowProcess.wasKilled(PID));

        // Pressing back again shows the very dialog object that was dismissed, so the exit dialog
        // is reused, not rebuilt.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.dialog_btn_positive).performClick();
        assertTrue(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void exitDialogShowsOnTheCurrentGameScreen() throws Exception {
        login(startGame());
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_nagtive).performClick();
        // Finishing the first screen and starting a new one checks that the dialog is not bound to
        // the finished Activity.
        game.finish();

        startGame();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Context context = ShadowDialog.getLatestDialog().getContext();
        // A dialog's context may wrap the Activity, so the wrapper chain is unwound until an
        // Activity is reached.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(game, context);
    }

    @Test
    public void pageExitAndQuitEndTheProcess() {
        for (String name : new String[]{"exit", "quit"}) {
            // Cleared each round, so the kill recorded for exit cannot make the quit check pass.
            ShadowProcess.clearKilledProcesses();
            startGame().callNative(name, "");
            assertTrue(name, ShadowProcess.wasKilled(PID));
        }
    }
}
