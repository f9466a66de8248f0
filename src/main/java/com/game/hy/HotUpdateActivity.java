/*
 * Loading screen for the hot update. It registers itself with the shared HotUpdateHelper, starts
 * the check, and turns progress callbacks into a status label and a progress bar. On the success
 * state it waits 300 ms, then opens MainActivity with the helper's preload path and the remote
 * game URL, and finishes itself with a fade.
 */
package com.game.hy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.hy.update.HotConstants;
import com.game.hy.update.HotUpdateHelper;

public class HotUpdateActivity extends Activity implements HotUpdateHelper.HotListener {
    private TextView tvProgress;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading_activity);
        tvProgress = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.bar_progress);
        // initHot must come before startCheck so that the helper's callbacks already reach this
        // activity.
        HotUpdateHelper.getInstance().initHot(this, this);
        tvProgress.setText("檢測更新 ...");
        progressBar.setProgress(0);
        // The bar stays hidden until the first progress callback, which makes it visible.
        progressBar.setVisibility(View.GONE);
        HotUpdateHelper.getInstance().startCheck();
    }

    @Override
    public void onHotCompleted(boolean isSuccess, int state) {
        if (state == HotConstants.State_Success) {
            // After success, a 300 ms delay runs before the hand-off to the game screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HotUpdateActivity.this, MainActivity.class);
                    // MainActivity.onCreate reads both extras; without preloadPath it keeps its
                    // default config.
                    intent.putExtra("preloadPath", HotUpdateHelper.getInstance().getPreloadPath());
                    intent.putExtra("gameUrl", HotConstants.gameUrl);
                    startActivity(intent);
                    finish();
                    // The fade transition is applied after finish() so that it covers this screen
                    // closing.
                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            }, 300);
        } else if (state == HotConstants.State_Copy || state == HotConstants.State_Download_Zip || state == HotConstants.State_Unzip || state == HotConstants.State_Download_File) {
            if (!isSuccess) {

            }
        }
    }

    @Override
    public void onHotProgress(int state, int progress) {
        if (progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
        // Copy, download (zip or single file) and unzip each get their own label; any other state
        // shows the "checking" text.
        if (state == HotConstants.State_Copy) tvProgress.setText("復制初始資源 ...");
        else if (state == HotConstants.State_Download_Zip || state == HotConstants.State_Download_File)
            tvProgress.setText("下載資源 ...");
        else if (state == HotConstants.State_Unzip) tvProgress.setText("解壓資源 ...");
        else
            tvProgress.setText("檢測更新 ...");
        // The progress value is passed through unchanged.
        progressBar.setProgress(progress);
    }
}
