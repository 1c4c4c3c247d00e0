package com.obsavik.advancedcoding.ii2

import android.widget.SeekBar

interface SliderListener {
    /**
     * Value is the seek bar progress passed through.
     */
    fun valueChanged(seekbar: SeekBar, value: Int)
}
