/*
 * Wraps a Handler on the main looper so that worker threads can post update events, such as a
 * check result or download and unzip progress and outcome, to one HandleListener on the main
 * thread. Each send method builds a Message with a what code and an optional obj. The listener
 * must be set before any message is handled, because delivery calls it directly.
 */
package com.game.hy.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HotHandler {

    private HandleListener mListener;

    public void setListener(HandleListener mListener) {
        this.mListener = mListener;
    }

    /**
     * what codes read by the HandleListener to tell the events apart.
     */
    public static final int CHECK_UPDATE = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_FAILED = 3;
    public static final int DOWNLOAD_PROGRESS = 4;
    public static final int UNZIP_SUCCESS = 5;
    public static final int UNZIP_FAILED = 6;
    public static final int UNZIP_PROGRESS = 7;
    /**
     * Returning false lets the Handler's own handleMessage run after the listener.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            HotHandler.this.handleMessage(msg);

            return false;
        }
    });

    private void handleMessage(Message msg) {
        mListener.handleMsg(msg);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * obj carries the response text from the version check.
     */
    public void sendCheckUpdateMsg(String responseStr) {
        Message msg = new Message();
        msg.what = CHECK_UPDATE;
        msg.obj = responseStr;
        sendMessage(msg);
    }

    /**
     * obj is the percentage as a boxed Integer.
     */
    public void sendDownloadProgress(int percent) {
        Message msg = new Message();
        msg.what = DOWNLOAD_PROGRESS;
        msg.obj = percent;
        sendMessage(msg);
    }

    /**
     * The file path is attached whether the download succeeded or failed.
     */
    public void sendDownloadMsg(boolean isSuccess, String filePath) {
        Message msg = new Message();
        if (isSuccess) {
            msg.what = DOWNLOAD_SUCCESS;
        } else {
            msg.what = DOWNLOAD_FAILED;
        }
        msg.obj = filePath;
        sendMessage(msg);
    }

    public void sendUnzipProgress(int percent) {
        Message msg = new Message();
        msg.what = UNZIP_PROGRESS;
        msg.obj = percent;
        sendMessage(msg);
    }

    /**
     * Carries no obj; only the what code tells the two outcomes apart.
     */
    public void sendUnzipMsg(boolean isSuccess) {
        Message msg = new Message();
        if (isSuccess) {
            msg.what = UNZIP_SUCCESS;
        } else {
            msg.what = UNZIP_FAILED;
        }
        sendMessage(msg);
    }

    public interface HandleListener{
        void handleMsg(Message msg);
    }


}
