/*
 * Builds the connect screen's layout with Anko DSL on top of the constraint layout that the base
 * component creates. createView calls the base first, then adds an update button to the navigation
 * bar, then adds a recycler view with an OK button under it. The order matters because the
 * recycler view's top is constrained to the navigation bar's bottom.
 */
package com.obsavik.advancedcoding.activity.ui

import android.view.View

import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID

import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.ConnectActivity
import com.obsavik.advancedcoding.base.Activity
import com.obsavik.advancedcoding.base.BaseComponet
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.library.Utility
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.wiget.SSBUTTON

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick

class ConnectActivityUI: BaseComponet<ConnectActivity>(Activity.CONNECT) {
    /**
     * The cast assumes the base createView returns a _ConstraintLayout and throws
     * ClassCastException otherwise; clipChildren = false lets children draw outside their bounds.
     */
    override fun createView(ui: AnkoContext<ConnectActivity>): _ConstraintLayout = (super.createView(ui) as _ConstraintLayout).apply {
        clipChildren = false

        prepareNavigationBar(ui.owner)
        // The ConstraintSet returned here is ignored, since applyConstraintSet has already applied
        // it to this layout.
        prepareRecyclerView(ui.owner, this@apply)
    }

    fun prepareNavigationBar(owner: ConnectActivity) {
        navigationBar.apply {
            val locale = R.string.img_btn_update.locale

            val btnUpdate = ankoView(SSBUTTON, 0) {
                id = R.id.btnUpdate
                // finish() does not stop this handler, so Utility.openCubroidManager still runs
                // after the activity is asked to close.
                onClick {
                    sound.toggle()
                    bluetooth.openCubroidManager()
                    owner.finish()
                    Utility.openCubroidManager()
                }
                prepare(locale)
            }

            // Pins the update button 15dp in from the bar's right edge and centres it vertically
            // by tying its top and bottom to the bar.
            applyConstraintSet {
                btnUpdate {
                    connect(
                        RIGHT to RIGHT of PARENT_ID margin dip2(
                            15
                        ),
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }

    fun prepareRecyclerView(
        owner: ConnectActivity,
        ui: _ConstraintLayout
    ): ConstraintSet {
        val recyclerView = ui.recyclerView {
            id = R.id.recyclerView
            clipChildren = false
        }
        val locale = R.string.img_btn_ok.locale
        val okButton = ui.ankoView(SSBUTTON, 0) {
            // Needs a generated id so the constraint set can address the button, unlike the
            // recycler view, which uses a resource id.
            id = View.generateViewId()
            onClick {
                sound.toggle()
                owner.finish()
            }
            prepare(locale)
        }

        return ui.applyConstraintSet {
            recyclerView {
                connect(
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to BOTTOM of navigationBar,
                    BOTTOM to BOTTOM of PARENT_ID margin ui.dip2(61)
                )
            }

            okButton {
                connect(
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to BOTTOM of recyclerView margin ui.dip2(29)
                )
            }
        }
    }
}
