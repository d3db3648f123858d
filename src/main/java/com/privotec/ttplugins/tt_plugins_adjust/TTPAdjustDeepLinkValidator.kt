package com.privotec.ttplugins.tt_plugins_adjust

import android.net.Uri

/**
 * Validates Adjust deep links and manages URL deduplication.
 *
 * Checks for the presence of at least one expected Adjust query parameter and
 * ensures the same URL is not accepted twice by this instance.
 */
class TTPAdjustDeepLinkValidator {
    private val requiredParams = listOf("adj_t", "adjust_t", "adjust_reftag")
    private val urlCache = mutableSetOf<String>()

    /**
     * Returns true if the URI contains at least one expected Adjust parameter
     * and has not been accepted before; accepted URLs are remembered.
     */
    fun validate(uri: Uri): Boolean {
        if (uri.isOpaque) return false
        val queryParams = uri.queryParameterNames
        if (!requiredParams.any { queryParams.contains(it) }) {
            return false
        }
        // Deduplication compares the full URL string, so the same link with reordered parameters
        // counts as new.
        val url = uri.toString()
        if (urlCache.contains(url)) {
            return false
        }
        // Only URLs that passed the parameter check are remembered; entries are never removed.
        urlCache.add(url)
        return true
    }
}
