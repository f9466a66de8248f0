/*
 * Tests the launch screen's permission gate under Robolectric. With both permissions granted it
 * hands off to the hot update screen, or, when the hot update flag is off, to the game activity
 * with the local game URL, and finishes itself. When a permission is denied it shows a dialog: the
 * negative button toasts and finishes, and the positive button opens this app's settings page,
 * whose returning result makes it check the grants again.
 */
package com.game.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.game.hy.update.HotConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * setup() drives the activity through create, start and resume, so any permission check or
     * hand-off done in those steps has already run when the instance is returned.
     */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void grantedPermissionsOpenTheHotUpdateOrTheLocalGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = launch();
        assertEquals(HotUpdateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // HotFix is static and shared with every other test in the run, so the finally block sets
        // it back to true even when an assertion fails.
        HotConstants.HotFix = false;
        try {
            Intent game = shadowOf(launch()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
            assertEquals(HotConstants.localGameUrl, game.getStringExtra("gameUrl"));
        } finally {
            HotConstants.HotFix = true;
        }
    }

    private AlertDialog deny(SplashActivity splash) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The result is delivered directly, with READ_PHONE_STATE denied and
        // WRITE_EXTERNAL_STORAGE granted, so the dialog message is expected to list only the
        // denied permission.
        splash.onRequestPermissionsResult(100, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要权限：[android.permission.READ_PHONE_STATE]", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void closingTheDenialDialogToastsAndFinishes() {
        // Only the storage permission is granted, so the launch still has to request
        // READ_PHONE_STATE, which deny() checks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        deny(splash).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the click, so the toast and the finish
        // are in place before they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void settingsButtonOpensThisAppsDetailsAndTheGrantIsCheckedOnReturn() {
        SplashActivity splash = launch();
        deny(splash).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.game.hy", settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The settings result comes back as cancelled, yet the screen still opens the hot update,
        // so it rechecks the grants on return whatever the result code.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(HotUpdateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
