/*
 * Builds one fixed-size list cell, 87.5 by 80 dip, in code with Anko instead of XML. The cell
 * holds a thumbnail, a colored capture image inset into it, a label along the bottom, and a remove
 * button hung off an invisible space. All children are created first and placed afterwards by a
 * single constraint set, because the constraints refer to the children's ids.
 */
package com.obsavik.advancedcoding.wiget.ui

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID

import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.Utility

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout

class MainRecyclerViewAdapterUI : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): ConstraintLayout {
        return with(ui) {
            constraintLayout {
                layoutParams = ConstraintLayout.LayoutParams(dip2(87.5f), dip2(80))

                val imgCapture = imageView {
                    id = R.id.capture
                    backgroundColor = resources.getColor(R.color.colorSplash, null)
                }.lparams(0, 0)

                val imgThumbnail = imageView {
                    id = R.id.imgCell
                    imageResource = R.drawable.img_project_btn_new
                }.lparams(wrapContent, dip2(56))

                val label = textView {
                    id = R.id.label
                    // Without the font's extra top and bottom padding, the text sits closer to the
                    // cell's bottom edge.
                    includeFontPadding = false
                    typeface = Utility.defaultTypeface
                    textSize = 16F
                    textColor = Ui.COLOR_INDIGO
                }

                val space = space {
                    // The space has no resource id, so it gets a generated one that the button's
                    // constraints can refer to.
                    id = View.generateViewId()
                }

                val btnRemove = imageView {
                    id = R.id.btnRemove
                    imageResource = R.drawable.img_project_btn_close
                }

                // This runs after every child is added, since each connection names a view that
                // must already exist.
                applyConstraintSet {
                    // Tying both sides to the parent centers the thumbnail horizontally, 10 dip
                    // below the top.
                    imgThumbnail {
                        connect(
                                LEFT to LEFT of PARENT_ID,
                                RIGHT to RIGHT of PARENT_ID,
                                TOP to TOP of PARENT_ID margin dip2(10))
                    }

                    imgCapture {
                        connect(
                                LEFT to LEFT of imgThumbnail margin dip2(10.5f),
                                RIGHT to RIGHT of imgThumbnail margin dip2(10.5f),
                                TOP to TOP of imgThumbnail margin dip2(2),
                                BOTTOM to BOTTOM of imgThumbnail margin dip2(7.75f)
                        )
                    }

                    label {
                        connect(
                                LEFT to LEFT of PARENT_ID,
                                RIGHT to RIGHT of PARENT_ID,
                                BOTTOM to BOTTOM of PARENT_ID
                        )
                    }

                    // This places the space's top-left corner 2.5 dip right of the thumbnail and
                    // 15 dip below its top.
                    space {
                        connect(
                                LEFT to RIGHT of imgThumbnail margin dip2(2.5f),
                                TOP to TOP of imgThumbnail margin dip2(15)
                        )
                    }

                    // The button's bottom-right corner meets the space's top-left corner, so the
                    // button overlaps the thumbnail's upper-right area.
                    btnRemove {
                        connect(
                                RIGHT to LEFT of space,
                                BOTTOM to TOP of space
                        )
                    }
                }
            }
        }
    }

}
