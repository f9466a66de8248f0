/*
 * Copies files packaged in the app's assets to a destination folder on a background thread and
 * reports progress, success and failure to a FileCopyCallback on the main thread through a
 * Handler. Only one shared instance exists, and it holds the counters and the result flag for the
 * copy in progress. For a folder copy, getAssetsFileCount first sets fileCount. The recursive
 * copyAssetsToDst then increments copyCount for each file to work out a percentage. The
 * single-file copy derives its percentage from bytes instead. Each worker thread reads isSuccess
 * and errorStr after the copy to choose which message to post.
 */
package com.game.hy.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 拷贝assets文件到sd卡
 */
public class AssetsUtils {

    /**
     * Values for Message.what, which the handler uses to choose the callback method.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 0;
    private static final int PROGRESS = 2;

    /**
     * Created lazily on the first call, and the Context from that call is kept for every later
     * use.
     */
    private static AssetsUtils instance;

    private Context context;

    /**
     * fileCount is the expected number of files and copyCount is how many are done, so percent =
     * copyCount * 100 / fileCount; both are set back to 0 after each folder copy.
     */
    private long fileCount = 0;
    private long copyCount = 0;

    /**
     * Written by the copy routines on the worker thread and read on that same thread after the
     * copy returns; errorStr holds the message of the last exception caught.
     */
    private volatile boolean isSuccess;
    private String errorStr;
    private AssetsUtils(Context context) {
        this.context = context;
    }

