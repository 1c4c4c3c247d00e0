package com.obsavik.advancedcoding.extension

/**
 * @description Расширение ByteArray-класса
 */

/* Конвертация BLE-байтового массива в строку */
@OptIn(ExperimentalUnsignedTypes::class)
fun ByteArray.toHexString(): String {
    // The unsigned view keeps bytes in 0..255, so -1 prints as "ff".
    return asUByteArray().joinToString(separator = "") { byte ->
        byte.toString(16).padStart(2, '0')
    }
}
