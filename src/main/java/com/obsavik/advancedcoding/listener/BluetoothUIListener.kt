/*
 * Callbacks that pass sensor readings and each device index's pairing status to the UI.
 */
package com.obsavik.advancedcoding.listener

import com.obsavik.advancedcoding.activity.PairingStatus

interface BluetoothUIListener {
    fun readValue(cubroid: String, value: Int)
    fun setPairingStatus(index: Int, status: PairingStatus)
}
