/*
 * Callbacks from the Bluetooth layer: connection and disconnection per device index and MAC
 * address, sensor and firmware values keyed by cubroid name, and each scan result; the disconnect
 * throwable defaults to null.
 */
package com.obsavik.advancedcoding.listener

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.scan.ScanResult

interface BluetoothListener {
    fun connected(index: Int, connection: RxBleConnection?, service: RxBleDeviceServices?, macAddress: String)
    fun disconnected(index: Int, macAddress: String, throwable: Throwable? = null)
    fun readValue(cubroid: String, value: Int)
    fun readFirmware(cubroid: String, value: Int)
    fun scanBleDevices(scanResult: ScanResult)
}
