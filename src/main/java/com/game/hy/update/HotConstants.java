/*
 * Shared static settings for the hot-update flow: remote version and file locations, a template
 * for the zip address, local file names, and integer state codes. The fields are not final, so any
 * code can reassign them at runtime.
 */
package com.game.hy.update;

public class HotConstants {

    public static boolean HotFix = true;
    public static String CheckVersionUrl = "https://update.game-host.example/hy/gp2/version.json";
    public static String FileUrl = "https://update.game-host.example/hy/gp2/game/";
    /**
     * The %d is filled with an integer when String.format is used on this template.
     */
    public static String ZipUrl = "https://update.game-host.example/hy/gp2/game_%d.zip";
    public static String LocalVersion = "version.json";
    public static String VersionTag = "versionTag";
    public static String gameDir = "game";
    public static String zipFile = "game.zip";
    public static String localGameUrl = "file:///android_asset/index.html";
    public static String gameUrl = "http://game/index.html";



    /**
     * State codes run from 0 to 6 in the order the names list the stages.
     */
    public static int State_None = 0;
    public static int State_Copy = 1;
    public static int State_Check = 2;
    public static int State_Download_Zip = 3;
    public static int State_Unzip = 4;
    public static int State_Download_File = 5;
    public static int State_Success = 6;


    public static String getFileDirByUrl(String rootUrl) {
        String fileUrl = rootUrl.substring(0, rootUrl.lastIndexOf('/') + 1);
        fileUrl = fileUrl.replaceFirst("://", "/");
        fileUrl = fileUrl.replace(":", "#0A");
        return fileUrl;
    }

}
