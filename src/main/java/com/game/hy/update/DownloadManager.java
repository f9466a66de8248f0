/*
 * Runs a list of DownloadTasks at the same time on a fixed-size thread pool and reports overall
 * progress and completion to one DownloadListener. addTask replaces each task's listener with one
 * that counts successes and failures, each under its own lock. Each success reports successNum *
 * 100 / taskList.size(). start resets the counters, submits every task and shuts the pool down. A
 * watcher thread then waits for the pool to terminate before sending the final progress and
 * onCompleted. Tasks must be added before start, because the list size is the denominator.
 */
package com.game.hy.update;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static DownloadManager mInstance;


    /**
     * Read only when start creates the pool, so a change affects the next start.
     */
    private int maxThreadSize = 5;

    /**
     * Created by the first addTask; start reads it directly, so at least one task must be added
     * first.
     */
    List<DownloadTask> taskList;

    private ExecutorService mExecutor;

    /**
     * Each counter has its own lock object, so successes and failures are counted under separate
     * locks.
     */
    private int successNum;
    private int failedNum;
    private Object failedObj = new Object();
    private Object successObj = new Object();

    /**
     * A no-op default means listener calls never need a null check; setListener ignores a null
     * argument.
     */
    private DownloadListener mListener = new DownloadListener() {
        @Override
        public void onCompleted(boolean success,int failedNum) {
        }
        @Override
        public void onProgress(int percent) {

        }
    };

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    public void setMaxThreadSize(int maxThreadSize) {
        this.maxThreadSize = maxThreadSize;
    }

    public void setListener(DownloadListener mListener) {
        if (mListener != null) {
            this.mListener = mListener;
        }
    }

    public void start() throws InterruptedException {
        successNum = 0;
        failedNum = 0;
        // 每次下载用新的线程池，上一次的已在结束时关闭
        mExecutor = Executors.newFixedThreadPool(maxThreadSize);
        for (int i = 0; i < taskList.size(); i++) {
            DownloadTask task = taskList.get(i);
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        }
        // After shutdown the pool accepts no new work but lets the submitted tasks finish, so
        // isTerminated becomes true only after every task has ended.
        mExecutor.shutdown();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (mExecutor.isTerminated()) {
                        break;
                    }
                }
                // These calls run on the watcher thread, not the main thread. For example, with 4
                // tasks and 3 successes this reports 75, then onCompleted(false, 1).
                mListener.onProgress(successNum * 100 / taskList.size());
                mListener.onCompleted((successNum == taskList.size()), failedNum);
            }
        }).start();
    }

    public void addTask(DownloadTask task) {
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        // Replaces any listener already set on the task.
        task.setListener(new DownloadTask.DownloadTaskListener() {
            @Override
            public void onSuccess(String name) {
                synchronized (successObj) {
                    successNum++;
                    // Called on the pool thread of the task that succeeded. For example, 2
                    // successes out of 8 tasks reports 25.
                    mListener.onProgress(successNum * 100 / taskList.size());
                }
            }

            @Override
            public void onFailed() {
                synchronized (failedObj) {
                    failedNum++;
                }
            }

            @Override
            public void onProgress(int percent) {

            }
        });
        taskList.add(task);
    }

    /**
     * Same counting as the other addTask, but builds the task from the URL and the target path.
     */
    public void addTask(String fileUrl,String filePath) {
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        DownloadTask task = new DownloadTask(fileUrl,filePath);
        task.setListener(new DownloadTask.DownloadTaskListener() {
            @Override
            public void onSuccess(String name) {
                synchronized (successObj) {
                    successNum++;
                    mListener.onProgress(successNum * 100 / taskList.size());
                }
            }

            @Override
            public void onFailed() {
                synchronized (failedObj) {
                    failedNum++;
                }
            }

            @Override
            public void onProgress(int percent) {

            }
        });
        taskList.add(task);
    }

    public interface DownloadListener {
        void onCompleted(boolean success, int failedNum);
        void onProgress(int percent);
    }

}
