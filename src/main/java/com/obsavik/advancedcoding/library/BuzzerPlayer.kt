package com.obsavik.advancedcoding.library

import android.os.Handler
import android.os.Looper
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.wiget.ActionBlock

/**
 * Plays a song one line at a time, writing each to the buzzer over Bluetooth.
 */
class BuzzerPlayer(val listener: BuzzerListener) {
    var isStop = false
    private val handler = Handler(Looper.getMainLooper())

    fun play(action: ActionBlock) {
        // The earlier song's pending step is dropped, so a stop then play within 200 ms or a
        // second play does not leave two chains running.
        handler.removeCallbacksAndMessages(null)
        isStop = false
        play(data.getSong(action.name), 0, action)
    }

    fun play(list: List<String>, index: Int, action: ActionBlock) {
        // A stop requested between steps ends the chain without calling completed.
        if (isStop) { return }

        if (list.indices.contains(index)) {
            bluetooth.writeSong(list[index])
            // Each next line is written 200 ms later, so a 5-line song takes about a second before
            // completed fires.
            handler.postDelayed({
                // Checked again here because stop may be called while the delayed step is pending.
                if (isStop) { return@postDelayed }
                play(list, index + 1, action)
            }, 200)
        }
        else {
            // Reached once the index runs past the end, including at once for an empty song.
            listener.completed(action)
        }
    }

    fun stop() {
        isStop = true
    }
}
