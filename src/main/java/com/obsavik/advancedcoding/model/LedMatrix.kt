/*
 * Realm record storing on/off cell states for an LED matrix, keyed by project and sequence.
 */
package com.obsavik.advancedcoding.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LedMatrix : RealmObject() {
    @PrimaryKey
    var compoundKey: String = ""
    var project = 0
    var selected: RealmList<Boolean> = RealmList()
    /**
     * The key is built as "project-seq" (for example, 2 and 0 give "2-0"), but seq itself is not
     * stored as a field.
     */
    fun setValue(project: Int, seq: Int, selected: BooleanArray) {
        this.project = project
        compoundKey = "$project-$seq"
        // Clearing first means the list ends up holding exactly the given cells, in order.
        this.selected.clear()
        for (v in selected) this.selected.add(v)
    }
}
