/*
 * Builds the angle settings screen in code on top of the base setting layout: two motor entries,
 * an accessory icon, a test button and an enable switch. onCreate reads the stored angle into a
 * CalcSlider and the stored enable flag before any view exists, and onActivityCreated then pushes
 * that flag into the switch. Tapping the button runs a test on both motors with the slider value.
 * Toggling the switch updates isEnabled and calls setEnableSlider.
 */
package com.obsavik.advancedcoding.fragment

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.base.BaseSettingFragment
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.library.CalcSlider
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.library.db
import com.obsavik.advancedcoding.library.sound
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor

class AngleFragment : BaseSettingFragment() {
    var isEnabled = false
    /**
     * The id is generated once per fragment instance so the constraint set below can refer to the
     * switch.
     */
    private val kSwitch = View.generateViewId()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return with(super.onCreateView(inflater, container, savedInstanceState) as _ConstraintLayout) {
            // Each prepare call is passed the view returned by the previous one, so the right
            // motor is built first, then the left, then the accessory.
            val right = prepareCubroid(this, data.dcmotor2, slider)
            val left = prepareCubroid(this, data.dcmotor, right)
            prepareAccessory(this, R.drawable.img_setting_icon3_angle, left)
            val button = prepareTestButton(this, R.string.btn_angle.locale, slider)
            button.onClick { handleAngle() }
            // An invisible spacer whose bottom sits 36 dip above the parent's bottom; the switch's
            // top is tied to the spacer's top.
            val space = space {
                id = View.generateViewId()
            }
            // The switch is built with a themed context so it picks up the dark blue switch style
            val enableSwitch = ankoView({ Switch(ContextThemeWrapper(it, R.style.SwitchDarkBlue)) }, theme = 0) {
                id = kSwitch
                text = R.string.hint_use.locale
                textColor = Ui.COLOR_DARK_BLUE
                onCheckedChange { _, isChecked ->
                    handleChecked(isChecked)
                }
            }
            applyConstraintSet {
                space {
                    connect(BOTTOM to BOTTOM of PARENT_ID margin dip2(36))
                }
                enableSwitch {
                    connect(
                        TOP to TOP of space,
                        BOTTOM to BOTTOM of PARENT_ID,
                        RIGHT to RIGHT of button margin dip2(8)
                    )
                }
            }
            this
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the switch exists when it receives the flag loaded in
        // onCreate.
        setSwitch(isEnabled)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values come from the same stored config, read once for each value.
        calcSlider = CalcSlider("%.2f", db.loadConfig().angle)
        isEnabled = db.loadConfig().enableAngle
    }

    fun handleAngle() {
        // Ignores taps while locked; otherwise sends the same command to both motors with the
        // slider value, then hands that value to unLock.
        if (lock) return
        sound.toggle()
        handleTest(data.dcmotor, "00ff", calcSlider?.value)
        handleTest(data.dcmotor2, "00ff", calcSlider?.value)
        unLock(calcSlider?.value)
    }

    fun handleChecked(isChecked: Boolean) {
        // The new flag is stored first so setEnableSlider sees the current switch state.
        isEnabled = isChecked
        setEnableSlider()
    }
}
