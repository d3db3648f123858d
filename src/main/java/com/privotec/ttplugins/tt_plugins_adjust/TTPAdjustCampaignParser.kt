package com.privotec.ttplugins.tt_plugins_adjust

/**
 * Parses a campaign string from Adjust that may include a trailing ` (Id)`
 * suffix, e.g. `"Campaign Name (12345)"`.
 *
 * Derived helpers:
 *   - `offerIdOrName` returns `id` when present, otherwise falls back to the
 *     trimmed input (or `"NA"` when that is also blank).
 *   - `offerName` returns the part before the `" (id)"` suffix, the trimmed
 *     input when there is no suffix, or `"NA"` when the input is blank.
 */
class TTPAdjustCampaignParser(
    input: String?,
) {
    private val rawName: String?
    private val rawId: String?

    init {
        // Blank or null input leaves both fields null, so both getters return "NA".
        if (input.isNullOrBlank()) {
            rawName = null
            rawId = null
        } else {
            // Greedy first group makes the last parenthesised part the id: "A (b) (c)" gives name
            // "A (b)", id "c". Whitespace before "(" is required, so "A(1)" stays a plain name.
            val pattern = Regex("^(.*)\\s+\\(([^)]*)\\)$")
            val match = pattern.matchEntire(input.trim())
            if (match != null) {
                rawName = match.groupValues[1].trim()
                rawId = match.groupValues[2].trim().ifEmpty { null }
            } else {
                rawName = input.trim()
                rawId = null
            }
        }
    }

    val offerIdOrName: String
        get() =
            rawId
                ?: rawName
                ?: "NA"

    val offerName: String
        get() = rawName ?: "NA"
}
