// Small stand-in written for this project; replaces the Realm library's migration types
// (RealmMigration, DynamicRealm, RealmSchema, RealmObjectSchema, DynamicRealmObject,
// FieldAttribute). There is no on-disk schema, so these only record what they are told.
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
        classes[className] = objectSchema
        return objectSchema
    }

    operator fun get(className: String): RealmObjectSchema? = classes[className]
}

class RealmObjectSchema(val className: String) {
    private val fields = LinkedHashMap<String, Class<*>?>()
    private val objects = ArrayList<DynamicRealmObject>()

    fun addField(fieldName: String, fieldType: Class<*>?, vararg attributes: FieldAttribute): RealmObjectSchema {
        fields[fieldName] = fieldType
        return this
    }

    /**
     * Applies the function to every object of this class; the in-memory schema holds none.
     */
    fun transform(function: Function): RealmObjectSchema {
        objects.forEach { function.apply(it) }
        return this
    }

    fun interface Function {
        fun apply(obj: DynamicRealmObject)
    }
}

class DynamicRealmObject {
    private val values = HashMap<String, Any?>()

    fun set(fieldName: String, value: Any?) {
        values[fieldName] = value
    }
}
