/*
 * Holds shared typefaces, colours, a button colour pair and view ids, all created once when Ui is
 * first accessed.
 */
package com.obsavik.advancedcoding.library

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import com.obsavik.advancedcoding.wiget.ButtonColor

/**
 * Shared UI values
 * Typefaces, Predefined Colors, Button Colors, Generated Views' IDs
 */

object Ui {
    //Typefaces
    val typefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL)
    val typefaceRegular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
    val typefaceBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)

    //Colors
    val COLOR_INDIGO    : Int = Color.parseColor("#1b2142")
    val COLOR_DARK_BLUE : Int = Color.parseColor("#0071b1")

    //Button Color
    val buttonDarkBlue  = ButtonColor(Color.WHITE, COLOR_DARK_BLUE)

    /**
     * Each call to generateViewId returns a new id that does not collide with build-time R.id
     * values; the ids stay fixed while the process runs but may differ between runs.
     */
    val imageView = View.generateViewId()
    val textView = View.generateViewId()
    val recyclerView = View.generateViewId()
    val viewPager = View.generateViewId()
    val indicatorView = View.generateViewId()
    val slider = View.generateViewId()
    val titleView = View.generateViewId()
    val bodyView = View.generateViewId()
    val warningView = View.generateViewId()
    val bubbleView = View.generateViewId()
    val bubbleContainer = View.generateViewId()
    val separatorView = View.generateViewId()
}
