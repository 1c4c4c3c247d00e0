/*
 * Packs 64 boolean flags into a 32-character uppercase hex command, one hex digit per four flags,
 * with flag j of each group weighted 1, 2, 4 or 8.
 */
package com.obsavik.advancedcoding.extension

/**
 * @description Расширение BooleanArray-класса
 */

/* Конвертация двоичного массива для переключения контактов AC-интерфейса */
fun BooleanArray.toCommand(): String {
    val values = listOf<Int>(1, 2, 4, 8)
    var i = 0
    var command = ""
    var byteString = ""
    while (i < 16) {
        var decimal = 0
        for (j in 0..3) {
            if (this[i * 4 + j]) decimal += values[j]
        }
        byteString += String.format("%X", decimal)
        if (i % 2 == 1) {
            // Each pair of digits is swapped, so if flags 0 to 3 are true and the rest are false,
            // the digits are "F" then "0" and the output begins "0F".
            command += byteString.reversed()
            byteString = ""
        }
        i++
    }
    return command
}
