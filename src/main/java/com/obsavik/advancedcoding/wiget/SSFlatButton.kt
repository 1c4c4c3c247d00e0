/*
 * Builds MaterialButton-based buttons styled from a ButtonColor and provides Anko DSL builders for
 * four variants. Each builder creates the button through the secondary constructor, runs the
 * caller's init block, and then applies its own finishing style. Because that style comes last,
 * the builder's radius, border, tab or test settings override the same settings made in init. When
 * colors is set, changing selection switches between the normal and disabled palettes through
 * setColor.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewManager

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.library.Ui

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class SSFlatButton(context: Context) : MaterialButton(context) {

    var colors: ButtonColor? = null
    val defaultRadius = dip2(18)
    val testButtonRadius = dip2(5)

    /**
     * With colors null, only the base selection state changes; a null disabled color falls back to
     * 0.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        colors?.also {
            if (selected)
                setColor(it.titleColor, it.backgroundColor, it.icon)
            else if (!selected)
                setColor(it.disableTitleColor ?: 0, it.disableBackgroundColor ?: 0, it.disableIcon)
        }
    }

    /**
     * The colors argument styles the button but is not stored in the colors property, so selection
     * has no visual effect until a caller assigns colors.
     */
    constructor(title: String, colors: ButtonColor, context: Context): this(context) {
        id = generateViewId()
        text = title
        textSize = 18f.fontSize

        textColor = colors.titleColor
        isAllCaps = false
        typeface = Ui.typefaceBold
        setPadding(dip2(16), 0, dip2(16), 0)
        backgroundColor = colors.backgroundColor
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        layoutParams = ConstraintLayout.LayoutParams(wrapContent, dip2(36))
    }

    /**
     * Gives an outlined look: text and stroke share one color over a transparent fill, and
     * clearing the state list animator stops state-driven animation.
     */
    fun setBorder(color: Int) {
        cornerRadius = defaultRadius
        textColor = color
        backgroundColor = Color.TRANSPARENT
        strokeColor = ColorStateList.valueOf(color)
        stateListAnimator = null
    }


    /**
     * A null icon leaves the current icon in place; a given icon is shown untinted with no
     * padding.
     */
    fun setColor(titleColor: Int, backgroundColor: Int, icon: Int?) {
        textColor = titleColor
        backgroundTintList = ColorStateList.valueOf(backgroundColor)

        icon?.also {
            setIcon(resources.getDrawable(it, null))
            iconPadding = 0
            iconTint = null
        }
    }

    fun setTestButton() {
        cornerRadius = testButtonRadius
        textSize = 14f.fontSize
        typeface = Ui.typefaceBold
        setPadding(0, 0, 0, 0)
        layoutParams = ConstraintLayout.LayoutParams(wrapContent, dip2(43.5f))
    }

}

@AnkoViewDslMarker
inline fun ViewManager.flatButton(title: String, colors: ButtonColor, radius: Int = -1, init: SSFlatButton.() -> Unit): SSFlatButton {
    return ankoView({ SSFlatButton(title, colors, it) }, 0) {
        init()
        cornerRadius = if (radius < 0) defaultRadius else radius
    }
}

@AnkoViewDslMarker
inline fun ViewManager.borderButton(title: String, colors: ButtonColor, init: SSFlatButton.() -> Unit): SSFlatButton {
    // The outlined-button theme wrapper lets MaterialButton draw a stroke; setBorder then uses the
    // background color for both text and stroke.
    return ankoView({ SSFlatButton(title, colors, ContextThemeWrapper(it, R.style.Widget_MaterialComponents_Button_OutlinedButton)) }, 0) {
        init()
        setBorder(colors.backgroundColor)
    }
}

@AnkoViewDslMarker
inline fun ViewManager.tabButton(item: SettingTab, init: SSFlatButton.() -> Unit): SSFlatButton {
    val color = ButtonColor(Color.WHITE, Ui.COLOR_DARK_BLUE,
        Color.parseColor("#f0f0f0"), Color.parseColor("#c8c8c8"), item.icon, item.disabledIcon)

    return ankoView({ SSFlatButton(item.title, color, ContextThemeWrapper(it, R.style.TopShape))}, 0) {
        init()
        colors = color
        // This must follow the colors assignment: it runs the setSelected override, which applies
        // the disabled palette and disabledIcon as the starting state.
        isSelected = false
        typeface = Ui.typefaceRegular
        textSize = 15f.fontSize
        setPadding(dip2(8), dip2(8), dip2(8), dip2(8))
    }
}

@AnkoViewDslMarker
inline fun ViewManager.testButton(title: String, colors: ButtonColor, init: SSFlatButton.() -> Unit): SSFlatButton {
    return ankoView({ SSFlatButton(title, colors, it) }, 0) {
        init()
        setTestButton()
    }
}
