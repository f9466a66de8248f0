/*
 * Checks that the loading image follows the page's game_start and show_splash messages, and that
 * sendToNative gets both of its replies.
 */
package com.game.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameTestBase {

    @Test
    public void loadingImageFollowsThePageAndSendToNativeIsAnswered() {
        EgretNativeAndroid page = startGame();
        assertEquals("http://game/index.html", page.getGameUrl());
        // The loading image is the second child of the root layout. game_start removes it, leaving
        // one child, and show_splash adds it again.
        assertTrue(page.getRootFrameLayout().getChildAt(1) instanceof ImageView);
        page.callNative("game_start", "");
        assertEquals(1, page.getRootFrameLayout().getChildCount());
        page.callNative("show_splash", "");
        assertTrue(page.getRootFrameLayout().getChildAt(1) instanceof ImageView);
        page.callNative("sendToNative", "hello");
        assertTrue(sent(page, "sendToJS Get message: hello"));
        // A single sendToNative produces both the echo and an opcode 1 message with code 0.
        assertTrue(sent(page, "sendEgmToJS {\"opcode\":1,\"code\":0}"));
    }
}
