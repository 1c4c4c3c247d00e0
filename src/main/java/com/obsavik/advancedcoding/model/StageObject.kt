/*
 * Realm record holding one project's ordered action list and captured bytes, keyed by project
 * number.
 */
package com.obsavik.advancedcoding.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StageObject : RealmObject() {
    @PrimaryKey
    var project = 0
    var actions: RealmList<ActionObject> = RealmList()
    var capture: ByteArray= ByteArray(0)
}
