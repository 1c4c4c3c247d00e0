/*
 * Builds a screen with a title above a two-column grid of block cards, where each card has an
 * image, a title, a body and optional extra text. onCreate fills itemList through prepareData
 * before any view exists. The adapter is built from that same list object at construction.
 * onCreateView lays out the title and a RecyclerView with Anko constraints, then finds the
 * RecyclerView by id to attach the adapter, the spacing decoration and the grid layout manager.
 */
package com.obsavik.advancedcoding.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.adapter.AboutCubroidAdapter
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.library.AboutCubroidItemDecoration
import com.obsavik.advancedcoding.library.FixedGridLayoutManager
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.kId
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.find
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class AboutCubroidFragment : Fragment() {
    /**
     * prepareData only appends to this list, so each onCreate call adds six more entries to it.
     */
    var itemList: ArrayList<BlockItem> = arrayListOf()
    /**
     * This is created when the fragment is constructed, so it is given the list object before
     * prepareData adds anything to that list.
     */
    var adapter: AboutCubroidAdapter = AboutCubroidAdapter(itemList)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return with(AnkoContext.create(requireContext(), this)) {
            constraintLayout {

                val titleView = textView(R.string.tab_title2.locale) {

                    // A generated id lets the constraint set below refer to the title view.
                    id = View.generateViewId()
                    textColor = Ui.COLOR_DARK_BLUE
                    typeface = Ui.typefaceBold
                    textSize = 15.5f.fontSize
                }

                val recyclerView = recyclerView {
                    // A fixed id lets the let block after the layout find this view again.
                    id = kId.recyclerView
                    // With clipping off, child views may draw outside their own bounds.
                    clipChildren = false
                }

                applyConstraintSet {
                    // The title's bottom is tied to the list's top, so the title sits in the 12dp
                    // gap above the list, indented 19dp from the list's left edge.
                    titleView {
                        connect(
                                LEFT to LEFT of recyclerView margin dip2(19),
                                BOTTOM to TOP of recyclerView
                        )
                    }
                    recyclerView {
                        connect(
                                LEFT to LEFT of ConstraintSet.PARENT_ID,
                                RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                                TOP to TOP of ConstraintSet.PARENT_ID margin dip2(12),
                                BOTTOM to BOTTOM of ConstraintSet.PARENT_ID
                        )
                    }
                }
            }
        }.let {
            // The layout is built before this point, so find can locate the RecyclerView by the id
            // set above.
            it.find<RecyclerView>(kId.recyclerView).let { recycler ->
                recycler.adapter = adapter
                val spacing = AboutCubroidItemDecoration()
                recycler.addItemDecoration(spacing)
                // The layout manager is set only while the fragment has an activity. If activity
                // is null, the recycler is left without one.
                activity?.let {
                    // Two spans in vertical order with reverse layout off gives two cards per row,
                    // filled left to right and then top to bottom.
                    recycler.layoutManager = FixedGridLayoutManager(it, 2, GridLayoutManager.VERTICAL, false)
                }
            }
            return@let it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The list is filled here, before onCreateView runs, so it already holds items when the
        // adapter is attached.
        prepareData()
    }


    fun prepareData()
    {
        itemList.add(BlockItem(R.drawable.img_cubroid_master,
                R.string.guide_block_master_title.locale,
                R.string.guide_block_master_body.locale))

        // A null fourth argument skips that slot so that a fifth argument can be passed.
        itemList.add(BlockItem(R.drawable.img_cubroid_dcmotor,
                R.string.guide_block_dcmotor_title.locale,
                R.string.guide_block_dcmotor_body.locale,
                null,
                R.string.guide_block_dcmotor_warning.locale))

        itemList.add(BlockItem(R.drawable.img_cubroid_matrix,
                R.string.guide_block_led_title.locale,
                R.string.guide_block_led_body.locale,
                R.string.guide_block_led_bubble.locale))

        itemList.add(BlockItem(R.drawable.img_cubroid_sound,
                R.string.guide_block_sound_title.locale,
                R.string.guide_block_sound_body.locale))

        itemList.add(BlockItem(R.drawable.img_cubroid_proximity,
                R.string.guide_block_proximity_title.locale,
                R.string.guide_block_proximity_body.locale,
                R.string.guide_block_proximity_bubble.locale))

        itemList.add(BlockItem(R.drawable.img_cubroid_lt,
                R.string.guide_block_light_title.locale,
                R.string.guide_block_light_body.locale,
                R.string.guide_block_light_bubble.locale))

    }
}
