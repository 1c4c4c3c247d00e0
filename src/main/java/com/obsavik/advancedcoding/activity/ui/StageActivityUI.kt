/*
 * Builds the stage screen's view tree with Anko on top of the layout that BaseComponet creates. It
 * adds a play/stop toggle button to the inherited navigationBar. It then stacks a full-size
 * workspace, a hidden LedPad and a NumPad in the constraint layout. Finally it raises the bar
 * above them.
 */
package com.obsavik.advancedcoding.activity.ui

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.base.Activity
import com.obsavik.advancedcoding.base.BaseComponet
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.wiget.LedPad
import com.obsavik.advancedcoding.wiget.NumPad
import com.obsavik.advancedcoding.wiget.SSBUTTON
import com.obsavik.advancedcoding.wiget.WORK_SPACE
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.sdk27.coroutines.onClick

class StageActivityUI: BaseComponet<StageActivity>(Activity.STAGE) {

    override fun createView(ui: AnkoContext<StageActivity>): _ConstraintLayout {
        // The cast assumes the base component builds a _ConstraintLayout; any other layout type
        // throws ClassCastException here.
        val layout = super.createView(ui) as _ConstraintLayout
        val owner = ui.owner

        prepareNavigationBar(owner)
        prepareNavigationButton(owner)

        prepareWorkSpace(layout)

        // The workspace and pads are added later and fill the parent, so without this the bar
        // would be drawn under them and lose its touches.
        navigationBar.bringToFront()
        return layout
    }

    fun prepareNavigationBar(owner: StageActivity) {
        navigationBar.apply {
            val btnPlay = ankoView(SSBUTTON, 0) {
                id = R.id.btnPlay
                onClick {
                    // The selected flag tracks the play state. The first tap selects the button
                    // and calls handlePlay; the next tap clears it and stops playManager.
                    isSelected = !isSelected
                    if (isSelected) owner.handlePlay()
                    else owner.playManager.stop()
                }
                prepare("img_top_btn_play")
            }
            applyConstraintSet {
                // Pinned 16dp in from the parent's right edge; the matching top and bottom
                // constraints centre it vertically in the bar.
                btnPlay {
                    connect(
                        RIGHT to RIGHT of PARENT_ID margin this@apply.dip2(16),
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }

    fun prepareWorkSpace(ui: _ConstraintLayout) {
        ui.apply {
            ankoView(WORK_SPACE, 0) {
                id = R.id.workspace
            }.lparams(width = matchParent, height = matchParent)

            // The later child draws on top, so NumPad covers LedPad and the workspace. Being
            // clickable, each pad consumes touches that would otherwise reach the views beneath
            // it.
            customView<LedPad> {
                id = R.id.ledPad
                isClickable = true
                isHidden = true
            }.lparams(width = matchParent, height = matchParent)

            customView<NumPad> {
                id = R.id.numPad
                isClickable = true
            }.lparams(width = matchParent, height = matchParent)
        }
    }
}