    public static AssetsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AssetsUtils(context);
        }

        return instance;
    }


    /**
     * Bound to the main looper, so callbacks run on the UI thread, and nothing is delivered while
     * no callback is set. On SUCCESS, obj is the destination path for a single-file copy and null
     * for a folder copy. On PROGRESS it is a boxed int. On FAILED it is turned into text with
     * String.valueOf, so a null message arrives as "null".
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                if (msg.what == SUCCESS) {
                    callback.onSuccess((String) msg.obj);
                }
                if (msg.what == PROGRESS) {
                    callback.onProgress((int) msg.obj);
                }
                if (msg.what == FAILED) {
                    callback.onFailed(String.valueOf(msg.obj));
                }
            }
        }
    };

    private FileCopyCallback callback;
    /**
     * Returns this, so the setter can be chained before a copy call.
     */
    public AssetsUtils setFileCopyCallback(FileCopyCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface FileCopyCallback {
        void onSuccess(String filePath);
        void onProgress(int percent);
        void onFailed(String error);
    }

    /**
     * Joins lines with no separator, so a file holding "a", a newline and "b" comes back as "ab".
     * A missing file gives "", and a read error gives whatever was read before it.
     */
    public String readTxtFile(String filePath) {
        String result = "";
        File f = new File(filePath);
        if (!f.exists()) return result;

        try (FileInputStream in = new FileInputStream(f)) {

            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
            in.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies one asset file to the exact path sdPath, and that path is passed to onSuccess.
     */
    public void copyAssetsFileToSD(String assetPath, final String sdPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyAssetsFileToDst(context, assetPath, sdPath);
                if (isSuccess){
                    handler.obtainMessage(SUCCESS, sdPath).sendToTarget();
                } else {
                    handler.obtainMessage(FAILED, errorStr).sendToTarget();
                }
            }
        }).start();
    }

    public void copyAssetsToSD(final String assetsPath, final String sdPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Walks the tree once to count files before copying, so the progress figures have
                // a total.
                fileCount = getAssetsFileCount(assetsPath);
                // Raising the total to 1 keeps the percent division from dividing by zero when
                // nothing is counted.
                if (fileCount < 1) fileCount = 1;
                // Set to true before the walk because copyAssetsToDst only ever sets it to false.
                isSuccess = true;
                copyAssetsToDst(context, assetsPath, sdPath);
                if (isSuccess){
                    handler.obtainMessage(SUCCESS).sendToTarget();
                } else {
                    handler.obtainMessage(FAILED, errorStr).sendToTarget();
                }
                fileCount = 0;
                copyCount = 0;
            }
        }).start();
    }

    /**
     * Same as the two-argument form, but starts from the root of assets, shown by the empty path.
     */
    public void copyAssetsToSD(final String sdPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String assetsPath = "";
                fileCount = getAssetsFileCount(assetsPath);
                if (fileCount < 1) fileCount = 1;
                isSuccess = true;
                copyAssetsToDst(context, assetsPath, sdPath);
                if (isSuccess){
                    handler.obtainMessage(SUCCESS).sendToTarget();
                } else {
                    handler.obtainMessage(FAILED, errorStr).sendToTarget();
                }
                fileCount = 0;
                copyCount = 0;
            }
        }).start();
    }


    /**
     * 将asset下面的文件复制到sd卡中
     *
     * @param context
     * @param assetPath
     * @param destDir
     */
    private void copyAssetsToDst(Context context, String assetPath, String destDir) {
        try {
            // list returns the children of a folder, and an empty array is taken to mean a file,
            // so an empty folder falls into the file branch.
            String[] fileNames = context.getAssets().list(assetPath);
            if (fileNames.length > 0) {// 如果是目录，递归查找
                File file = new File(destDir);
                if (!file.exists())
                    file.mkdirs();
                for (String fileName : fileNames) {
                    // At the top level the empty assetPath is not prefixed, so child asset paths
                    // do not start with a separator.
                    if (!assetPath.equals("")) { // 如果是子目录
                        copyAssetsToDst(context, assetPath + File.separator + fileName, destDir + File.separator + fileName);
                    } else { // 如果是顶层目录
                        copyAssetsToDst(context, fileName, destDir + File.separator + fileName);
                    }
                }
            } else {// 如果是文件
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Here destDir is the full target file path built up by the recursion, not a
                    // folder.
                    File file = new File(destDir);
                    is = context.getAssets().open(assetPath);
                    fos = new FileOutputStream(file);
                    int len = -1;
                    byte[] buffer = new byte[2 * 1024];
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    is.close();
                    fos.close();

                    copyCount ++;
                    // For example, with fileCount 12 and the third file done, copyCount is 3 and
                    // percent is 3 * 100 / 12 = 25.
                    int percent = (int) (copyCount * 100 / fileCount);
                    handler.obtainMessage(PROGRESS, percent).sendToTarget();
                } finally {
                    // 单个文件复制失败时异常交给外层，整个复制按失败处理
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                }
            }
        } catch (Exception e) {
            // The catch sits in each recursive call, so a failed file or folder sets the failure
            // result but its siblings are still copied.
            e.printStackTrace();
            errorStr = e.getMessage();
            isSuccess = false;
        }
    }

    /**
     * Derives progress from bytes, with is.available() used as the total size. For example, with
     * 4096 available, the first 2048-byte read gives 50.
     */
    private void copyAssetsFileToDst(Context context, String assetFile, String dst) {
        try (InputStream is = context.getAssets().open(assetFile);
             FileOutputStream fos = new FileOutputStream(dst)) {
            long count = is.available();
            long total = 0;
            byte[] buffer = new byte[2 * 1024];
            int byteCount = 0;
            while( -1 !=(byteCount = is.read(buffer))){
                fos.write(buffer,0,byteCount);
                total += byteCount;
                int percent = (int) (total * 100 / count);
                handler.obtainMessage(PROGRESS, percent).sendToTarget();
            }
            is.close();
            fos.flush();
            fos.close();
            // Unlike the folder copy, this routine sets the flag itself on success.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorStr = e.getMessage();
            isSuccess = false;
        }
    }


    /**
     * Decides whether an entry is a file or a folder from its path text alone. A dot in the last
     * segment counts as 1 file ("a/b.png"). No dot after the last '/' means a folder, which is
     * searched recursively ("a/b", "a.b/c"). A top-level name starting with '.' matches no branch
     * and counts as nothing. Any exception is printed and the count so far is returned.
     */
    public long getAssetsFileCount(String filePath) {
        long count = 0;
        try {
            String[] fileNames = context.getAssets().list(filePath);
            if(fileNames.length > 0){
                for(String fileName : fileNames){
                    // Empty entry names are skipped.
                    if (fileName.isEmpty()) continue;

                    String assetPath;
                    if (filePath.isEmpty()){
                        assetPath = fileName;
                    } else {
                        assetPath = filePath + "/" + fileName;
                    }

                    int separateIndex = assetPath.lastIndexOf('/');
                    int pointIndex = assetPath.lastIndexOf('.');

                    if ((separateIndex == -1) && (pointIndex == -1)) {
                        //没有分隔符， 没有后缀 , 目录
                        count += getAssetsFileCount(assetPath);
                    } else if ((separateIndex > 0) && (pointIndex > separateIndex)) {
                        count += 1;
                    } else if ((separateIndex == -1) && (pointIndex > 0)) {
                        count += 1;
                    } else if ((separateIndex > 0) && (pointIndex < separateIndex)) {
                        count += getAssetsFileCount(assetPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

}
