/*
 * Builds a screen with a bold title above a six-column grid list whose cells are sized per
 * section. onCreate first fills sectionIndexList from rowCountList. onCreateView then lays out the
 * views, gives the list the shared adapter and installs a span lookup that reads each position's
 * view type and section from that adapter. Header and footer types fill a whole row, while other
 * cells divide it by that section's entry in spanCountList.
 */
package com.obsavik.advancedcoding.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.adapter.BlocksGuideAdapter
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.kId
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.find
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class BlocksGuideFragment() : Fragment() {

    /**
     * Items per row for each section, indexed by section: an entry of 2 gives each cell 3 of the 6
     * spans, 3 gives 2 spans and 1 gives the full row.
     */
    var spanCountList = intArrayOf(2, 2, 2, 1, 3, 1)
    /**
     * sectionIndexList takes its size from this array, and the span lookup indexes spanCountList
     * by the same sections, so both arrays must stay the same length.
     */
    var rowCountList = intArrayOf(3, 2, 2, 3, 5, 3)
    /**
     * Holds the starting list position of each section; every entry is zero until calcSectionIndex
     * runs in onCreate.
     */
    var sectionIndexList = IntArray(rowCountList.size)
    var adapter = BlocksGuideAdapter(sectionIndexList, rowCountList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val constraintLayout = AnkoContext.create(requireContext(), this).constraintLayout {
            id = View.generateViewId()
            // The title is tied to the list: its bottom meets the list's top and its left edge
            // lines up with the list's left edge.
            val titleTextView = textView(R.string.tab_title4.locale) {
                id = View.generateViewId()
                textColor = Ui.COLOR_DARK_BLUE
                typeface = Ui.typefaceBold
                textSize = 15.5f.fontSize
            }
            // A width and height of 0 let the constraints size the list, so it fills the parent
            // minus 64dp at the top and 32dp on each side.
            val recyclerView = recyclerView {
                id = kId.recyclerView
            }.lparams(width = 0, height = 0)
            applyConstraintSet {
                titleTextView {
                    connect(
                        LEFT to LEFT of recyclerView,
                        BOTTOM to TOP of recyclerView
                    )
                }
                recyclerView {
                    connect(
                        TOP to TOP of ConstraintLayout.LayoutParams.PARENT_ID margin dip2(64),
                        BOTTOM to BOTTOM of ConstraintLayout.LayoutParams.PARENT_ID,
                        LEFT to LEFT of ConstraintLayout.LayoutParams.PARENT_ID margin dip2(32),
                        RIGHT to RIGHT of ConstraintLayout.LayoutParams.PARENT_ID margin dip2(32)
                    )
                }
            }
        }

        val recyclerView = constraintLayout.find<RecyclerView>(kId.recyclerView)
        val mAdapter = adapter
        recyclerView.adapter = mAdapter
        // The grid layout manager and span lookup are only set when the fragment is attached to an
        // activity.
        activity?.let {
            // Six columns, because 6 divides evenly by 1, 2 and 3, so every spanCountList entry
            // gives cells of whole spans.
            val layoutManager = GridLayoutManager(it, 6, GridLayoutManager.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = mAdapter.getItemViewType(position)
                    val section = mAdapter.getIndexPath(position)[0]
                    // For example, a regular cell in section 4 gets 6 / 3 = 2 spans, so three fit
                    // per row; any header or footer type takes all 6.
                    return when (viewType) {
                        mAdapter.kViewHeader,
                        mAdapter.kViewMotorHeader,
                        mAdapter.kViewEmptyHeader,
                        mAdapter.kViewWarningFooter,
                        mAdapter.kViewFooter -> 6
                        else -> 6 / spanCountList[section]
                    }
                }
            }
        }

        return constraintLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before onCreateView, so the array handed to the adapter holds section starts
        // before the list first lays out.
        calcSectionIndex()
    }

    fun calcSectionIndex() {
        // each earlier section takes its rows plus one extra position
        var total = 0
        // Each start is the running total plus the section index, and the total grows by rowCount
        // + 1, so every earlier section uses rowCount + 2 positions. With rows 3, 2, 2, 3, 5, 3
        // the starts are 0, 5, 9, 13, 18 and 25.
        rowCountList.forEachIndexed { index, rowCount ->
            sectionIndexList[index] = total + index
            total += rowCount + 1
        }
    }
}
