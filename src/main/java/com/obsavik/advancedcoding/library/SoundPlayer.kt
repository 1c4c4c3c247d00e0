/*
 * Loads every Sounds entry into one SoundPool when the single instance is built, then plays sounds
 * by resource id. The map's keys are raw resource ids and its values are the pool's sound ids.
 */
package com.obsavik.advancedcoding.library

import android.media.SoundPool
import com.obsavik.advancedcoding.base.MainApplication
import java.util.HashMap

class SoundPlayer {
    private var soundPool: SoundPool
    private var map: HashMap<Int, Int>

    init {
        soundPool = SoundPool.Builder()
            .build()
        map = HashMap()

        for (sounds in Sounds.values()) {
            val load = soundPool.load(MainApplication.applicationContext(), sounds.raw, 1)
            map[sounds.raw] = load
        }
    }

    fun play(sound: Sounds) {
        val soundId = map[sound.raw]

        // Full left and right volume, priority 0, no loop, normal rate; loading is asynchronous,
        // so a sound requested too early may not play.
        if(soundId != null) soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
    }

    fun toggle() {
        play(Sounds.TOGGLE)
    }

    companion object {
        @Volatile private var instance: SoundPlayer? = null

        fun getInstance(): SoundPlayer =
            instance ?: synchronized(this) {
                instance ?: SoundPlayer().also { instance = it }
            }
    }
}
