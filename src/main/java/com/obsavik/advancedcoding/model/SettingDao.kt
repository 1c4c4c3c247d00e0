/*
 * Realm-persisted settings for motor and angle toggles, delay, angle, light and two motor values,
 * keyed by seq, which defaults to 1.
 */
package com.obsavik.advancedcoding.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SettingDao :RealmObject(){
        @PrimaryKey
        var seq = 1
        var enableMotor = false
        var enableAngle = true
        var delay = 1.0f
        var angle = 1.5f
        var light = 300f
        var firstMotor = 1.0f
        var secondMotor = 1.0f
}
