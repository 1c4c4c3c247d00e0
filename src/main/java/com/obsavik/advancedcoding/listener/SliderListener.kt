/*
 * Reports a seek bar's new integer value to whoever is listening.
 */
package com.obsavik.advancedcoding.listener

import android.widget.SeekBar

interface SliderListener {
    fun valueChanged(seekbar: SeekBar, value: Int)
}
