/*
 * Holds one persisted integer preference, group, defaulting to zero.
 */
package com.obsavik.advancedcoding.library

import com.marcinmoskala.kotlinpreferences.PreferenceHolder

object AppPreference: PreferenceHolder() {
    var group by bindToPreferenceField(0)
}
