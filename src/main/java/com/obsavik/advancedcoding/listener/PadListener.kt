package com.obsavik.advancedcoding.listener

interface PadListener {
    /**
     * canUnDo tells the UI whether an undo is available.
     */
    fun inputedNumber(number: Int, canUnDo: Boolean)
    fun didFinished(data: BooleanArray)
    fun didFinished(number: Int)
}
