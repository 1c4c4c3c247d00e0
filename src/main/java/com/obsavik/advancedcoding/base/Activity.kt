package com.obsavik.advancedcoding.base

import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.locale

/**
 * The app's screens as BaseComponet draws them. background is the decorative logo area around a
 * free centre; a title id of 0 leaves the navigation bar without a title.
 */
enum class Activity(private val titleId: Int, val background: Boolean)
{
    SPLASH(0, true),
    MAIN(0, false),
    GUIDE(R.string.title_guide, false),
    STAGE(0, false),
    GROUP(R.string.title_group, true),
    CONNECT(R.string.title_connect, false),
    SETTING(R.string.title_setting, false);

    // Resolved when the bar is built, so the enum can load before the application exists.
    val title: String
        get() = if (titleId == 0) "" else titleId.locale
}
