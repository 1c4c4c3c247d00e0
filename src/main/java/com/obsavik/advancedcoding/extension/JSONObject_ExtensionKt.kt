package com.obsavik.advancedcoding.extension

import org.json.JSONObject

/**
 * @description Расширение JSONObject-класса
 */

//===============================================================================================================================
//  ЧТЕНИЕ ТИПИЗИРОВАННЫХ ЗНАЧЕНИЙ ПАРАМЕТРОВ ИЗ В JSONObject
//===============================================================================================================================
/* Значение параметра в виде строки */
fun JSONObject.getString(name: String, default: String = ""): String = if (has(name)) getString(name) else default

/* Значение параметра в виде целочисленного числа */
fun JSONObject.getInt(name: String, default: Int = 0): Int = if (has(name)) getInt(name) else default

/* Значение параметра в виде значения типа Boolean */
fun JSONObject.getBoolean(name: String, default: Boolean = false): Boolean = if (has(name)) getBoolean(name) else default
