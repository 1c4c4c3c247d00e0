// Small stand-in for the Anko library (org.jetbrains.anko), written for this project:
// replaces Anko's builders for plain Android widgets (textView, imageView, space, ...).
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Space
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

/**
 * Builders that create each widget in the manager's context, run its init block, then add it
 * through ankoView.
 */
inline fun ViewManager.textView(init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it) }, 0, init)

inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it) }, 0) {
        setText(text)
        init()
    }

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView =
    ankoView({ ImageView(it) }, 0, init)

inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit): ImageView =
    ankoView({ ImageView(it) }, 0) {
        setImageResource(imageResource)
        init()
    }

inline fun ViewManager.imageButton(init: ImageButton.() -> Unit): ImageButton =
    ankoView({ ImageButton(it) }, 0, init)

inline fun ViewManager.editText(init: EditText.() -> Unit): EditText =
    ankoView({ EditText(it) }, 0, init)

inline fun ViewManager.seekBar(init: SeekBar.() -> Unit): SeekBar =
    ankoView({ SeekBar(it) }, 0, init)

inline fun ViewManager.space(init: Space.() -> Unit): Space =
    ankoView({ Space(it) }, 0, init)

inline fun ViewManager.view(init: View.() -> Unit): View =
    ankoView({ View(it) }, 0, init)

/** HorizontalScrollView whose builder block can size its child with lparams. */
open class _HorizontalScrollView(ctx: Context) : HorizontalScrollView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
        layoutParams = FrameLayout.LayoutParams(width, height)
        return this
    }
}

inline fun ViewManager.horizontalScrollView(init: _HorizontalScrollView.() -> Unit): _HorizontalScrollView =
    ankoView({ _HorizontalScrollView(it) }, 0, init)
