/* Stand-in for the Unity engine's player (the host program, not served here): keeps the messages sent to the game. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public final class UnityPlayer {
    private static final List<String[]> MESSAGES = new ArrayList<>();

    private UnityPlayer() {
    }

    /** Each message is kept as {gameObject, method, message}. */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        MESSAGES.add(new String[]{gameObject, method, message});
    }

    public static synchronized List<String[]> getSentMessages() {
        return new ArrayList<>(MESSAGES);
    }
}
