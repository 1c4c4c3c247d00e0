package com.obsavik.advancedcoding.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.fragment.app.Fragment
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.library.Ui
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout

/**
 * The guide's third page: its tab's heading over one text, in the about-us page's box.
 */
class GuidePage3Fragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = AnkoContext.create(requireContext(), this).constraintLayout {

            val containerView = constraintLayout {
                id = View.generateViewId()
                val title = textView(R.string.tab_title3.locale) {
                    id = View.generateViewId()
                    textColor = Ui.COLOR_DARK_BLUE
                    typeface = Ui.typefaceBold
                    textSize = 15.5f.fontSize
                }
                // Width 0 wraps the text inside the box's width.
                val content = textView(R.string.guide_page3_text.locale) {
                    id = View.generateViewId()
                    textSize = 12f.fontSize
                    textColor = Color.parseColor("#303030")
                    setLineSpacing(0f, 1.2f)
                }.lparams(0, wrapContent)

                applyConstraintSet {
                    title {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            TOP to TOP of PARENT_ID
                        )
                    }
                    content {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            TOP to BOTTOM of title margin dip2(15)
                        )
                    }
                }
            }.lparams(dip2(426), dip2(243))

            // Centred like the about-us box, at any screen size.
            applyConstraintSet {
                containerView {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }
        return view
    }
}
