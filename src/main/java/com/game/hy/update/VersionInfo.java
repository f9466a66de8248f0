/*
 * Models the version JSON: a resource version number, a game number that selects full zip
 * packages, and the list of files. The string constructor parses with org.json and keeps only
 * valid file entries, while fromJson parses with Gson and fills the same fields by name.
 */
package com.game.hy.update;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionInfo {
    private int version;
    private int game;
    private List<VFile> files;

    public VersionInfo() {
        files = new ArrayList<>();
        version = 0;
    }

    /**
     * Missing "version" or "game" values default to 1; any parse error is swallowed and leaves
     * whatever was parsed so far.
     */
    public VersionInfo(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            version = jsonObject.optInt("version", 1);
            game = jsonObject.optInt("game", 1);
            files = new ArrayList<>();

            JSONArray jsonFiles = jsonObject.optJSONArray("files");
            for (int i = 0; i < jsonFiles.length(); i++) {
                JSONObject jsonFile = jsonFiles.getJSONObject(i);
                VFile vFile = new VFile(jsonFile);
                if (vFile.isValid()) {
                    files.add(vFile);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns, in list order, the files changed after localVersion; a null or empty list gives an
     * empty result. With localVersion 5 and files at ver 5, 6 and 7, only the ver 6 and 7 files
     * are returned.
     */
    public List<VFile> getDownloadList(int localVersion) {
        List<VFile> downloadList = new ArrayList<VFile>();
        if (files != null && files.size() > 0) {
            for (VFile vf : files) {
                if (vf.getVer() > localVersion) {
                    downloadList.add(vf);
                }
            }
        }

        return downloadList;
    }

    /**
     * Formats the summed size: at least 1 MiB shows megabytes with two decimals, at least 1 KiB
     * shows kilobytes, and anything smaller, including zero, shows "1KB". For example, 1536 bytes
     * gives "1.50KB" and 3145728 bytes gives "3.00M".
     */
    public static String getTotalSize(List<VFile> files) {
        double fileSize = 0;
        if (files != null && files.size() > 0) {
            for (VFile vf : files) {
                fileSize += vf.getSize();
            }
        }

        String showSize = "";
        if (fileSize >= 1024 * 1024) {
            showSize += new BigDecimal(fileSize / (1024.0 * 1024)).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "M";
        } else if (fileSize >= 1024) {
            showSize += new BigDecimal(fileSize / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "KB";
        } else {
            showSize += 1 + "KB";
        }

        return showSize;
    }

    /**
     * Gson maps the JSON keys version, game and files onto the fields by name; unlike the string
     * constructor, it does not drop file entries with empty names.
     */
    public static VersionInfo fromJson(String jsonInfo) {
        Gson gson = new Gson();
        return gson.fromJson(jsonInfo, VersionInfo.class);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getGame() {
        return game;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public List<VFile> getFiles() {
        return files;
    }

    public void setFiles(List<VFile> files) {
        this.files = files;
    }
}
