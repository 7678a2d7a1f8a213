/* Stand-in for the Unity engine player (not the real library): only the members this project calls. */
package com.unity3d.player;

public final class UnityPlayer {

    private UnityPlayer() {
    }

    /**
     * The engine would hand the message to a script on the named game object; the stand-in prints
     * it as the game would receive it, one line on System.out.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
