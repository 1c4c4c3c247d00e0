/*
 * Builds the settings screen with Anko: a 182dp pager, a row of tab buttons sitting directly above
 * it, and save and reset buttons on the pager's bottom edge. createView first fills tabDataList
 * through prepareData, then adds views into the base component's constraint layout and sends each
 * click to a handler on the owning SettingActivity. Each tab button is appended to the
 * caller-supplied tabButtonList as it is built, and the next tab's position is taken from that
 * list's last element, so the list's contents when createView runs decide where the tabs sit.
 */
package com.obsavik.advancedcoding.activity.ui

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.SettingActivity
import com.obsavik.advancedcoding.adapter.SettingAdapter
import com.obsavik.advancedcoding.base.Activity
import com.obsavik.advancedcoding.base.BaseComponet
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.kId
import com.obsavik.advancedcoding.wiget.ButtonColor
import com.obsavik.advancedcoding.wiget.SSFlatButton
import com.obsavik.advancedcoding.wiget.SSViewPager
import com.obsavik.advancedcoding.wiget.SettingTab
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * tabButtonList belongs to the caller, who can later reach the tab buttons through it; this class
 * only appends to it and never clears it.
 */
class SettingActivityUI(val tabButtonList: ArrayList<SSFlatButton>) :
    BaseComponet<SettingActivity>(Activity.SETTING) {

    /**
     * Filled by prepareData, which appends without clearing, so each createView call adds another
     * four entries.
     */
    var tabDataList: ArrayList<SettingTab> = arrayListOf()

    override fun createView(ui: AnkoContext<SettingActivity>): _ConstraintLayout {
        // Must run before the loop below reads tabDataList; otherwise no tabs are built.
        prepareData()
        return with(ui) {
            (super.createView(ui) as _ConstraintLayout).apply {

                val btnSave = ankoView({
                    SSFlatButton(R.string.btn_save.locale, Ui.buttonDarkBlue, it)
                }, 0) {
                    // Generated ids are required because the constraint sets below connect views
                    // by id.
                    id = View.generateViewId()
                    onClick {
                        owner.handleSave()
                    }
                    cornerRadius = defaultRadius
                }

                val btnReset = ankoView({
                    // Reset gets a white and light-gray ButtonColor instead of the dark-blue one
                    // used for save.
                    SSFlatButton(R.string.btn_reset.locale,
                        ButtonColor(Color.WHITE,
                            Color.parseColor("#c8c8c8")),
                        it)
                }, 0) {
                    id = View.generateViewId()
                    onClick {
                        owner.handleReset()
                    }
                    cornerRadius = defaultRadius
                }

                // Width matches the parent and height is fixed at 182dp, so the top and bottom
                // constraints below center it vertically.
                val viewPager = customView<SSViewPager> {
                    id = kId.viewPager
                    // Pages come from a SettingAdapter built on the activity's support fragment
                    // manager.
                    adapter = SettingAdapter(owner.supportFragmentManager)
                }.lparams(matchParent, dip2(182))

                val tabContainer = constraintLayout {
                    id = View.generateViewId()
                    for (tabData in tabDataList) {
                        val buttonColor = ButtonColor(Color.WHITE,
                            Ui.COLOR_DARK_BLUE,
                            Color.parseColor("#f0f0f0"),
                            Color.parseColor("#c8c8c8"),
                            tabData.icon,
                            tabData.disabledIcon)
                        val button = ankoView({
                            // The tab is built in a context wrapped with the TopShape style.
                            SSFlatButton(tabData.title, buttonColor, ContextThemeWrapper(it, R.style.TopShape))
                        }, 0) {
                            id = View.generateViewId()
                            onClick {
                                // this@ankoView is the tab button being configured, so the
                                // activity learns which tab was pressed.
                                owner.handleTabButton(this@ankoView)
                            }
                            colors = buttonColor
                            // Every tab starts unselected.
                            isSelected = false
                            typeface = Ui.typefaceRegular
                            textSize = 15f.fontSize
                            padding = dip2(8)
                        }
                        // Each tab sits at the bottom, to the right of the previously added tab
                        applyConstraintSet {
                            button {
                                connect(BOTTOM to BOTTOM of ConstraintSet.PARENT_ID)
                                // Reads the list before this button is added, so it returns the
                                // tab built just before, or null for the first tab of an empty
                                // list.
                                val previousButton = tabButtonList.lastOrNull()
                                if (previousButton != null) {
                                    // For example, the runtime tab's left edge sits 7.5dp to the
                                    // right of the delay tab.
                                    connect(LEFT to RIGHT of previousButton margin dip2(7.5f))
                                } else {
                                    // With no earlier button, the tab is pinned to the container's
                                    // left edge.
                                    connect(LEFT to LEFT of ConstraintSet.PARENT_ID)
                                }
                            }
                        }
                        // Added only after its constraints are set, so that lastOrNull on the next
                        // pass finds this tab rather than itself.
                        tabButtonList.add(button)
                    }
                }

                applyConstraintSet {
                    viewPager {
                        connect(
                            LEFT to LEFT of ConstraintSet.PARENT_ID,
                            RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                            TOP to TOP of ConstraintSet.PARENT_ID,
                            BOTTOM to BOTTOM of ConstraintSet.PARENT_ID
                        )
                    }
                    // The tab row spans the full width, and its bottom rests on the pager's top
                    // edge.
                    tabContainer {
                        connect(
                            LEFT to LEFT of ConstraintSet.PARENT_ID,
                            RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                            BOTTOM to TOP of viewPager
                        )
                    }
                    // Save is centered horizontally, with its bottom on the pager's bottom edge,
                    // so it overlaps the pager.
                    btnSave {
                        connect(
                            LEFT to LEFT of ConstraintSet.PARENT_ID,
                            RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                            BOTTOM to BOTTOM of viewPager
                        )
                    }
                    btnReset {
                        connect(
                            RIGHT to LEFT of btnSave margin dip2(104),
                            TOP to TOP of btnSave
                        )
                    }
                }
            }
        }
    }


    /**
     * Adds four tabs in the order delay, runtime, angle, light; the loop in createView places them
     * left to right in that order. Each tab has a localized title, an icon and a disabled icon.
     */
    fun prepareData() {
        tabDataList.add(SettingTab(
            R.string.tab_delay.locale, R.drawable.img_setting_tab_icon1_delay,
            R.drawable.img_setting_tab_icon1_delay_disabled
        ))
        tabDataList.add(SettingTab(
            R.string.tab_runtime.locale, R.drawable.img_setting_tab_icon2_runtime,
            R.drawable.img_setting_tab_icon2_runtime_disabled
        ))
        tabDataList.add(SettingTab(
            R.string.tab_angle.locale, R.drawable.img_setting_tab_icon3_angle,
            R.drawable.img_setting_tab_icon3_angle_disabled
        ))
        tabDataList.add(SettingTab(
            R.string.tab_light.locale, R.drawable.img_setting_tab_icon4_light,
            R.drawable.img_setting_tab_icon4_light_disabled
        ))
    }


}
