// Small stand-in written for this project; replaces the Realm library's RealmQuery.
package io.realm

import java.lang.reflect.Field

/**
 * Collects equalTo conditions on the model's fields, matched by field name; findAll returns the
 * stored objects that meet them all.
 */
class RealmQuery<E : RealmObject> internal constructor(
    private val realm: Realm,
    private val clazz: Class<E>
) {
    private val conditions = ArrayList<Pair<Field, Any?>>()

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = addCondition(fieldName, value)

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = addCondition(fieldName, value)

    fun findAll(): RealmResults<E> = RealmResults(realm, realm.findAll(clazz, conditions))

    private fun addCondition(fieldName: String, value: Any?): RealmQuery<E> {
        val field = Realm.fields(clazz).firstOrNull { it.name == fieldName }
            ?: throw IllegalArgumentException("${clazz.simpleName} has no field '$fieldName'")
        conditions.add(field to value)
        return this
    }
}
