/*
 * Builds a RecyclerView list of BlockItem rows whose layout is assembled in code with Anko's
 * ConstraintLayout DSL. onCreateViewHolder creates each row's view tree and tags the views with
 * kId ids, ViewHolder finds them by those same ids once, and onBindViewHolder fills them from the
 * item at the bound position. Warning text and bubble text are optional, so each bind sets their
 * visibility both ways, which stops a recycled row from keeping the previous item's state.
 */
package com.obsavik.advancedcoding.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.fragment.BlockItem
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.kId
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout

/**
 * The list is stored as given and read on every count and bind; nothing in this class calls a
 * notify method, so later changes to the list are not announced to the RecyclerView from here.
 */
class AboutCubroidAdapter(val itemList: List<BlockItem>) :
    RecyclerView.Adapter<AboutCubroidAdapter.ViewHolder>() {

    /**
     * Each lookup relies on onCreateViewHolder having given a view that exact id; if one were
     * missing, findViewById would return null and assigning it to these non-null properties would
     * throw.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(kId.imageView)
        var titleView: TextView = itemView.findViewById(kId.titleView)
        var bodyView: TextView = itemView.findViewById(kId.bodyView)
        var warningView: TextView = itemView.findViewById(kId.warningView)
        var bubbleView: TextView = itemView.findViewById(kId.bubbleView)
        var bubbleContainer: ConstraintLayout = itemView.findViewById(kId.bubbleContainer)
        /**
         * The separator line created in onCreateViewHolder carries kId.separatorView, so that is
         * the id used to find the border.
         */
        var borderView: View = itemView.findViewById(kId.separatorView)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val ui = AnkoContext.create(parent.context, parent)

        val rootLayout = ui.constraintLayout {
            // The row gets a fixed width and height from dip2 instead of wrapContent, so every row
            // is the same size whatever its text length.
            layoutParams = ConstraintLayout.LayoutParams(dip2(180), dip2(67.5f))

            // An invisible column 51 wide. The icon is constrained between the parent's left edge
            // and this column's right edge, which centres it horizontally inside the column. The
            // text column starts at the same right edge.
            val space = space {
                id = View.generateViewId()
            }.lparams(width = dip2(51), height = 0)

            val iconView = imageView {
                id = kId.imageView
            }

            // A width of 0 combined with left and right constraints to the parent stretches the
            // line across the whole row, and it is pinned to the row's bottom.
            val separatorView = view {
                id = kId.separatorView
                backgroundColor = Color.parseColor("#b3b3b3")
            }.lparams(width = 0, height = dip(1))

            // The bubble group is anchored to the row's left edge, with its bottom 2 above the
            // icon's top, so it sits directly above the icon.
            val bubbleContainer = constraintLayout {
                id = kId.bubbleContainer
                // The bubble image fills the container's width. The text is inset 8 on each side
                // and 4 at the bottom, so the group's size follows the text plus those margins.
                val bubble = imageView {
                    id = View.generateViewId()
                    backgroundDrawable = resources.getDrawable(R.drawable.img_bubble2, null)
                }.lparams(width = 0, height = wrapContent)

                val bubbleView = textView {
                    id = kId.bubbleView
                    typeface = Ui.typefaceBold
                    textColor = Color.WHITE
                    textSize = 7f.fontSize
                }

                applyConstraintSet {
                    bubble {
                        connect(
                            TOP to TOP of PARENT_ID,
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID
                        )
                    }

                    bubbleView {
                        connect(
                            TOP to TOP of PARENT_ID,
                            LEFT to LEFT of PARENT_ID margin dip2(8),
                            RIGHT to RIGHT of PARENT_ID margin dip2(8),
                            BOTTOM to BOTTOM of PARENT_ID margin dip2(4),
                        )
                    }
                }
            }

            // The text column's top and bottom are tied to the icon's, which centres it vertically
            // on the icon. A width of 0 lets it fill the space between the spacer column and the
            // parent's right edge.
            val textsContainer = constraintLayout {
                id = View.generateViewId()

                val titleView = textView {
                    id = kId.titleView
                    textColor = Color.parseColor("#404040")
                    backgroundColor = Color.parseColor("#fff194")
                    textSize = 10f.fontSize
                    typeface = Ui.typefaceBold
                }

                val bodyView = textView {
                    id = kId.bodyView
                    textColor = Color.parseColor("#666666")
                    textSize = 8f.fontSize
                }

                val warningView = textView {
                    id = kId.warningView
                    textColor = Color.parseColor("#e34544")
                    textSize = 7f.fontSize
                }

                // The three texts stack in this order: body 2 below the title and warning 3 below
                // the body, all aligned to the left. Nothing is constrained below the warning, so
                // hiding it affects no other view.
                applyConstraintSet {
                    titleView {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            TOP to TOP of PARENT_ID,
                        )
                    }

                    bodyView {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            TOP to BOTTOM of titleView margin dip2(2),
                        )
                    }

                    warningView {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            TOP to BOTTOM of bodyView margin dip2(3),
                        )
                    }
                }
            }.lparams(width = 0, height = wrapContent)

            // This set refers to children by their ids, so it is applied only after every child of
            // the row has been created above.
            applyConstraintSet {
                space {
                    connect(LEFT to LEFT of PARENT_ID)
                }

                separatorView {
                    connect(
                        BOTTOM to BOTTOM of PARENT_ID,
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID
                    )
                }

                iconView {
                    connect(
                        TOP to TOP of PARENT_ID,
                        LEFT to LEFT of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID,
                        RIGHT to RIGHT of space
                    )
                }

                textsContainer {
                    connect(
                        TOP to TOP of iconView,
                        LEFT to RIGHT of space,
                        BOTTOM to BOTTOM of iconView,
                        RIGHT to RIGHT of PARENT_ID,
                    )
                }

                bubbleContainer{
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        BOTTOM to TOP of iconView margin dip2(2)
                    )
                }

            }
        }

        return ViewHolder(rootLayout)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The RecyclerView only binds positions below getItemCount, so this index stays within
        // itemList.
        val item = itemList[position]

        // item.image is used as a drawable resource id.
        holder.imageView.imageResource = item.image

        holder.titleView.text = item.title
        holder.bodyView.text = item.body

        // When a warning is present, the exclamation icon is placed at the start of the text and
        // the view is shown. When the warning is null, the view is set to GONE so it takes up no
        // space.
        item.warning?.let {
            holder.warningView.text = it
            holder.warningView.setCompoundDrawablesWithIntrinsicBounds(
                holder.imageView.resources.getDrawable(
                    R.drawable.img_exclamation_mark,
                    null
                ), null, null, null
            )
            holder.warningView.visibility = View.VISIBLE
        } ?: run {
            holder.warningView.visibility = View.GONE
        }

        // A null bubbleText hides the whole bubble group, including its background image, not only
        // the text.
        if (item.bubbleText != null) {
            holder.bubbleView.text = item.bubbleText
            holder.bubbleContainer.isHidden = false
        } else {
            holder.bubbleContainer.isHidden = true
        }

        // Only the first four rows (positions 0 to 3) show the bottom separator; every later row
        // hides it. isHidden is set on every bind, so a recycled view moved to a different position
        // gets the right state rather than keeping the old one.
        holder.borderView.isHidden = position > 3
    }
}
