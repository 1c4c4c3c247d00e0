/*
 * Builds the light setting screen on top of the layout returned by BaseSettingFragment, adding an
 * icon accessory and a rounded number box beside the slider. The framework calls onCreate before
 * onCreateView, so calcSlider is created from the stored light config before the view is
 * assembled. Setting value later rewrites the box's text.
 */
package com.obsavik.advancedcoding.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.base.BaseSettingFragment
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.setCornerRadius
import com.obsavik.advancedcoding.library.CalcSlider
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.db
import com.obsavik.advancedcoding.library.data
import kotlin.properties.Delegates
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.textView

class LightFragment: BaseSettingFragment() {
    lateinit var textView: TextView

    /**
     * Each assignment writes the number into textView, which is set only in onCreateView, so
     * assigning before the view exists throws UninitializedPropertyAccessException. The start
     * value of 0 matches the initial "0" text.
     */
    var value by Delegates.observable(0) { _, _, newValue ->
        textView.text = newValue.toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return (super.onCreateView(inflater, container, savedInstanceState) as _ConstraintLayout).apply {
            // prepareCubroid runs first with the layout, data.lightTouch and slider, and its
            // result is passed to prepareAccessory together with the light icon.
            prepareAccessory(this, R.drawable.img_setting_icon4_light, prepareCubroid(this, data.lightTouch, slider))

            // Rounded box beside the slider that shows the current value
            val display = constraintLayout {
                // A generated id lets the outer applyConstraintSet refer to this box.
                id = View.generateViewId()
                setCornerRadius(Color.WHITE, dip2(6), dip2(1.5f), Ui.COLOR_DARK_BLUE)

                textView("0") {
                    id = View.generateViewId()
                    typeface = Ui.typefaceBold
                    setTextColor(Ui.COLOR_DARK_BLUE)
                    textSize = 19f.fontSize
                }.also {
                    textView = it
                }

                // Tying all four sides to the parent centres the text inside the 45 by 37.5 dp
                // box.
                applyConstraintSet {
                    this@LightFragment.textView {
                        connect(
                                LEFT to LEFT of PARENT_ID,
                                RIGHT to RIGHT of PARENT_ID,
                                TOP to TOP of PARENT_ID,
                                BOTTOM to BOTTOM of PARENT_ID
                        )
                    }
                }
            }.lparams(dip2(45), dip2(37.5f))

            // Constraining both top and bottom to the slider centres the fixed-height box
            // vertically on it, 7.5 dp to its right.
            applyConstraintSet {
                display {
                    connect(
                            LEFT to RIGHT of slider margin dip2(7.5f),
                            TOP to TOP of slider,
                            BOTTOM to BOTTOM of slider
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // "%.0f" formats the slider value with no decimal places, for example 42.6 shows as 43.
        calcSlider = CalcSlider("%.0f", db.loadConfig().light)
    }
}
