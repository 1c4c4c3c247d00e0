/*
 * Builds the group-number screen as a constraint layout on top of the base component's view: a
 * numeric field, a decoration image to its left, an OK button to its right and a flat button
 * below. The field shows the stored group. Each time it loses focus, it cleans up the typed text,
 * writes the result back into the field, stores it in AppPreference.group and sends WM_HIDE_UI to
 * the owning activity. The OK button clears that focus, which triggers the save, then hides the
 * keyboard and finishes the activity.
 */
package com.obsavik.advancedcoding.activity.ui

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintSet
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.GroupActivity
import com.obsavik.advancedcoding.base.Activity
import com.obsavik.advancedcoding.base.BaseActivity
import com.obsavik.advancedcoding.base.BaseComponet
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.library.AppPreference
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.Utility
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.wiget.ButtonColor
import com.obsavik.advancedcoding.wiget.SSBUTTON
import com.obsavik.advancedcoding.wiget.SSFlatButton
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onEditorAction
import org.jetbrains.anko.sdk27.coroutines.onFocusChange

/**
 * Screen component bound to Activity.GROUP; all of its work happens in createView.
 */
class GroupActivityUI : BaseComponet<GroupActivity>(Activity.GROUP) {

    override fun createView(ui: AnkoContext<GroupActivity>): _ConstraintLayout {
        return ui.run {
            (super.createView(this) as _ConstraintLayout).apply {
                // Lets the layout itself hold focus in touch mode, so the field has somewhere to
                // give focus when it is cleared.
                isFocusableInTouchMode = true
                val edtNumber = editText {
                    id = View.generateViewId()
                    setBackgroundResource(R.drawable.img_block_number_input2)
                    setPadding(0, 0, 0, 0)
                    textColor = Color.parseColor("#003662")
                    // A number-only keyboard keeps the text to digits, which the lose-focus branch
                    // relies on when parsing.
                    inputType = InputType.TYPE_CLASS_NUMBER
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    maxLines = 1
                    // Stops the keyboard from opening its full-screen editing view in landscape.
                    imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    textSize = 50f
                    isCursorVisible = false
                    typeface = Utility.defaultTypeface
                    // The field starts with the stored group, and its size is set in dp through
                    // dip2.
                    setText(AppPreference.group.toString())
                    lparams(dip2(228.5f), dip2(45))

                    // Done only clears focus, which routes the value through the save logic below;
                    // other actions are ignored.
                    onEditorAction { _, actionId, _ ->
                        when (actionId) {
                            EditorInfo.IME_ACTION_DONE -> clearFocus()
                        }
                    }
                    onFocusChange { _, hasFocus ->
                        when (hasFocus) {
                            true -> {
                                // A lone "0" is emptied on focus so a typed digit replaces it;
                                // typing 5 gives "5", not "05".
                                if (text.toString() == "0") {
                                    setText("")
                                }
                            }
                            else -> {
                                // strip leading zeros and clamp to 9999 before saving the group
                                var strNumber = text.toString()
                                // A single character is left alone, so "0" stays "0". For "0042",
                                // zerolen is 2 and two removePrefix calls leave "42".
                                if (strNumber.length > 1) {
                                    val zerolen = strNumber.takeWhile { char -> char == '0' }.length
                                    for (index in 0 until zerolen) {
                                        strNumber = strNumber.removePrefix("0")
                                    }
                                }
                                // This is null for an empty string and for digit strings too large
                                // for an Int: "000" is saved as 0, while "99999999999" is clamped
                                // to 9999 like 12345.
                                if (strNumber.toIntOrNull() != null) {
                                    var number = strNumber.toInt()
                                    // Caps the group at four digits: 12345 becomes 9999.
                                    if (number > 9999) number = 9999
                                    strNumber = number.toString()
                                    setText(strNumber)
                                } else {
                                    setText(if (strNumber.isEmpty()) "0" else "9999")
                                }
                                // The text read back here is always a digit string the branches
                                // above just set, so toInt cannot fail. The owner is then told to
                                // hide the UI.
                                AppPreference.group = text.toString().toInt()
                                ui.owner.sendMessage(BaseActivity.WM_HIDE_UI)
                            }
                        }
                    }
                }
                val imgDecoration = imageView {
                    id = View.generateViewId()
                    setImageResource(R.drawable.img_block_number)
                }
                // OK button built from the SSBUTTON factory and labelled with the localized string
                // through prepare.
                val btnOk = ankoView(SSBUTTON, 0) {
                    id = View.generateViewId()
                    onClick {
                        sound.toggle()
                        edtNumber.clearFocus()
                        // Uses the field's window token so the soft keyboard opened for it is
                        // closed before finish.
                        val imm = ui.owner.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(edtNumber.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        ui.owner.finish()
                    }
                    prepare(R.string.img_btn_group_ok.locale)
                }

                // Flat button with a localized label; its colour pair is white and the same
                // #003662 used for the field text.
                val btnCreate = ankoView({ ctx -> SSFlatButton(R.string.btn_create_group.locale, ButtonColor(Color.WHITE, Color.parseColor("#003662")), ctx) }, 0) {
                    typeface = Ui.typefaceRegular
                    textSize = 22f.fontSize
                    onClick {
                        sound.toggle()
                        Utility.openCubroidManager()
                    }
                    cornerRadius = defaultRadius
                }.lparams(wrapContent, dip2(36))
                // Only the field is tied to the parent: it is centered with a 40.5dp left margin
                // and a 64.5dp bottom margin that lifts it. The other views are placed relative to
                // it, so moving the field moves them all.
                applyConstraintSet {
                    edtNumber {
                        connect(
                                LEFT to LEFT of ConstraintSet.PARENT_ID margin dip2(40.5f),
                                RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                                TOP to TOP of ConstraintSet.PARENT_ID,
                                BOTTOM to BOTTOM of ConstraintSet.PARENT_ID margin dip2(64.5f)
                        )
                    }
                    // The image's right edge sits 7dp left of the field, tops aligned.
                    imgDecoration {
                        connect(
                                RIGHT to LEFT of edtNumber margin dip2(7),
                                TOP to TOP of edtNumber
                        )
                    }
                    // OK starts 11dp right of the field, tops aligned.
                    btnOk {
                        connect(
                                LEFT to RIGHT of edtNumber margin dip2(11),
                                TOP to TOP of edtNumber
                        )
                    }

                    // Left and right are both tied to the field, so the button is centered under
                    // it, 38.5dp below.
                    btnCreate {
                        connect(
                                LEFT to LEFT of edtNumber,
                                RIGHT to RIGHT of edtNumber,
                                TOP to BOTTOM of edtNumber margin dip2(38.5f)
                        )
                    }
                }
            }
        }
    }
}
