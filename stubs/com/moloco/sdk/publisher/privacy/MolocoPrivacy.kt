/* Stand-in for the Moloco SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    data class PrivacySettings(
        val isUserConsent: Boolean? = null,
        val isAgeRestrictedUser: Boolean? = null,
        val isDoNotSell: Boolean? = null,
    )

    @JvmStatic
    var privacySettings: PrivacySettings = PrivacySettings()
        private set

    @JvmStatic
    fun setPrivacy(settings: PrivacySettings) {
        privacySettings = settings
    }
}
