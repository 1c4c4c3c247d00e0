package com.obsavik.advancedcoding.base

import android.app.Application
import android.content.Context
import com.marcinmoskala.kotlinpreferences.PreferenceHolder

/**
 * The manifest's application class. Helpers outside any screen (strings, assets, sounds, Realm)
 * reach resources through applicationContext().
 */
class MainApplication : Application()
{
    init
    {
        instance = this
    }

    override fun onCreate()
    {
        super.onCreate()

        // AppPreference keeps its values in this context's SharedPreferences. Realm is set up
        // by RealmManager on first use.
        PreferenceHolder.setContext(this)
    }

    companion object
    {
        private lateinit var instance: MainApplication

        fun applicationContext(): Context = instance.applicationContext
    }
}
