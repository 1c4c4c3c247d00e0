/*
 * BuzzerPlayer calls this with the action block once that block's song has finished playing.
 */
package com.obsavik.advancedcoding.library

import com.obsavik.advancedcoding.wiget.ActionBlock

interface BuzzerListener {
    fun completed(action: ActionBlock)
}
