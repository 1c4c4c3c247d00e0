package com.obsavik.advancedcoding.extension

import com.obsavik.advancedcoding.base.MainApplication

/**
 * @description Расширение Int-класса
 */

/* Локализованная строка */
var Int.locale: String
    get() {
        // The receiver must be a string resource id; it is resolved through the application
        // context.
        return MainApplication.applicationContext().resources.getString(this)
    }
    set(value) {

    }

/* Размер шрифта, увеличенный в 1.375 раза */
var Float.fontSize: Float
    get() {
        // For example, 16f becomes 22f.
        return this * 1.375f
    }
    set(value) {

    }
