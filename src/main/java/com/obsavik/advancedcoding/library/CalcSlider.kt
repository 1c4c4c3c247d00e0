/*
 * Keeps a float value mirrored onto an optional seek bar and text label, scaled by 100 between
 * them, so progress 150 becomes 1.5.
 */
package com.obsavik.advancedcoding.library

import android.widget.SeekBar
import android.widget.TextView

class CalcSlider(val format: String, defaultValue: Float) {
    var value = defaultValue
        set(value) {
            field = value
            seekBar?.progress = (100 * value).toInt()
            textView?.text = String.format(format, value)
        }

    var seekBar: SeekBar? = null
    var textView: TextView? = null

    fun valueChanged(value: Int) {
        this.value = value.toFloat() / 100
    }

    fun prepare(seekBar: SeekBar, textView: TextView) {
        this.seekBar = seekBar
        this.textView = textView
        // Self-assignment reruns the setter so the newly attached views show the current value.
        this.value = this.value
    }
}
