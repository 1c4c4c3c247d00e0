// Small stand-in written for this project; replaces the KotlinPreferences library's
// PreferenceHolder with property delegates backed by the app's SharedPreferences.
package com.marcinmoskala.kotlinpreferences

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Subclasses declare properties with bindToPreferenceField; each is stored under its property
 * name. The application must call setContext before the first property is read or written.
 */
abstract class PreferenceHolder {

    protected fun bindToPreferenceField(default: Int): ReadWriteProperty<PreferenceHolder, Int> =
        PreferenceField(default)

    // The app keeps Int values only.
    private class PreferenceField(private val default: Int) : ReadWriteProperty<PreferenceHolder, Int> {

        override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): Int =
            preferences().getInt(property.name, default)

        override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: Int) {
            preferences().edit().putInt(property.name, value).apply()
        }
    }

    companion object {
        @Volatile
        private var context: Context? = null

        fun setContext(context: Context) {
            this.context = context
        }

        private fun preferences(): SharedPreferences {
            val context = checkNotNull(context) {
                "PreferenceHolder.setContext(context) must be called before preferences are used"
            }
            return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }
    }
}
