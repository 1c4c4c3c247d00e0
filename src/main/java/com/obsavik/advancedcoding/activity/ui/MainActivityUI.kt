/*
 * Builds the main screen by taking the base component's root layout, preparing the navigation
 * button through the owner, and adding a RecyclerView below the top area. The list gets a fixed
 * height derived from Utility.height() and is constrained horizontally and vertically to the
 * parent.
 */
package com.obsavik.advancedcoding.activity.ui

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.MainActivity
import com.obsavik.advancedcoding.base.Activity
import com.obsavik.advancedcoding.base.BaseComponet
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.library.Utility
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.wrapContent

class MainActivityUI : BaseComponet<MainActivity>(Activity.MAIN) {

    override fun createView(ui: AnkoContext<MainActivity>): _ConstraintLayout {

        val parent = super.createView(ui) as _ConstraintLayout
        prepareNavigationButton(ui.owner)
        prepareRecyclerView(parent)
        return parent
    }

    /**
     * Adds the list to the given layout, constrains it, and returns the applied ConstraintSet;
     * createView ignores that return value.
     */
    fun prepareRecyclerView(ui: _ConstraintLayout): ConstraintSet {
        // For example, if Utility.height() returns 1920 and ui.dip2(81f) yields 243, the list is
        // 1677 tall.
        val height = Utility.height() - ui.dip2(81f)
        val recyclerView = ui.recyclerView {

            id = R.id.recyclerView

            layoutParams = RecyclerView.LayoutParams(wrapContent, height)
            // Lets item views draw outside the list's bounds instead of being cut off at its
            // edges.
            clipChildren = false
        }

        return ui.applyConstraintSet {
            recyclerView {
                // With a wrap-content width and both sides constrained to the parent, the list is
                // centred horizontally; the top sits 36 (via dip2) below the parent's top.
                connect(LEFT to LEFT of ConstraintSet.PARENT_ID,
                    RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                    TOP to TOP of ConstraintSet.PARENT_ID margin  ui.dip2(36),
                    BOTTOM to BOTTOM of ConstraintSet.PARENT_ID)
            }
        }
    }
}
