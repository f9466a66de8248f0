/*
 * Drives a game resource hot update: on first run it copies the bundled game folder to external
 * storage through AssetsUtils, then fetches a remote version JSON and either downloads and unpacks
 * a full zip or downloads only the changed files. The copy, HTTP, download and unzip work runs on
 * other threads and reports back through mHandler, which delivers each event to handleMsg. mState
 * records the current stage so that handleMsg can choose the next step for the same kind of event.
 * initHot must run before startCheck, because it creates the handler, the helpers and the preload
 * path that every later step reads. Progress and the final result go to the HotListener.
 */
package com.game.hy.update;

import android.app.Activity;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class HotUpdateHelper implements HotHandler.HandleListener{

    /**
     * Single shared instance, created on the first getInstance call and returned on every later
     * call.
     */
    private static HotUpdateHelper mInstance = null;
    private HotHandler mHandler = null;
    private AssetsUtils mAssetsUtil = null;
    private DownloadManager mDownloadMgr = null;
    private Activity mActivity = null;
    private String mPreloadPath = null;
    /**
     * Current stage of the update; handleMsg reads it to decide what a download or unzip success
     * means, and progress and failure events are reported under it.
     */
    private int mState = HotConstants.State_None;
    /**
     * No-op default, so callbacks can still be made when initHot receives a null listener.
     */
    private HotListener mListener = new HotListener() {
        @Override
        public void onHotProgress(int state, int progress) {

        }
        @Override
        public void onHotCompleted(boolean success, int state) {

        }
    };
    public HotUpdateHelper() {
    }
    public static HotUpdateHelper getInstance() {
        if(mInstance == null)
        {
            mInstance = new HotUpdateHelper();
        }
        return mInstance;
    }

    //初始化热更新创建热更新路径
    public void initHot(Activity activity, HotListener listener) {
        this.mActivity = activity;
        this.mHandler = new HotHandler();
        this.mHandler.setListener(this);
        this.mAssetsUtil = AssetsUtils.getInstance(mActivity);
        // After the assets copy succeeds, the flow continues on the zip path with game version 1;
        // a copy failure ends the update under State_Copy.
        mAssetsUtil.setFileCopyCallback(new AssetsUtils.FileCopyCallback(){
            @Override
            public void onSuccess(String path) {
                HotUpdateHelper.this.checkOrDownloadZip(1);
            }

            @Override
            public void onProgress(int percentage) {
                HotUpdateHelper.this.mListener.onHotProgress(mState, percentage);
            }

            @Override
            public void onFailed(String errorReason) {
                HotUpdateHelper.this.mListener.onHotCompleted(false, HotConstants.State_Copy);
            }
        });
        mDownloadMgr = DownloadManager.getInstance();
        // Used for incremental file downloads: on success the remote version file saved earlier in
        // tmp/ is moved into the game directory before the success message is sent, so the new
        // version is recorded only when the download manager reports success.
        mDownloadMgr.setListener(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                HotUpdateHelper.this.mHandler.sendDownloadProgress(progress);
            }
            @Override
            public void onCompleted(boolean success, int failCount) {
                if (success) {
                    String gameDir = HotUpdateHelper.this.mPreloadPath + HotConstants.getFileDirByUrl(HotConstants.gameUrl);
                    HotUpdateHelper.this.copyRemoteVersionTo(gameDir);
                }
                HotUpdateHelper.this.mHandler.sendDownloadMsg(success, "");
            }
        });

        // The preload path is the parent of the app's external DCIM files directory and keeps the
        // trailing slash; for example ".../files/DCIM" becomes ".../files/".
        String path = mActivity.getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath();
        path = path.substring(0, path.lastIndexOf("/") + 1);
        this.mPreloadPath = path;
        mState = HotConstants.State_None;
        // A null listener keeps the no-op default.
        if (listener != null){
            this.mListener = listener;
        }

    }
    public String getPreloadPath()
    {
        return mPreloadPath;
    }
    //开始检查本地和远程的差异
    public void startCheck() {
        String gameDir = mPreloadPath + HotConstants.getFileDirByUrl(HotConstants.gameUrl);
        // Three cases: with no version tag in the game directory the bundled assets are copied
        // first; with a tag but no local version file the zip path is taken; with both present the
        // remote check runs directly.
        File fVersion = new File(gameDir + HotConstants.VersionTag);
        if (fVersion.exists())
        {
            //本地存在version文件，检查资源文件，升级
            File fLocalVersion = new File(gameDir + HotConstants.LocalVersion);
            if (fLocalVersion.exists())
            {
                mState = HotConstants.State_Check;
                checkForUpdate();
            } else {
                //更新
                checkOrDownloadZip(1);
            }
        }
        else {
            //ZIP安装包
            mState = HotConstants.State_Copy;
            mAssetsUtil.copyAssetsToSD(HotConstants.gameDir, gameDir);
        }
    }

    //下载 更新/zip包
    private void checkOrDownloadZip(int gameVer) {
        // If a local version file exists, only a remote check is needed; otherwise the directory
        // is created and the full zip for gameVer is downloaded, with gameVer filled into the
        // ZipUrl format string.
        String gameDir = mPreloadPath + HotConstants.getFileDirByUrl(HotConstants.gameUrl);
        File fLocalVersion = new File(gameDir + HotConstants.LocalVersion);
        if (fLocalVersion.exists())
        {
            //检查资源文件，升级
            mState = HotConstants.State_Check;
            checkForUpdate();
        } else {
            File destFilePath = new File(gameDir);
            if (!destFilePath.exists()) {
                destFilePath.mkdirs();
            }
            //zip包
            mState = HotConstants.State_Download_Zip;
            final String zipUri = String.format(HotConstants.ZipUrl, gameVer);
            downloadZip(zipUri, gameDir);
        }
    }

    //检查资源文件更新
    private void checkForUpdate() {
        // The response is passed on through mHandler instead of being handled on the HTTP worker
        // thread; a failed request arrives as an empty string.
        HttpClient.asyncGet(HotConstants.CheckVersionUrl, new HttpClient.HttpListener() {
            @Override
            public void onCompleted(String content) {
                HotUpdateHelper.this.mHandler.sendCheckUpdateMsg(content);
            }
        });
    }

    //检查更新
    private void checkUpdate(String jsonVersion) {
        String gameDir = mPreloadPath + HotConstants.getFileDirByUrl(HotConstants.gameUrl);
        // An empty response, which HttpClient returns on any failure or non-200 reply, is treated
        // as nothing to update and reported as success.
        if (jsonVersion == null || TextUtils.isEmpty(jsonVersion) ) {
            //远程版本检查失败
            mListener.onHotCompleted(true, HotConstants.State_Success);
            return;
        }
        VersionInfo serverVersionInfo = VersionInfo.fromJson(jsonVersion);
        VersionInfo localVersionInfo = VersionInfo.fromJson(AssetsUtils.getInstance(mActivity).readTxtFile(gameDir + HotConstants.LocalVersion));
        // A higher game number means a full zip; otherwise a higher version means an incremental
        // download of the files whose ver is above the local version. Example: local game 1
        // version 5 against server game 1 version 7 with files at ver 5, 6 and 7 downloads only
        // the ver 6 and 7 files.
        if (serverVersionInfo.getGame() > localVersionInfo.getGame())
        {
            //zip包
            final String zipUri = String.format(HotConstants.ZipUrl, serverVersionInfo.getGame());
            downloadZip(zipUri, gameDir);
        } else if(serverVersionInfo.getVersion() > localVersionInfo.getVersion()){
            //资源文件
            if (writeRemoteVersionToTmp(jsonVersion)) {
                // The server JSON has just been saved to tmp/ and is moved into place only after
                // the downloads succeed; if it could not be saved, nothing is downloaded and the
                // stage fails.
                mState = HotConstants.State_Download_File;
                List<VFile> files = serverVersionInfo.getDownloadList(localVersionInfo.getVersion());
                downloadRes(files, gameDir);
            } else {
                ////记录版本号失败
                this.mListener.onHotCompleted(false, HotConstants.State_Download_File);
            }
        }
        else {
            this.mListener.onHotCompleted(true, HotConstants.State_Success);
        }
    }

    //下载zip包
    private void downloadZip(String zipUrl, String dstPath) {
        // Set here as well because checkUpdate reaches this method without setting the stage, and
        // handleMsg unpacks a download only when the stage is State_Download_Zip.
        mState = HotConstants.State_Download_Zip;
        final String zipPath = dstPath + HotConstants.zipFile;
        DownloadTask zipTask = new DownloadTask(zipUrl, zipPath);
        zipTask.setListener(new DownloadTask.DownloadTaskListener() {
            @Override
            public void onSuccess(String path) {
                HotUpdateHelper.this.mHandler.sendDownloadMsg(true, path);
            }

            @Override
            public void onProgress(int progress) {
                HotUpdateHelper.this.mHandler.sendDownloadProgress(progress);
            }

            @Override
            public void onFailed() {
                HotUpdateHelper.this.mHandler.sendDownloadMsg(false, "");
            }
        });
        // Each zip download runs on its own thread; its callbacks are relayed through mHandler,
        // and the zip path is carried with the success message.
        new Thread(zipTask).start();
    }

    //解压zip包
    private void unZip(String zipPath) {
        // ZipUtils extracts into the folder that holds the archive, which is the game directory,
        // and deletes the zip on success.
        mState = HotConstants.State_Unzip;
        ZipUtils.asyncUnzip(zipPath, new ZipUtils.UnZipListener() {
            @Override
            public void onCompleted(boolean success) {
                HotUpdateHelper.this.mHandler.sendUnzipMsg(success);
            }

            @Override
            public void onUnzipProgress(int progress) {
                HotUpdateHelper.this.mHandler.sendUnzipProgress(progress);
            }
        });
    }

    //下载更新资源文件
    private void downloadRes(List<VFile> files, String dstPath) {
        // Each file URL is FileUrl plus the file's relative name, and the file is saved at the
        // same relative name under dstPath.
        for (int i = 0; i < files.size(); i++) {
            final String sURL = HotConstants.FileUrl + files.get(i).getFile();
            String localName = dstPath + files.get(i).getFile();
            // Names that resolve outside dstPath, such as "../x", are skipped rather than
            // downloaded.
            if (!isInsideDir(dstPath, localName)) {
                continue;
            }
            mDownloadMgr.addTask(sURL, localName);
        }
        // An exception while starting is reported as a failed download under the current stage.
        try {
            mState = HotConstants.State_Download_File;
            mDownloadMgr.start();
        }catch (Exception e)
        {
            mHandler.sendDownloadMsg(false, "");
        }

    }

    //收到消息
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case HotHandler.CHECK_UPDATE:
                //远程版本信息
                String jsonVersion = (String) msg.obj;
                // Surrounding whitespace is removed before parsing; an empty reply reaches
                // checkUpdate as an empty string.
                jsonVersion = jsonVersion.trim();
                checkUpdate(jsonVersion);
                break;
            // A zip download is unpacked next; any other successful download, meaning the
            // incremental files, triggers another remote check against the updated local files.
            case HotHandler.DOWNLOAD_SUCCESS:
                //下载完成
                if (mState == HotConstants.State_Download_Zip) {
                    String zipPath = (String) msg.obj;
                    unZip(zipPath);
                }else {
                    //更新资源文件为之前的失败做准备
                    checkForUpdate();
                }
                break;
            // Failures report the stage that was running, for example State_Download_Zip or
            // State_Download_File.
            case HotHandler.DOWNLOAD_FAILED:
                //下载失败
                mListener.onHotCompleted(false, mState);
                break;
            // Both progress kinds carry an Integer percentage and are reported under the current
            // stage.
            case HotHandler.DOWNLOAD_PROGRESS:
            case HotHandler.UNZIP_PROGRESS:
                //下载/解压进度
                mListener.onHotProgress(mState, (Integer)msg.obj);
                break;
            // After a zip is unpacked during State_Unzip, the remote check runs again so that
            // newer incremental files can be fetched on top of the zip.
            case HotHandler.UNZIP_SUCCESS:
                //解压完成
                if (mState == HotConstants.State_Unzip) {
                    //更新资源文件
                    checkForUpdate();
                }else {
                    mListener.onHotCompleted(true, HotConstants.State_Success);
                }
                break;
            case HotHandler.UNZIP_FAILED:
                //解压失败
                mListener.onHotCompleted(false, HotConstants.State_Unzip);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the raw server JSON as tmp/version.json under the preload path, creating tmp/ if
     * needed, in the platform default charset; returns false on any write error.
     */
    private boolean writeRemoteVersionToTmp(String remoteVersion) {
        String tmpDir = mPreloadPath + "tmp/";
        File fPath = new File(tmpDir);
        if (!fPath.exists()) {
            fPath.mkdirs();
        }

        File file = new File(tmpDir + "version.json");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(remoteVersion.getBytes());        // 写字符串
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; the
     * appended separator stops a sibling such as "/a/game2" from matching the base "/a/game".
     * Returns false when a path cannot be resolved.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    //把临时的远程version文件移动到游戏目录
    private boolean copyRemoteVersionTo(String gameDir) {
        // Moves rather than copies; renameTo returns false if the tmp file is missing or cannot be
        // moved.
        String tmpfile = mPreloadPath + "tmp/version.json";
        String dstfile = gameDir + "version.json";
        return new File(tmpfile).renameTo(new File(dstfile));
    }

    /**
     * Receives stage-tagged progress and a completion result; every successful completion in this
     * class passes State_Success as the state.
     */
    public interface HotListener {
        void onHotProgress(int state, int progress);
        void onHotCompleted(boolean success, int state);
    }

}
