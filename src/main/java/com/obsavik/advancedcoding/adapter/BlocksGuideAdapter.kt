/*
 * Fills a RecyclerView with a sectioned guide in which each section is a header, its rows and a
 * divider footer, all flattened into one position list. getItemCount sizes that list, getIndexPath
 * turns a flat position into a section and row pair, getItemViewType picks a layout from that
 * pair, and onBindViewHolder uses the same pair to build resource keys for titles, texts and
 * icons. Views are built in code with Anko constraint layouts, and prepareHeader is shared by both
 * header kinds. Section indexes 4 and 5 get special headers and footers, and section 5 rows get a
 * bold first line.
 */
package com.obsavik.advancedcoding.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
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
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.extension.resourceId
import com.obsavik.advancedcoding.extension.stringId
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.kId
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout

/**
 * sectionList holds the flat position of each section's header in ascending order, and
 * rowCountList needs a row count at the same index for every section.
 */
class BlocksGuideAdapter(val sectionList: IntArray, val rowCountList: IntArray) :
    RecyclerView.Adapter<BlocksGuideAdapter.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; only
     * their distinctness matters, and any code not matched there, kViewRow included, gets the row
     * layout.
     */
    val kViewHeader = 100
    val kViewRow = 110
    val kViewFooter = 120
    val kViewWarningFooter = 130
    val kViewEmptyHeader = 140
    val kViewMotorHeader = 150

    /**
     * Common base so onCreateViewHolder can return header, footer and row holders as one type;
     * onBindViewHolder casts back according to the view type.
     */
    abstract inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class HeaderHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * prepareHeader gives its title view kId.textView, so both header layouts bind through
         * this holder.
         */
        var titleView: TextView = itemView.find(kId.textView)
    }

    inner class FooterHolder(itemView: View) : ViewHolder(itemView)

    inner class RowHolder(itemView: View) : ViewHolder(itemView) {
        var imageView: ImageView = itemView.find(kId.imageView)
        var textView: TextView = itemView.find(kId.textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlocksGuideAdapter.ViewHolder {
        return when (viewType) {
            kViewHeader -> {
                // Size is set inside prepareHeader; an empty subtitle gives the short 36 high
                // header with no subtitle view.
                HeaderHolder(with(AnkoContext.create(parent.context, parent)) {
                    constraintLayout {
                        prepareHeader(this@constraintLayout, "")
                    }
                })
            }
            kViewFooter -> {
                FooterHolder(with(AnkoContext.create(parent.context, parent)) {
                    constraintLayout {
                        // A full-width line one dip high divides each section's rows from the next
                        // header.
                        layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(1))
                        backgroundColor = Color.parseColor("#aeaeae")
                    }
                })
            }
            // Only section index 4 ends with this warning instead of the plain divider; its text
            // is fixed here, so onBindViewHolder leaves it untouched.
            kViewWarningFooter -> {
                FooterHolder(with(AnkoContext.create(parent.context, parent)) {
                    constraintLayout {
                        layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent)
                        val textView = textView {
                            id = View.generateViewId()
                            textColor = Color.parseColor("#e34544")
                            textSize = 11f.fontSize
                            setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(R.drawable.img_exclamation_mark, null),
                                null, null, null
                            )
                            text = R.string.blocks_subtitle_6.locale
                        }.lparams(0, wrapContent)

                        applyConstraintSet {
                            textView {
                                connect(Side.LEFT to Side.LEFT of PARENT_ID margin dip2(4))
                            }
                        }

                    }
                })
            }
            // Section index 5 shows nothing in its header slot; this empty layout has neither
            // header nor row type, so onBindViewHolder skips it.
            kViewEmptyHeader -> {
                FooterHolder(with(AnkoContext.create(parent.context, parent)) {
                    constraintLayout {}
                })
            }
            // Same header as kViewHeader plus a fixed subtitle under the line, which makes it 52
            // high.
            kViewMotorHeader -> {
                HeaderHolder(with(AnkoContext.create(parent.context, parent)) {
                    constraintLayout {
                        prepareHeader(this@constraintLayout, R.string.blocks_subtitle_5_sub.locale)
                    }
                })
            }
            else -> {
                // Icon with a text to its right, both centred vertically in a 52 high row.
                RowHolder(with(AnkoContext.create(parent.context, parent)) {
                    constraintLayout {

                        layoutParams = ConstraintLayout.LayoutParams(wrapContent, dip2(52))

                        val imageView = imageView {
                            id = kId.imageView
                        }

                        val textView = textView {
                            id = kId.textView
                            textColor = Color.parseColor("#666666")
                            textSize = 11f.fontSize
                        }.lparams(0, wrapContent)

                        applyConstraintSet {
                            imageView {
                                connect(
                                    Side.LEFT to Side.LEFT of PARENT_ID margin dip2(4),
                                    Side.TOP to Side.TOP of PARENT_ID,
                                    Side.BOTTOM to Side.BOTTOM of PARENT_ID
                                )
                            }
                            textView {
                                connect(
                                    Side.LEFT to Side.RIGHT of imageView margin dip2(8),
                                    Side.TOP to Side.TOP of PARENT_ID,
                                    Side.BOTTOM to Side.BOTTOM of PARENT_ID
                                )
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Recomputes section and row from the position, so the holder must match the view type
     * getItemViewType gives for that same position.
     */
    override fun onBindViewHolder(holder: BlocksGuideAdapter.ViewHolder, position: Int) {
        val indexPath = getIndexPath(position)
        val section = indexPath[0]
        val row = indexPath[1]
        when (getItemViewType(position)) {
            kViewHeader, kViewMotorHeader -> {
                val titleView = (holder as HeaderHolder).titleView
                // The key uses the one-based section number, e.g. section 0 reads
                // blocks_subtitle_1; the spaces on each side pad the text inside its indigo
                // background.
                titleView.text = "  ${String.format("blocks_subtitle_%d", section + 1).stringId.locale}  "
            }
            kViewRow -> {
                holder as RowHolder
                // Keys are one-based too: section 1, row 0 resolves block_section2_row1 for the
                // text and img_block_section2_row1 for the icon.
                val key = String.format("block_section%d_row%d", section + 1, row + 1)
                val title = key.stringId.locale
                holder.imageView.setImageResource(String.format("img_block_section%d_row%d", section + 1, row + 1).resourceId)
                holder.textView.text = title
                holder.textView.typeface = Ui.typefaceRegular

                // first line in bold
                if (section == 5) {
                    // Clearing and then appending a styled copy replaces the plain title set
                    // above; the bold span runs from 0 to the end of the first line, so a title
                    // without a newline is bold throughout.
                    holder.textView.text = ""
                    val splitText = title.split("\n")
                    val spannableString = SpannableStringBuilder(title)
                    spannableString.setSpan(CustomTypefaceSpan(Ui.typefaceBold), 0, splitText.first().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    holder.textView.append(spannableString)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val indexPath = getIndexPath(position)
        val section = indexPath[0]
        val row = indexPath[1]
        return when {
            // The footer test comes first: the slot after the last row has row equal to the row
            // count, e.g. with headers at 0 and 4 and counts 2 and 3, position 3 gives section 0
            // row 2 and is a footer.
            rowCountList[section] == row -> {
                if (section == 4) kViewWarningFooter else kViewFooter
            }
            // A header slot yields row -1, which never equals a row count, so it reaches this
            // check.
            sectionList.contains(position) -> {
                when (section) {
                    4 -> kViewMotorHeader
                    5 -> kViewEmptyHeader
                    else -> kViewHeader
                }
            }
            else -> kViewRow
        }
    }

    /**
     * Every section has a header and a footer except the last, which has no footer: with counts 2
     * and 3 that is 5 + 2*2 - 1 = 8 positions, 0 to 7.
     */
    override fun getItemCount(): Int = rowCountList.sum() + sectionList.size * 2 - 1

    /**
     * Returns section and row, with rows counted from the slot after the header, so a header gives
     * -1 and its footer gives the row count. Scanning headers from last to first, the first one at
     * or before the position owns it: with headers 0 and 4, position 6 matches 4 at i = 0 and
     * gives section 1, row 1. A position before every header falls back to 0, 0.
     */
    fun getIndexPath(position: Int): IntArray {
        var i = 0
        for (sectionPosition in sectionList.reversed()) {
            if (sectionPosition <= position) {
                return intArrayOf(sectionList.size - i - 1, position - sectionPosition - 1)
            }
            i += 1
        }
        return intArrayOf(0, 0)
    }

    /**
     * Builds an indigo title, a one dip indigo line and, only for a non-empty text, a subtitle,
     * all anchored to the header's bottom edge.
     */
    fun prepareHeader(viewGroup: _ConstraintLayout, text: String) {
        viewGroup.apply {
            layoutParams = ConstraintLayout.LayoutParams(matchParent, if (text.isEmpty()) dip2(36) else dip2(52))
            // With a subtitle the title and line sit 16 up from the bottom, leaving room for the
            // subtitle pinned at the very bottom.
            val bottomMargin = if (text.isEmpty()) 0 else dip2(16)

            // first element - header
            val titleView = textView {
                id = kId.textView
                backgroundColor = Ui.COLOR_INDIGO
                textColor = Color.parseColor("#ffed76")
                typeface = Ui.typefaceBold
                textSize = 13f.fontSize
            }

            // second element - line under header
            val separatorView = view {
                id = kId.separatorView
                backgroundColor = Ui.COLOR_INDIGO
            }.lparams(0, dip(1))

            // third element - subtitle
            val subtitleView = if (text.isNotEmpty()) {
                textView(text) {
                    id = View.generateViewId()
                    typeface = Ui.typefaceBold
                    textColor = Color.parseColor("#666666")
                    textSize = 12f.fontSize
                }
            } else null

            applyConstraintSet {
                titleView {
                    // The title is constrained only at left and bottom, so it sits on the
                    // full-width separator, which shares the same bottom margin.
                    connect(Side.LEFT to Side.LEFT of PARENT_ID, Side.BOTTOM to Side.BOTTOM of PARENT_ID margin bottomMargin)
                }
                separatorView {
                    connect(Side.LEFT to Side.LEFT of PARENT_ID, Side.RIGHT to Side.RIGHT of PARENT_ID, Side.BOTTOM to Side.BOTTOM of PARENT_ID margin bottomMargin)
                }
                subtitleView?.let {
                    it {
                        connect(Side.LEFT to Side.LEFT of PARENT_ID margin dip2(4), Side.BOTTOM to Side.BOTTOM of PARENT_ID)
                    }
                }
            }
        }
    }

    /**
     * As a MetricAffectingSpan the face is applied when the text is measured as well as when it is
     * drawn, so line widths are computed with the bold glyphs.
     */
    inner class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateMeasureState(textPaint: TextPaint) {
            textPaint.typeface = typeface
        }

        override fun updateDrawState(paint: TextPaint?) {
            paint?.typeface = typeface
        }

    }
}
