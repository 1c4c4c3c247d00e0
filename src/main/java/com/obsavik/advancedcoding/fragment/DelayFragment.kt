/*
 * Extends the BaseSettingFragment layout with a delay icon placed beside its slider. onCreate
 * assigns calcSlider from the stored delay before onCreateView builds the view.
 */
package com.obsavik.advancedcoding.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.base.BaseSettingFragment
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.library.CalcSlider
import com.obsavik.advancedcoding.library.db
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.imageView

class DelayFragment() : BaseSettingFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The cast throws a ClassCastException if the base view is not an Anko _ConstraintLayout.
        // The with receiver below lets imageView and applyConstraintSet add to that layout.
        val constraintLayout = super.onCreateView(inflater, container, savedInstanceState) as _ConstraintLayout

        with(constraintLayout) {
            val imageView = imageView(R.drawable.img_setting_icon1_delay) {
                id = View.generateViewId()
            }

            applyConstraintSet {
                imageView {
                    // The icon's right edge sits 7.5dp to the left of the slider, and its bottom
                    // aligns with the slider's bottom.
                    connect(
                        RIGHT to LEFT of slider margin dip2(7.5f),
                        BOTTOM to BOTTOM of slider
                    )
                }
            }
        }

        return constraintLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes a one-decimal format pattern and the delay read from db.loadConfig().
        calcSlider = CalcSlider("%.1f", db.loadConfig().delay)
    }
}
