package com.caltavia.ttplugins.adjust

import android.net.Uri

class AdjustLinkFilter {
    @JvmField
    val trackingParamNames = listOf("adj_t", "adjust_t", "adjust_reftag")
    @JvmField
    val seenUris = LinkedHashSet<String>()

    // Returns true only the first time a URI carrying an Adjust tracking parameter is seen.
    fun isFirstAdjustUri(uri: Uri): Boolean {
        // Opaque URIs such as mailto links have no query, and Android throws when asked for one.
        if (uri.isOpaque) return false
        val paramNames = uri.queryParameterNames
        for (param in trackingParamNames) {
            if (paramNames.contains(param)) {
                // The whole URI text is the dedup key, so reordered or extra parameters make a
                // link count as new.
                val uriStr = uri.toString()
                if (seenUris.contains(uriStr)) return false
                seenUris.add(uriStr)
                return true
            }
        }
        return false
    }
}
