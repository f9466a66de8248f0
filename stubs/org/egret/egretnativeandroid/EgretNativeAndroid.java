package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native runtime (the engine that renders the game page; not rebuilt
 * here). It keeps the configuration, the started url, the interfaces the app registers and every
 * message sent to the page, so that a run or a test can play the page's part: callNative() is a
 * call from the page's JavaScript, sentToPage holds "name message" for each call the other way.
 */
public class EgretNativeAndroid {
    /** The last player created, where a run or a test can reach it. */
    public static EgretNativeAndroid last;

    public final Config config = new Config();
    public final List<String> sentToPage = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Context context;
    private FrameLayout rootLayout;
    private String gameUrl;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        last = this;
    }

    /** The engine draws with OpenGL ES 2.0 or newer. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /** Starts the game page; the root layout holds the game's view. */
    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        gameUrl = url;
        rootLayout = new FrameLayout(context);
        rootLayout.addView(new FrameLayout(context));
        return true;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        sentToPage.add(name + " " + message);
    }

    /** The page's JavaScript calls the interface registered under name; false if there is none. */
    public boolean callNative(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }
}
