package com.caltavia.ttplugins.core.interfaces.internal;

import com.unity3d.player.UnityPlayer;

/** Sends a message to the game's plug-in object in the Unity player. */
public interface TTPUnityMessenger {
    String GAME_OBJECT = "TTPluginsGameObject";

    void unitySendMessage(String method, String message);

    class UnityPlayerMessenger implements TTPUnityMessenger {
        @Override
        public void unitySendMessage(String method, String message) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
        }
    }
}
