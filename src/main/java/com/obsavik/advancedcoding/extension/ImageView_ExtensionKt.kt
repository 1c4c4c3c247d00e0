package com.obsavik.advancedcoding.extension

import android.widget.ImageView

/**
 * @description Расширение ImageView-провайдера
 */

/* Точка центра изображения относительно оси абсцисс */
var ImageView.centerX: Float
    get() = x + width / 2
    set(value) {

    }

/* Точка центра изображения относительно оси ординат */
var ImageView.centerY: Float
    get() = y + height / 2
    set(value) {

    }
