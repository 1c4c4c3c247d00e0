package com.obsavik.advancedcoding.activity

import android.os.Bundle
import com.obsavik.advancedcoding.activity.ui.SplashActivityUI
import com.obsavik.advancedcoding.base.BaseActivity
import org.jetbrains.anko.setContentView

/**
 * The launcher: shows the splash for a moment, then the project list takes its place.
 */
class SplashActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        SplashActivityUI().setContentView(this)

        // Finishing here keeps the splash out of the back stack; the post is dropped if the
        // splash is destroyed first.
        handler.postDelayed({
            startActivity(MainActivity::class.java, true)
        }, kDelay)
    }

    /**
     * The splash reacts to no messages.
     */
    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any)
    {

    }

    companion object
    {
        // Milliseconds the splash stays on screen.
        const val kDelay = 1500L
    }
}
