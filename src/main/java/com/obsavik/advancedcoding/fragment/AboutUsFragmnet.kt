/*
 * Builds an about screen entirely in code with Anko's layout DSL instead of inflating XML. An
 * outer ConstraintLayout centers a fixed-size inner ConstraintLayout. The inner layout holds a
 * title, two text blocks and an image pinned to its bottom-right corner. The inner views are
 * created first and then placed in one applyConstraintSet block that refers to them by their
 * generated ids, so the texts sit beside the image. All strings and text sizes pass through the
 * project's locale and fontSize extensions.
 */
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
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout

class AboutUsFragmnet : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requireContext throws if the fragment is not attached, which holds while onCreateView
        // runs; the fragment itself is passed as the AnkoContext owner.
        val view = AnkoContext.create(requireContext(), this).constraintLayout {

            val containerView = constraintLayout {
                // The constraint set connects views by id, so every view that appears in it is
                // given a fresh generated id.
                id = View.generateViewId()
                val space = space {
                    id = View.generateViewId()
                }.lparams(0, wrapContent)
                val imageView = imageView {
                    id = View.generateViewId()
                    setImageResource(R.drawable.img_guide_characters)
                }
                val title = textView(R.string.tab_title1.locale) {
                    id = View.generateViewId()
                    textColor = Ui.COLOR_DARK_BLUE
                    typeface = Ui.typefaceBold
                    textSize = 15.5f.fontSize
                }
                val topContent = textView(R.string.guide_about_top.locale) {
                    id = View.generateViewId()
                    textSize = 12f.fontSize
                    textColor = Color.parseColor("#303030")
                    setLineSpacing(0f, 1.2f)
                }.lparams(0, wrapContent)
                val bottomContent = textView(R.string.guide_about_bottom.locale) {
                    id = View.generateViewId()
                    textSize = 12f.fontSize
                    textColor = Color.parseColor("#303030")
                    setLineSpacing(0f, 1.2f)
                }.lparams(0, wrapContent)

                // Constraints are applied only after every child exists, since each connect names
                // sibling views declared above.
                applyConstraintSet {
                    title {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            TOP to TOP of PARENT_ID
                        )
                    }
                    topContent {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            TOP to BOTTOM of title margin dip2(15),
                            RIGHT to LEFT of space
                        )
                    }
                    bottomContent {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            TOP to BOTTOM of topContent margin dip2(14),
                            RIGHT to LEFT of imageView
                        )
                    }

                    // The image is anchored only at the bottom-right corner; the bottom text's
                    // right edge follows the image's left edge, so a wider image narrows that
                    // block.
                    imageView {
                        connect(
                            RIGHT to RIGHT of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID
                        )
                    }
                    // The space spans the image horizontally so the top text stops where the image begins
                    space {
                        connect(
                            LEFT to LEFT of imageView,
                            RIGHT to RIGHT of imageView
                        )
                    }
                }
            }.lparams(dip2(426), dip2(243))

            // Connecting all four sides to the parent centers the fixed-size box both horizontally
            // and vertically.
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
        // The Anko-built hierarchy is returned directly; the inflater and container are not used.
        return view
    }
}
