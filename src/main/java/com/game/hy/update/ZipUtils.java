/*
 * Extracts a zip archive into the folder that contains it, reports percentage progress and a final
 * success flag, and deletes the archive only when extraction succeeds. asyncUnzip runs the same
 * work on a new thread, so its callbacks arrive on that thread.
 */
package com.game.hy.update;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static void asyncUnzip(String filePath, UnZipListener listener) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                unzip(filePath, listener);
            }
        });
        task.start();
    }
    /**
     * A missing archive reports failure at once, without extracting anything.
     */
    public static void unzip(String zipFile, UnZipListener listener) {
        File zFile = new File(zipFile);
        if (!zFile.exists()) {
            if (listener != null)
            {
                listener.onCompleted(false);
            }
            return;
        }
        long zipSize = ZipUtils.getZipSize(zipFile);
        long totalLen = 0;
        // dest ends with "/" so each entry name is appended as a path relative to the archive's
        // folder.
        String dest = zFile.getParent()+"/";
        try (FileInputStream in = new FileInputStream(zFile.getAbsolutePath());
             ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry entry;
            while (((entry = zipInputStream.getNextEntry()) != null)) {
                try {
                    int count;
                    byte data[] = new byte[4096];
                    String fileName = entry.getName();
                    File file = new File(dest + fileName);
                    // 跳过解压到目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(dest).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Names ending in "/" are directory entries; they are created and have no data
                    // to copy.
                    if (fileName.endsWith("/")) {
                        file.mkdirs();
                        continue;
                    }
                    // The parent folders are created here because a file entry may come before its
                    // directory entry, or have none.
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    FileOutputStream out = new FileOutputStream(file);
                    try (BufferedOutputStream bufferedOut = new BufferedOutputStream(out, 4096)) {
                        while ((count = zipInputStream.read(data, 0, 4096)) != -1) {
                            totalLen += count;
                            // The percentage is bytes written so far times 100 divided by the
                            // total uncompressed size; with entries of 300 and 700 bytes the total
                            // is 1000, so 250 bytes written reports 25.
                            long percentage = totalLen * 100/ zipSize;
                            if (listener != null) {
                                listener.onUnzipProgress((int)percentage);
                            }
                            bufferedOut.write(data, 0, count);
                        }
                        bufferedOut.flush();
                        bufferedOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrowing ends the whole extraction at the first failing entry; the outer
                    // handler then reports failure and the zip is kept.
                    throw e;
                }
            }

            zipInputStream.close();} catch (Exception e) {
            e.printStackTrace();

            if (listener != null)
            {
                listener.onCompleted(false);
            }
            return;
        }

        // Reached only after every entry has been processed, so the archive is removed just before
        // success is reported.
        zFile.delete();

        if (listener != null)
        {
            listener.onCompleted(true);
        }
    }

    /**
     * Sums the uncompressed sizes recorded in the archive's directory; if the archive cannot be
     * read, it returns 1 so the progress division has a nonzero divisor.
     */
    static long getZipSize(String zipFile)
    {
        long size = 0;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                size += e.getSize();
            }
        }catch (Exception e)
        {
            size = 1;
        }

        return size;
    }

    public interface UnZipListener {
        void onUnzipProgress(int percentage);
        void onCompleted(boolean success);
    }
}
