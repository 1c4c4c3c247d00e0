/*
 * Realm-persisted placement record for one action, keyed by a compound string built from project
 * and sequence.
 */
package com.obsavik.advancedcoding.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ActionObject : RealmObject() {
    @PrimaryKey
    var compoundKey: String = ""
    var name: String = ""
    var seq = 0
    var project = 0
    var outerSeq = 0
    var leftSeq = 0
    var loopCount = 0
    var left = 0
    var top = 0
    var imageWidth = 0
    /**
     * Sets project, seq and compoundKey together so the key stays consistent; for example, project
     * 3 and seq 7 give the key "3-7".
     */
    fun setCompoundKey(project: Int, seq: Int) {
        this.project = project
        this.seq = seq
        compoundKey = "$project-$seq"
    }
}
