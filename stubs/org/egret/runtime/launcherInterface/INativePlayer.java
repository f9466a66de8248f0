package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret native runtime's player interface (an engine that is not rebuilt here):
 * only the callback type that the app registers for the game page's calls.
 */
public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
