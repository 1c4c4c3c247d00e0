@file:JvmName("SoundPlayerKt")

package com.obsavik.advancedcoding.library

/**
 * Shared sound player instance
 */

val sound = SoundPlayer.getInstance()
