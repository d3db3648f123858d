/*
 * Forwards Adjust callbacks to Unity through the injected messenger: each method logs its input,
 * then sends one named message. Installation data is packed into a JSON object before sending, and
 * if building that object throws a JSONException, the error is logged and no message is sent.
 */
package com.privotec.ttplugins.tt_plugins_adjust.unity

import android.util.Log
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger
import org.json.JSONException
import org.json.JSONObject

class TTPUnityAdjustDelegate(
    private val mUnityMessenger: TTPUnityMessenger,
) {
    fun onAdjustIdReceived(
        adjustId: String,
    ) {
        Log.d(TAG, "onAdjustIdReceived: $adjustId")
        // The ID is sent as the raw payload, with no JSON wrapping and no empty check, unlike the
        // installation message.
        mUnityMessenger.unitySendMessage("OnAdjustIdReceived", adjustId)
    }

    // Unity callbacks
    fun onAdjustDeeplinkReceived(
        linkUri: String,
    ) {
        Log.d(TAG, "onAdjustDeeplinkReceived: uri=$linkUri")
        mUnityMessenger.unitySendMessage("OnAdjustDeeplinkReceived", linkUri)
    }

    fun onInstallationChanged(
        campaignId: String,
        campaignName: String,
        mediaSource: String,
    ) {
        Log.d(
            TAG,
            "onInstallationChanged: campaignId=$campaignId, campaignName=$campaignName, mediaSource=$mediaSource",
        )

        try {
            val attributionJson =
                JSONObject().apply {
                    // Only empty strings become "NA". For example, campaignId "" yields
                    // {"campaignId":"NA",...}, while a blank value like " " is sent unchanged.
                    put("campaignId", campaignId.ifEmpty { "NA" })
                    put("mediaSource", mediaSource.ifEmpty { "NA" })
                    put("campaignName", campaignName.ifEmpty { "NA" })
                }
            mUnityMessenger.unitySendMessage(
                "AdjustInstallationReceived",
                attributionJson.toString(),
            )
        } catch (e: JSONException) {
            Log.e(TAG, "Error creating JSON object for OnInstallationChanged", e)
        }
    }

    companion object {
        private const val TAG = "TTPUnityAdjustDelegate"
    }
}
