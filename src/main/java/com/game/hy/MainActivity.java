/*
 * Hosts the Egret native player. It configures the player, starts the game at a URL taken from the
 * launching intent, and bridges JavaScript and native code through named external interfaces.
 * Calls from JS drive a loading overlay, a network error dialog and the SDKHelper actions init,
 * login and pay. SDKHelper results come back through onCallback and are forwarded to JS as
 * "sendEgmToJS". The back key goes to SDKHelper.exit, and activity results are passed on to the
 * SDK.
 */
package com.game.hy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.hy.update.HotConstants;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity implements SDKHelper.SDKListener {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Created first in onCreate; every other method in this class works through it.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Non-null exactly while the loading overlay is attached; add and hide use it as their guard.
     */
    private ImageView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAndroid = new EgretNativeAndroid(this);

        // If this check fails, the method returns before setting any content view or starting the
        // SDK.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 设置游戏配置
         * Set game configuration
         * */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        /**
         * 游戏启动地址，未传入时使用本地地址。
         * The startup url of the game; the local url is used when none is passed in.
         */
        Intent intent = getIntent();
        // The extra is present only when launched from HotUpdateActivity; otherwise the player's
        // default preload path stays.
        String pathString = intent.getStringExtra("preloadPath");
        if (pathString != null)
            nativeAndroid.config.preloadPath = pathString;
        // Without a gameUrl extra, for example on a launch without extras, the bundled local URL
        // is used.
        String gameUrl = intent.getStringExtra("gameUrl");
        if(gameUrl == null)
            gameUrl = HotConstants.localGameUrl;
        // Interfaces are registered before initialize so they are in place before the game starts
        // running.
        setExternalInterfaces();
        /**
         * 开启游戏
         * Start the game
         */
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The overlay is added after the root layout, so as the last FrameLayout child it draws
        // over the game view.
        this.setContentView(nativeAndroid.getRootFrameLayout());
        addLoadingView();
        // The listener is set before SDKHelper.onCreate starts the SDK, so init results reach this
        // activity instead of the default no-op listener.
        SDKHelper.getInstance().setListener(this);
        SDKHelper.getInstance().onCreate(this);
    }
    @Override
    public void onCallback(int opcode, int code, String result) {
        // Only the JSON string is forwarded; it already carries the opcode and code.
        nativeAndroid.callExternalInterface("sendEgmToJS", result);
    }
    /**
     * 设置js调用的方法
     * Set the methods of implementing js call
     *
     */
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Echoes the message back to JS with a "Get message: " prefix.
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });
        // "@onState" and "@onError" have handlers that do nothing.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativeAndroid.setExternalInterface("game_start", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // "game_start" removes the overlay and "show_splash" puts it back; the null guards
                // make repeated calls harmless.
                hideLoadingView();
            }
        });
        nativeAndroid.setExternalInterface("show_splash", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                addLoadingView();
            }
        });
        nativeAndroid.setExternalInterface("getServerError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                showNetError(message);
            }
        });
        nativeAndroid.setExternalInterface("init", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKHelper.getInstance().init();
            }
        });
        nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKHelper.getInstance().login();
            }
        });
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKHelper.getInstance().pay(message);
            }
        });
        // "exit" and "quit" both end the process at once, without any confirmation dialog.
        nativeAndroid.setExternalInterface("exit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        nativeAndroid.setExternalInterface("quit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Returns early when an overlay already exists, so repeated "show_splash" calls never stack
     * images.
     */
    private void addLoadingView() {
        if (null != mLoadingView) {
            return;
        }
        try {
            final FrameLayout container = nativeAndroid.getRootFrameLayout();

            // CENTER_CROP fills the frame and keeps the aspect ratio, cropping the overflow.
            mLoadingView = new ImageView(container.getContext());
            mLoadingView.setImageResource(R.drawable.loading);
            mLoadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            container.addView(mLoadingView);
        } catch (Exception e) {
        }
    }

    private void hideLoadingView() {
        if (null == mLoadingView) {
            return;
        }

        try {
            final FrameLayout container = nativeAndroid.getRootFrameLayout();
            container.removeView(mLoadingView);
            // Clearing the field lets a later "show_splash" add a fresh overlay.
            mLoadingView = null;
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new dialog on each call, reusing the exit layout with relabelled buttons. The
     * positive "exit" button kills the process, and the negative "retry" button dismisses the
     * dialog and calls JS "retry" with an empty string.
     */
    private void showNetError(String msg) {
        Dialog dlg = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar).create();
        View contentView = LayoutInflater.from(this).inflate(R.layout.exit_activity, null);
        Button dialog_btn_positive = contentView.findViewById(R.id.dialog_btn_positive);
        Button dialog_btn_nagtive = contentView.findViewById(R.id.dialog_btn_nagtive);
        dialog_btn_nagtive.setText("重試");
        dialog_btn_positive.setText("退出");
        TextView dialog_content = contentView.findViewById(R.id.dialog_content);
        dialog_content.setText(msg);
        dialog_btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog_btn_nagtive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                nativeAndroid.callExternalInterface("retry", "");
            }
        });
        // Not cancelable, so back or an outside touch cannot close it; the user must pick exit or
        // retry.
        dlg.setCancelable(false);
        dlg.show();
        // As with ExitDialog, the content is set after show() so that AlertDialog's own layout
        // does not replace it.
        dlg.setContentView(contentView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, whether or not SDKHelper shows a dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDKHelper.getInstance().exit();
            return true;
        }
        // Other keys return false without calling super, so Activity's own key handling does not
        // run for them.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results on to the SDK so screens it launched can finish their flows.
        SDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
