/*
 * Shows the layout built by GroupActivityUI. Messages are ignored because processMessage has no
 * body.
 */
package com.obsavik.advancedcoding.activity

import android.os.Bundle
import com.obsavik.advancedcoding.activity.ui.GroupActivityUI
import com.obsavik.advancedcoding.base.BaseActivity
import org.jetbrains.anko.setContentView

class GroupActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        GroupActivityUI().setContentView(this)
    }

    /**
     * No message changes this screen.
     */
    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any)
    {

    }
}
