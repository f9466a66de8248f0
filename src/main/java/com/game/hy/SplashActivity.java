/*
 * Checks two runtime permissions, phone state and external storage. Once both are granted it
 * forwards to HotUpdateActivity or straight to MainActivity, depending on HotConstants.HotFix. Any
 * refusal shows a dialog that either opens this app's settings page, which re-runs the check on
 * return, or closes the activity. Request code 100 ties both the permission request and the
 * settings round trip back to this activity.
 */
package com.game.hy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.game.hy.update.HotConstants;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    /**
     * The whole array is requested whenever at least one entry is missing, not only the missing
     * entries.
     */
    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Shared by the permission request and the settings activity result.
     */
    private final int mRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAppPermision();
    }

    private void startGameActivity() {
        // Both branches finish this activity, so back does not return here. Only the direct branch
        // passes the local game URL.
        if (HotConstants.HotFix) {
            startActivity(new Intent(this, HotUpdateActivity.class));
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("gameUrl", HotConstants.localGameUrl);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }

    private void checkAppPermision() {
        Log.d("SplashActivity", "checkAppPermision");
        mPermissionList.clear();
        // Collects the permissions not yet granted; an empty list means the game can start.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {
            startGameActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes and an empty result, as when the request is interrupted, leave the
        // screen as it is.
        if (mRequestCode == requestCode && grantResults.length > 0) {
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Here permissions is the callback parameter, whose indexes match
                    // grantResults.
                    permissionList.add(permissions[i]);
                }
            }
            if (permissionList.size() == 0) {
                startGameActivity();
            } else {
                showPermissionDialog(permissionList);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from this app's settings page: the permissions are checked again.
        if (requestCode == mRequestCode) {
            checkAppPermision();
        }
    }

    /**
     * Kept and reused; each call overwrites title, message and buttons, and each show() creates a
     * new dialog.
     */
    AlertDialog.Builder m_NormalDialog;

    private void showPermissionDialog(List<String> permissionList) {
        if (m_NormalDialog == null)
            m_NormalDialog = new AlertDialog.Builder(SplashActivity.this);
        m_NormalDialog.setTitle("提示");
        // List.toString lists the permission names, for example
        // "[android.permission.READ_PHONE_STATE]".
        m_NormalDialog.setMessage("需要权限：" + permissionList.toString());

        m_NormalDialog.setPositiveButton("前往应用设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 前往应用设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Started for a result with the shared code, so returning from settings re-runs
                // checkAppPermision.
                startActivityForResult(intent, mRequestCode);
            }
        });
        m_NormalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(SplashActivity.this, "权限被拒绝", Toast.LENGTH_SHORT).show();
                // Closing the dialog ends this activity after a short toast.
                finish();
            }
        });
        m_NormalDialog.show();
    }
}
