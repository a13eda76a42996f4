package com.sylatec.library;

import com.unity3d.player.UnityPlayer;

/**
 * Hands a push message's body straight to the game while it is on screen.
 */
public class SylatecPUSHBridge {

    /**
     * True when the game took the body, so no notification is needed.
     */
    public static boolean intercept(String content) {
        // A second started activity, such as the web page, makes the count 2. The body then goes
        // to a notification instead of the game.
        if (BaseSylaTecProvider.activityCount == 1 && BaseSylaTecProvider.sForegroundActivity != null) {
            UnityPlayer.UnitySendMessage("SylaTecSDKObj", "ReceivePushMessage", content);
            return true;
        }
        return false;
    }
}
