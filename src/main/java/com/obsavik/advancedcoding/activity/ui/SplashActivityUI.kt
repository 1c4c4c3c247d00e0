/*
 * Supplies the splash screen's view by returning exactly what the base component builds for
 * Activity.SPLASH, adding no views or constraints.
 */
package com.obsavik.advancedcoding.activity.ui

import androidx.constraintlayout.widget.ConstraintLayout
import com.obsavik.advancedcoding.activity.SplashActivity
import com.obsavik.advancedcoding.base.Activity
import com.obsavik.advancedcoding.base.BaseComponet
import org.jetbrains.anko.AnkoContext

class SplashActivityUI : BaseComponet<SplashActivity>(Activity.SPLASH) {

    override fun createView(ui: AnkoContext<SplashActivity>): ConstraintLayout {
        return super.createView(ui)
    }
}
