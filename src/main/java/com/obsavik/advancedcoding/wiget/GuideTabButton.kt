/*
 * A tab button built as a ConstraintLayout that holds a single centered label, with an icon to the
 * left of its title. The secondary constructor creates the label and centers it by pinning all
 * four sides to the parent. It then calls setSelected(false) so the unselected background is in
 * place from the start. Changing the selection swaps the background between the selected and the
 * normal tab images.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.library.Ui
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.applyConstraintSet

class GuideTabButton: ConstraintLayout {
    constructor(context: Context) : super(context)

    override fun setSelected(selected: Boolean) {
        // The background is swapped before the base class records the new state.
        setBackgroundResource(if (selected) R.drawable.img_tab_selected2 else R.drawable.img_tab2)
        super.setSelected(selected)
    }

    constructor(title: String, icon: Int, context: Context) : this(context) {
        id = View.generateViewId()
        // The two leading spaces keep the title text from touching the icon drawn on its left.
        val paddedTitle = "  $title"
        val lblTitle = textView {
            id = View.generateViewId()
            textColor = Ui.COLOR_INDIGO
            textSize = 12.5f.fontSize
            typeface = Ui.typefaceRegular
            // icon must be a drawable resource id. It is drawn at its intrinsic size at the left
            // of the text.
            setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(icon, null),null,null,null)
            text = paddedTitle
        }

        applyConstraintSet {
            // Connecting opposite sides to the parent centers the label both horizontally and
            // vertically.
            lblTitle {
                connect(
                        ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of PARENT_ID,
                        ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of PARENT_ID,
                        ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP of PARENT_ID,
                        ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of PARENT_ID)
            }
        }

        setSelected(false)
    }
}
