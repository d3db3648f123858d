/*
 * Saves the latest attribution to local storage, overwriting earlier values, then forwards the
 * same three fields to the game's delegate when one is given.
 */
package com.caltavia.ttplugins.core.common;

import android.util.Log;

import com.privotec.ttplugins.tt_plugins_adjust.unity.TTPUnityAdjustDelegate;

/**
 * Keeps the install attribution that the measurement plug-in reports, under the keys that
 * TTPAdjustImpl.getAdjustAttributionData reads back, and hands it on to the game.
 */
public class TTPAttribution {
    /**
     * Storage keys; changing one stops values saved under the old key from being read back.
     */
    static final String SAVED_CAMPAIGN_NAME = "savedCampaignName";
    static final String SAVED_MEDIA_SOURCE = "savedMediaSource";
    static final String SAVED_UA_CAMPAIGN = "savedUaCampaign";

    private final TTPLocalStorage mLocalStorage;

    public TTPAttribution(TTPLocalStorage localStorage) {
        mLocalStorage = localStorage;
    }

    public void handleAttributionReportToGame(TTPUnityAdjustDelegate delegate, String adjustId,
                                              String offerId, String offerName, String channel) {
        // Only adjustId is logged, and it is not stored.
        Log.d("TTPAttribution", "handleAttributionReportToGame: adjustId=" + adjustId);
        // Saving comes before the delegate call, so values persist even with no delegate: offerId
        // becomes the UA campaign, offerName the campaign name, channel the media source.
        mLocalStorage.setString(SAVED_UA_CAMPAIGN, offerId);
        mLocalStorage.setString(SAVED_CAMPAIGN_NAME, offerName);
        mLocalStorage.setString(SAVED_MEDIA_SOURCE, channel);
        if (delegate != null) {
            delegate.onInstallationChanged(offerId, offerName, channel);
        }
    }
}
