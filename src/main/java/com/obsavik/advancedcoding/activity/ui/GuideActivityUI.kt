/*
 * Builds the guide screen: four tab buttons pinned to the bottom edge, chained left to right at a
 * quarter width each, and a pager filling the space between navigationBar and that tab row.
 * Clicking a tab clears selection on every tab, selects the clicked one and passes its index to
 * the owner's handleTab. The shared tabs list serves both as the chaining anchor while laying out
 * and as the index lookup on clicks.
 */
package com.obsavik.advancedcoding.activity.ui

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.GuideActivity
import com.obsavik.advancedcoding.base.Activity
import com.obsavik.advancedcoding.base.BaseComponet
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.wiget.GuideTabButton
import com.obsavik.advancedcoding.wiget.SSViewPager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class GuideActivityUI : BaseComponet<GuideActivity>(Activity.GUIDE) {

    override fun createView(ui: AnkoContext<GuideActivity>): _ConstraintLayout {
        val data = arrayOf(
            TabData(title = R.string.tab_title1.locale, icon = R.drawable.img_tab_icon1),
            TabData(title = R.string.tab_title2.locale, icon = R.drawable.img_tab_icon2),
            TabData(title = R.string.tab_title3.locale, icon = R.drawable.img_tab_icon3),
            TabData(title = R.string.tab_title4.locale, icon = R.drawable.img_tab_icon4)
        )
        val tabs = ArrayList<GuideTabButton>()
        // The base component supplies the root layout, including the navigationBar the pager is
        // later constrained to.
        val parent = super.createView(ui) as _ConstraintLayout
        for (tabData in data) {
            val button = GuideTabButton(tabData.title, tabData.icon, ContextThemeWrapper(parent.context, R.style.TabTextView))
            button.onClick {
                // The index is looked up at click time, when the list already holds all four
                // buttons, so it matches the button's position in data.
                val idx = tabs.indexOf(button)
                tabs.forEach { tab -> tab.isSelected = false }
                tabs[idx].isSelected = true
                ui.owner.handleTab(idx)
            }
            parent.addView(button)
            // A width of 0 lets the percent constraint below set the width; the height is a fixed
            // 76 dip.
            button.layoutParams = ConstraintLayout.LayoutParams(0, parent.context.dip(76))
            parent.applyConstraintSet {
                // With four entries in data, each tab takes a quarter of the width and the chained
                // row spans the full parent.
                constrainPercentWidth(button.id, 1f / 4)
                button {
                    connect(BOTTOM to BOTTOM of ConstraintSet.PARENT_ID)
                    // tabs are chained left to right, the first one starts at the parent's left edge
                    val last = tabs.lastOrNull()
                    if (last != null) {
                        connect(LEFT to RIGHT of last)
                    } else {
                        connect(LEFT to LEFT of ConstraintSet.PARENT_ID)
                    }
                }
            }
            // The button is added only after its constraints are applied, so lastOrNull above
            // returns the previous tab rather than this one.
            tabs.add(button)
        }

        val viewpager = AnkoInternals.initiateView(parent.context, SSViewPager::class.java)
        viewpager.id = R.id.viewPager
        parent.addView(viewpager)
        // Both sizes are 0 so the constraints decide them: full width, and height from
        // navigationBar's bottom down to the top of the tab row.
        viewpager.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        parent.applyConstraintSet {
            viewpager {
                connect(
                    LEFT to LEFT of ConstraintSet.PARENT_ID,
                    RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                    TOP to BOTTOM of navigationBar,
                    BOTTOM to TOP of tabs[0]
                )
            }
        }
        // The first tab starts out selected without a click, so handleTab is not invoked for it
        // here.
        tabs[0].isSelected = true
        return parent
    }
}
