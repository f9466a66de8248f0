/*
 * Downloads one URL into a file with HttpURLConnection. It creates the parent folder, overwrites
 * the file, reports progress per chunk and ends with onSuccess or onFailed. run works
 * synchronously on the calling thread, which is a DownloadManager pool thread when tasks are
 * started through DownloadManager.
 */
package com.game.hy.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {

    private String downloadUrl;//文件下载连接地址
    private String filePath;

    /**
     * A no-op default lets a task run without a listener being set.
     */
    private DownloadTaskListener taskListener = new DownloadTaskListener() {
        @Override
        public void onSuccess(String name) {

        }
        @Override
        public void onFailed() {

        }
        @Override
        public void onProgress(int percent) {

        }
    };

    public interface DownloadTaskListener {
        void onSuccess(String path);
        void onFailed();
        void onProgress(int percent);
    }

    public DownloadTask(String fileUrl,String filePath){
        this.downloadUrl = fileUrl;
        this.filePath = filePath;
    }
    /**
     * Returns this so the setter can be chained.
     */
    public DownloadTask setListener(DownloadTaskListener taskListener) {
        this.taskListener = taskListener;
        return this;
    }

    @Override
    public void run() {
        start();
    }

    private void start(){
        File file = new File(filePath);
        File fileDir = new File(file.getParent());
        if (!fileDir.exists()){
            fileDir.mkdirs();
        }

        FileOutputStream out = null;
        InputStream is = null;
        HttpURLConnection conn = null;

        try{
            //开始请求网络
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // getContentLength returns -1 when the server gives no length, and in that case
            // progress is not reported.
            long count = conn.getContentLength();
            // A status other than 200 is thrown as an IOException, so it goes down the same
            // failure path as network errors.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                // false opens the file for overwriting rather than appending.
                out = new FileOutputStream(file,false);
                //1024 byte = 1kb，1024 kb= 1mb
                byte[] buffer = new byte[4096];
                int length = -1;//每次读取的大小
                long total = 0;
                while((length=is.read(buffer)) != -1){
                    total += length;
                    // For example, with count 8192 and 4096 bytes read, progress is 50.
                    if (count > 0) taskListener.onProgress((int) (total * 100 / count));
                    out.write(buffer,0,length);
                }
            } else {
                throw new IOException("下载失败，服务器应答：" + conn.getResponseCode());
            }
            // Reached only after the whole body is read; the streams are still open at this point
            // and are closed in finally.
            taskListener.onSuccess(filePath);
        } catch(Exception e){
            e.printStackTrace();
            taskListener.onFailed();
        } finally {
            // Errors while closing are only printed and do not change a result already reported.
            try {
                if (out != null) {
                    out.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
