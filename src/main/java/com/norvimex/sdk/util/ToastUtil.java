/*
 * Shows a long toast on the Activity stored by EgmSDK.init. It posts to the UI thread, so any
 * thread can call it.
 */
package com.norvimex.sdk.util;

import android.app.Activity;
import android.widget.Toast;

import com.norvimex.sdk.EgmSDK;

/**
 * 在SDK的Activity上显示提示
 */
public class ToastUtil {

    public static void showLong(final String text) {
        final Activity activity = EgmSDK.me().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
