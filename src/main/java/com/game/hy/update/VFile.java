/*
 * Holds one downloadable file entry from the version JSON: its relative name, the version in which
 * it changed, and its byte size.
 */
package com.game.hy.update;

import org.json.JSONObject;

public class VFile {
    private String file;
    private int ver;
    private long size;
    public VFile()
    {
        file = "";
        ver = 0;
        size = 0;
    }
    /**
     * Parse errors are swallowed; if the text is not JSON, file stays null and ver and size stay
     * 0, which isValid rejects.
     */
    public VFile(String filestr)
    {
        try {
            JSONObject jsonObject = new JSONObject(filestr);
            file = jsonObject.optString("file", "");
            // A missing "ver" defaults to 1, so such a file is listed for download whenever the
            // local version is 0.
            ver = jsonObject.optInt("ver", 1);
            size = jsonObject.optLong("size", 0);
        }catch (Exception e)
        {

        }
    }
    public VFile(JSONObject jsonObject)
    {
        file = jsonObject.optString("file", "");
        ver = jsonObject.optInt("ver", 1);
        size = jsonObject.optLong("size", 0);
    }
    /**
     * Valid only with a non-null, non-empty name.
     */
    public boolean isValid()
    {
        if (this.file != null && this.file.length() > 0)
        {
            return true;
        }
        return false;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
