/*
 * Forwards Android-side events to a Unity scene object named "UnityHandler" through
 * UnitySendMessage. Lifecycle events go to its "Handle" method as the enum constant's name, and
 * purchase ids go to "PurchaseSuccess" as decimal text.
 */
package com.yx.uabridge;

import com.unity3d.player.UnityPlayer;

public class UnityHandler {

    private static UnityHandler sUnityHandler;
    public static String GAMEOBJECT_NAME = "UnityHandler";
    public static String METHOD_NAME = "Handle";
    public static String PURCHASE = "PurchaseSuccess";

    /**
     * The shared instance is created lazily on the first call and reused afterwards.
     */
    public static UnityHandler getInstance() {
        if (sUnityHandler == null) {
            sUnityHandler = new UnityHandler();
        }
        return sUnityHandler;
    }

    public enum Message {
        onCreate,
        onStart,
        onResume,
        onPause,
        onStop,
        onDestroy,
        onFullScreenClosed
    }

    public void sendMessage(Message message) {
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, METHOD_NAME, message.toString());
    }
    public void onPurchaseSuccess(int id){
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, PURCHASE, "" + id);
    }
}
