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

    protected fun <T : Any> bindToPreferenceField(default: T): ReadWriteProperty<PreferenceHolder, T> =
        PreferenceField(default)

    private class PreferenceField<T : Any>(private val default: T) : ReadWriteProperty<PreferenceHolder, T> {

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T {
            val preferences = preferences()
            val key = property.name
            if (!preferences.contains(key)) return default
            return when (default) {
                is Int -> preferences.getInt(key, default)
                is Long -> preferences.getLong(key, default)
                is Float -> preferences.getFloat(key, default)
                is Boolean -> preferences.getBoolean(key, default)
                is String -> preferences.getString(key, default)
                else -> throw IllegalArgumentException("Unsupported preference type ${default.javaClass}")
            } as T
        }

        override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T) {
            val editor = preferences().edit()
            val key = property.name
            when (value) {
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is String -> editor.putString(key, value)
                else -> throw IllegalArgumentException("Unsupported preference type ${value.javaClass}")
            }
            editor.apply()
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
