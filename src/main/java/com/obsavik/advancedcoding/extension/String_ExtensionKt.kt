/*
 * Converts hex text to bytes and finds drawable or string resource ids by name through the
 * application context.
 */
package com.obsavik.advancedcoding.extension

import com.obsavik.advancedcoding.base.MainApplication

/**
 * @description Расширение String-класса
 */

/* Конвертация шестнадцатеричной строки в байтовый массив */
fun String.hexStringToByteArray(): ByteArray {
    // Two characters make one byte, and an odd last character is ignored: "abc" gives the single
    // byte 0xAB.
    val len = this.length / 2
    val byteArray = ByteArray(len)

    for (i in 0 until len) {
        val hexPair = this.substring(i * 2, i * 2 + 2)
        // toByte keeps the low eight bits, so "ff" becomes -1, and a non-hex pair throws
        // NumberFormatException.
        byteArray[i] = hexPair.toInt(16).toByte()
    }

    return byteArray
}

/* Идентификатор иконки */
var String.resourceId: Int
    get() {
        // getIdentifier returns 0 when no resource has this name.
        return MainApplication.applicationContext().resources.getIdentifier(this, "drawable", MainApplication.applicationContext().packageName)
    }
    set(value) {

    }

/* Идентификатор строкового значения */
var String.stringId: Int
    get() {
        return MainApplication.applicationContext().resources.getIdentifier(this, "string", MainApplication.applicationContext().packageName)
    }
    set(value) {

    }
