/*
 * Tracks one named BLE device with its nullable RxAndroidBle connection and services, plus its MAC
 * address and firmware.
 */
package com.obsavik.advancedcoding.model

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices

data class ConnectedBle(val name: String, var connection: RxBleConnection?, var service: RxBleDeviceServices?, var macaddress: String, var firmware: Int)
