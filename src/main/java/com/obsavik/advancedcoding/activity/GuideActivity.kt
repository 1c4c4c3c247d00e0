/*
 * Shows the guide as pages in an SSViewPager whose fragments come from GuideAdapter. onCreate sets
 * the content view and then calls prepare, which must come after it because it finds the pager by
 * id. handleTab moves between pages with a sound.
 */
package com.obsavik.advancedcoding.activity

import android.os.Bundle
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.ui.GuideActivityUI
import com.obsavik.advancedcoding.adapter.GuideAdapter
import com.obsavik.advancedcoding.base.BaseActivity
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.wiget.SSViewPager
import org.jetbrains.anko.setContentView

class GuideActivity : BaseActivity()
{
    private lateinit var viewPager : SSViewPager

    /**
     * Calls sound.toggle and then scrolls smoothly to the page, so a tab press is heard even when
     * that page is already showing.
     */
    fun handleTab(page : Int)
    {
        sound.toggle()
        viewPager.setCurrentItem(page, true)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        GuideActivityUI().setContentView(this)

        prepare()
    }

    fun prepare()
    {
        // Returns null before setContentView has run, which is why onCreate calls prepare only
        // after it.
        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = GuideAdapter(supportFragmentManager)
    }

    /**
     * Messages are ignored on this screen.
     */
    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any)
    {

    }
}
