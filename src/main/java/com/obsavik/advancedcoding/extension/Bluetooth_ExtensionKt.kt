package com.obsavik.advancedcoding.extension

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.scan.ScanResult

/**
 * @description Расширение Bluetooth-классов
 */

/* Текущее имя блютуз-устройства */
var ScanResult.name: String
    get() {
        // Devices that advertise no name give an empty string instead of null.
        return scanRecord.deviceName ?: ""
    }
    set(value) {

    }

/* UUID блютуз-характеристики в нижнем регистре в виде строки */
var BluetoothGattCharacteristic.uuidString: String
    get() {
        // Lowercased so that string comparisons of UUIDs do not depend on case.
        return uuid.toString().lowercase()
    }
    set(value) {

    }
