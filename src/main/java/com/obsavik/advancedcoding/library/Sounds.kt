/*
 * Lists the sound effects with their raw resource ids, which SoundPlayer loads and uses as map
 * keys.
 */
package com.obsavik.advancedcoding.library

import com.obsavik.advancedcoding.R

enum class Sounds(val raw: Int) {
    TOGGLE(R.raw.snd_toggle),
    TOUCH(R.raw.snd_touch),
    CONNECT(R.raw.snd_connect),
    DRAG(R.raw.snd_drag),
    ERASE(R.raw.snd_erase)
}
