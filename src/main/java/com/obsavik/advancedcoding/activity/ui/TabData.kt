/*
 * Holds a tab's title and an Int icon value, compared by value.
 */
package com.obsavik.advancedcoding.activity.ui

data class TabData(val title: String, val icon: Int)
