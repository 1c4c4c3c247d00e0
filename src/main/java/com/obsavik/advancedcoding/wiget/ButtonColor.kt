/*
 * Title and background colors for a button, with optional disabled colors and icons that default
 * to 0.
 */
package com.obsavik.advancedcoding.wiget

data class ButtonColor(
        val titleColor: Int,
        val backgroundColor: Int,
        val disableTitleColor: Int? = 0,
        val disableBackgroundColor: Int? = 0,
        val icon: Int? = 0,
        val disableIcon: Int? = 0,
)
