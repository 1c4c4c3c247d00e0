package com.obsavik.advancedcoding.activity

import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.getLocale

/**
 * Messages are resolved once, when the enum is first loaded, so a later locale change does not
 * update them.
 */
enum class PairingStatus(val message: String) {
    START(getLocale(R.string.pairing_start)),
    SUCCESS(getLocale(R.string.pairing_success)),
    FAILED(getLocale(R.string.pairing_failed)),
    DISCONNECT(getLocale(R.string.pairing_disconnect)),
    /**
     * SEARCH has an empty message, so the toast is skipped.
     */
    SEARCH("")
}
