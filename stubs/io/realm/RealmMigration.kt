// Small stand-in written for this project; replaces the Realm library's migration types
// (RealmMigration, DynamicRealm, RealmSchema, RealmObjectSchema, DynamicRealmObject,
// FieldAttribute). There is no on-disk schema, so nothing is ever migrated.
package io.realm

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

class DynamicRealm {
    val schema = RealmSchema()
}

enum class FieldAttribute {
    PRIMARY_KEY
}

class RealmSchema {
    private val classes = LinkedHashMap<String, RealmObjectSchema>()

    fun create(className: String): RealmObjectSchema {
        val objectSchema = RealmObjectSchema(className)
        // An existing class of this name is replaced; Realm throws instead.
        classes[className] = objectSchema
        return objectSchema
    }

    operator fun get(className: String): RealmObjectSchema? = classes[className]
}

class RealmObjectSchema(val className: String) {
    fun addField(fieldName: String, fieldType: Class<*>?, vararg attributes: FieldAttribute): RealmObjectSchema = this

    // The in-memory store holds no objects of an older schema to transform.
    fun transform(function: Function): RealmObjectSchema = this

    fun interface Function {
        fun apply(obj: DynamicRealmObject)
    }
}

class DynamicRealmObject {
    fun set(fieldName: String, value: Any?) {
    }
}
