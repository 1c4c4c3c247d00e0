/*
 * Builds a panel holding an 8-column grid of 64 LED cells that the user turns on and off by
 * tapping or dragging, with a title and an OK button. The `selected` array is shared with the
 * adapter from construction. `reload`, `dragReload` and `load` change it in place and then notify
 * the adapter. The drag-select listener reports to a `DragReceiver` built on this pad, and
 * `handleDrag` starts path-mode dragging from a cell. The OK button hides the pad, passes the
 * array to the listener and then drops the listener.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.dragselectrecyclerview.DragSelectTouchListener
import com.afollestad.dragselectrecyclerview.Mode
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.base.MainApplication
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.listener.PadListener
import com.obsavik.advancedcoding.library.DragReceiver
import com.obsavik.advancedcoding.library.FixedGridLayoutManager
import com.obsavik.advancedcoding.library.RealmManager
import com.obsavik.advancedcoding.library.SpaceItemDecoration
import com.obsavik.advancedcoding.library.Utility
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class LedPad(context: Context) : _ConstraintLayout(context) {

    val dragReceiver = DragReceiver(this)

    lateinit var background: ImageView
    lateinit var adapter: LedRecyclerViewAdapter
    lateinit var dragSelectTouchListener: DragSelectTouchListener
    /**
     * One flag per cell, indexed row * 8 + column because the grid has 8 columns, so index 10 is
     * row 1, column 2. It is always changed in place because the adapter was given this same
     * array.
     */
    var selected = BooleanArray(64)

    /**
     * Set to null after the OK button reports, so it must be assigned again each time the pad is
     * shown.
     */
    var listener: PadListener? = null

    init {
        val container = constraintLayout {

            id = generateViewId()

            // Created before the RecyclerView below so the grid can attach it, and it reads the
            // same array that the pad writes.
            adapter = LedRecyclerViewAdapter(context, selected)

            this@LedPad.background = imageView {
                id = generateViewId()
                setBackgroundResource(R.drawable.img_led_make_back2)
            }.lparams(width = matchParent, height = matchParent)

            val titleBackground = imageView {
                id = generateViewId()
                setBackgroundResource(R.drawable.img_led_make_back_input2)
            }.lparams(width = dip2(144.5f), height = wrapContent)

            val title = textView {
                id = generateViewId()
                includeFontPadding = false
                typeface = Utility.defaultTypeface
                textSize = 20f
                textColor = Color.BLACK
                text = "LED MATRIX"
            }

            val button = ankoView(SSBUTTON, 0) {
                id = generateViewId()
                // Hides the pad and hands the current selection to the listener once
                onClick {
                    this@LedPad.isHidden = true
                    this@LedPad.listener?.didFinished(this@LedPad.selected)
                    this@LedPad.listener = null
                }
                prepare(R.string.img_btn_make_ok.locale)
            }

            val recyclerView = recyclerView {
                id = generateViewId()
                // Eight spans with vertical orientation lay the 64 items out as eight rows of
                // eight.
                layoutManager = FixedGridLayoutManager(MainApplication.applicationContext(), 8, GridLayoutManager.VERTICAL, false)

                addItemDecoration(SpaceItemDecoration(dip2(1.75f)))

                adapter = this@LedPad.adapter

                // In path mode, selection follows the cells the finger passes over, and
                // dragReceiver receives those changes.
                dragSelectTouchListener = DragSelectTouchListener.create(context, dragReceiver) { mode = Mode.PATH }
                addOnItemTouchListener(dragSelectTouchListener)
            }.lparams(width = wrapContent, height = wrapContent)

            applyConstraintSet {
                titleBackground {
                    connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            TOP to TOP of PARENT_ID margin dip2(11)
                    )
                }

                title {
                    connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            TOP to TOP of titleBackground,
                            BOTTOM to BOTTOM of titleBackground
                    )
                }

                button {
                    connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID margin dip2(9)
                    )
                }

                recyclerView {
                    connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            TOP to TOP of PARENT_ID margin dip2(4.5f),
                            BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }.lparams(width = dip2(226), height = dip2(227))

        applyConstraintSet {

            container {
                connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                )
            }
        }
    }

    /**
     * Flips one cell. If cell 5 is false it becomes true, and only that item is redrawn.
     */
    fun reload(index: Int) {
        dragReload(index, !selected[index])
    }

    /**
     * Sets a given state instead of toggling, so a drag that passes a cell again writes the same
     * value. An index outside 0..63 throws ArrayIndexOutOfBoundsException.
     */
    fun dragReload(index: Int, selected: Boolean) {
        this.selected[index] = selected
        adapter.notifyItemChanged(index)
    }

    /**
     * Turns on drag selection starting at index.
     */
    fun handleDrag(index: Int)
    {
        val flag = selected[index]
        dragSelectTouchListener.setIsActive(true, index)
        // A cell that was on is switched off at once. An off cell is left unchanged here, and its
        // state is left to the drag events.
        if (flag) {
            dragReload(index, false)
            return
        }
    }

    fun load(project: Int, seq: Int) {
        // The matrix is looked up by project and sequence in RealmManager.
        val matrix = RealmManager.getInstance().getMatrix(project, seq)

        // Only a full 8x8 matrix is taken over; anything else clears the pad
        if(matrix.size == 64) {
            var index = 0
            // Copies the values in order, so the first stored value fills cell 0 (top left) and
            // the last fills cell 63.
            for(v in matrix) {
                selected[index++] = v
            }
        }
        else {

            selected.fill(false)
        }

        // Refreshes the whole grid, because any of the 64 cells may have changed.
        adapter.notifyDataSetChanged()
    }
}
