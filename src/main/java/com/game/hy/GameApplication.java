/*
 * Application subclass with no overrides, so the platform's default behaviour applies.
 */
package com.game.hy;

import android.app.Application;

public class GameApplication extends Application {
}
