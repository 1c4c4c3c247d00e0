@file:JvmName("BluetoothHelperKt")

package com.obsavik.advancedcoding.bluetooth

/**
 * Shared Bluetooth helper instance
 */

val bluetooth = BluetoothHelper.getInstance()
