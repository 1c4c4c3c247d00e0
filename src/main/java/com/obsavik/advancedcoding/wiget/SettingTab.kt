/*
 * Holds a tab title plus drawable resource ids for its selected and unselected icons.
 */
package com.obsavik.advancedcoding.wiget

data class SettingTab(
    val title: String,
    val icon: Int,
    val disabledIcon: Int
)
