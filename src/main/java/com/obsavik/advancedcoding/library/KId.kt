@file:JvmName("UiKt")

package com.obsavik.advancedcoding.library

/**
 * Generated Views' IDs
 */

val kId = Ui
