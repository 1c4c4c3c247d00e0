/*
 * Splits a comma-separated string into trimmed frames and writes each to data.matrix over
 * bluetooth, 500 ms apart, cycling back to the first; oldCommand skips a repeated string until
 * clean() resets it.
 */
package com.obsavik.advancedcoding.library

import com.obsavik.advancedcoding.bluetooth.bluetooth
import kotlinx.coroutines.delay

class MatrixPlayer() {

    var oldCommand = ""

    fun clean() {
        oldCommand = ""
    }

    suspend fun prepare(command: String) {
        // A string identical to the last one returns at once without sending anything.
        if(oldCommand == command) {
            return
        }
        oldCommand = command

        val commands = command
            .split(",")
            .map { it.trim() }
        play(commands, 0)
    }

    tailrec suspend fun play(commands: List<String>, index: Int) {
        val command = commands.getOrNull(index)
        if (command == null) {
            // Past the last frame: start over from the first one
            play(commands, 0)
            return
        }
        bluetooth.write(data.matrix, command)
        delay(500)
        play(commands, index + 1)
    }
}
