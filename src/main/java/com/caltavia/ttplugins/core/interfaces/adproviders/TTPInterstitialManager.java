/*
 * Loads, checks and shows one interstitial for the game.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

public interface TTPInterstitialManager {
    void loadAd();

    boolean isLoaded();

    void show();
}
