/*
 * Shows one exit confirmation dialog per activity, built from the exit_activity layout on the
 * first show() and reused on later calls. The positive button kills this app's process and the
 * negative button only hides the dialog, so the dialog can be shown again.
 */
package com.game.hy;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class ExitDialog {
    static ExitDialog mInstance;
    private Activity mActivity;
    private AlertDialog mDialog;

    /**
     * Shares one instance per activity. A call with another activity, as after MainActivity is
     * recreated, makes a new instance bound to that activity.
     */
    public static ExitDialog getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new ExitDialog(activity);
        }
        return mInstance;
    }

    private ExitDialog(Activity activity) {
        mActivity = activity;
    }

    private void createDialog() {
        // The translucent no-title theme lets the inflated layout supply the whole visible dialog.
        mDialog = new AlertDialog.Builder(mActivity, android.R.style.Theme_Translucent_NoTitleBar).create();
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.exit_activity, null);
        Button dialog_btn_positive = contentView.findViewById(R.id.dialog_btn_positive);
        Button dialog_btn_nagtive = contentView.findViewById(R.id.dialog_btn_nagtive);
        dialog_btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.hide();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog_btn_nagtive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.hide();
            }
        });
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        mDialog.show();
        mDialog.setContentView(contentView);
    }

    public void show() {
        // Later calls re-show the existing dialog, so the listeners are bound only once.
        if (mDialog == null) {
            createDialog();
        } else {
            mDialog.show();
        }

    }
}
