/*
 * Builds an item view in code with Anko: an image, a bold label below it, an update badge near its
 * top-right corner and a loading indicator centered over it, all in one constraint layout. The
 * views are created first and then applyConstraintSet positions them, and it refers to them by id,
 * so every view gets an id before the constraint block runs.
 */
package com.obsavik.advancedcoding.wiget.ui

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.kId
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.textView

class ConnectRecyclerViewAdapterUI : AnkoComponent<ViewGroup> {

    override fun createView(ui: AnkoContext<ViewGroup>): ConstraintLayout = ui.run {
        constraintLayout {
            val image = imageView {
                id = R.id.imageView
            }
            // Zero width and height make this an invisible point that serves only as an anchor for
            // the badge.
            val space = space {
                // The space needs an id because constraints are resolved by id, and it has no
                // resource id, so a unique one is generated.
                id = View.generateViewId()
            }.lparams(width = 0, height = 0)
            val imgUpdate = imageView {
                id = R.id.imgUpdate
            }
            val text = textView {
                id = kId.textView
                typeface = Ui.typefaceBold
                textSize = 10f.fontSize
            }
            // A fixed 50dp square; its position comes from the constraints below, not from this
            // layout call.
            val indicatorView = customView<AVLoadingIndicatorView> {
                id = R.id.indicator
                // The animation style is chosen by the indicator's class name.
                setIndicator("BallScaleMultipleIndicator")
            }.lparams(width = dip2(50), height = dip2(50))
            applyConstraintSet {
                // Top, left and right tied to the parent center the image horizontally at the top
                // of the layout.
                image {
                    connect(
                        TOP to TOP of PARENT_ID,
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID
                    )
                }
                // anchor inside the image's top-right corner; the update badge sits left of and above it
                space {
                    connect(
                        TOP to TOP of image margin dip2(14),
                        RIGHT to RIGHT of image margin dip2(14)
                    )
                }
                // The badge's lower-left corner lands on the anchor, 14dp inside the image's top
                // and right edges, so the badge can reach past that corner.
                imgUpdate {
                    connect(
                        LEFT to LEFT of space,
                        BOTTOM to TOP of space
                    )
                }
                // The label is centered under the image with a 2.5dp gap, and its bottom is tied
                // to the layout's bottom edge.
                text {
                    connect(
                        LEFT to LEFT of image,
                        RIGHT to RIGHT of image,
                        TOP to BOTTOM of image margin dip2(2.5f),
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
                // All four sides tied to the image center the indicator over it; it is added after
                // the image, so it draws on top.
                indicatorView {
                    connect(
                        LEFT to LEFT of image,
                        RIGHT to RIGHT of image,
                        TOP to TOP of image,
                        BOTTOM to BOTTOM of image
                    )
                }
            }
        }
    }
}
