/*
 * Lists the pairing states that ConnectActivity reports, each with the text shown after the
 * module's name. The text is resolved once, when the enum is first loaded.
 */
package com.obsavik.advancedcoding.activity

import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.locale

enum class PairingStatus(val message: String) {
    START(R.string.pairing_start.locale),
    SUCCESS(R.string.pairing_success.locale),
    FAILED(R.string.pairing_failed.locale),
    DISCONNECT(R.string.pairing_disconnect.locale),
    /**
     * SEARCH has no text of its own.
     */
    SEARCH("")
}
