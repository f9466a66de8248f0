/*
 * Shows a cashier screen whose layout is looked up by name at run time, resolved against the
 * resources and package of the activity that EgmSDK holds rather than against this activity's own.
 */
package com.norvimex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvimex.sdk.EgmSDK;

public class EgmCashierActivity extends AppCompatActivity {
    // 日志标签
    private static final String TAG = EgmCashierActivity.class.getSimpleName();
    // 当前安卓Activity上下文
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int resId = EgmSDK.me().getActivity().getResources().getIdentifier("cashier_activity_layout", "layout", EgmSDK.me().getActivity().getPackageName());
        setContentView(resId);
        activity = this;
    }
}
