// Small stand-in written for this project; replaces the Realm database with an in-memory object
// store that lasts for the life of the process.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * The store keeps the very instances given to insertOrUpdate, one table per model class, so an
 * object read back and changed inside a transaction is changed in the store.
 */
class Realm private constructor() {
    private val listeners = ArrayList<RealmChangeListener<Realm>>()

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(this, clazz)

    /**
     * Takes no write lock, and insertOrUpdate here works outside a transaction, where Realm throws
     * IllegalStateException.
     */
    fun beginTransaction() {
    }

    /**
     * Calls every listener, on the calling thread.
     */
    fun commitTransaction() {
        val current = synchronized(listeners) { listeners.toList() }
        current.forEach { it.onChange(this) }
    }

    /**
     * Replaces the stored object with the same primary key value, or adds the object. Model
     * objects in its RealmLists are stored the same way.
     */
    fun insertOrUpdate(obj: RealmObject) {
        synchronized(tables) {
            store(obj)
        }
    }

    fun addChangeListener(listener: RealmChangeListener<Realm>) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    fun removeChangeListener(listener: RealmChangeListener<Realm>) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    internal fun <E : RealmObject> findAll(clazz: Class<E>, conditions: List<Pair<Field, Any?>>): List<E> =
        synchronized(tables) {
            tables[clazz].orEmpty()
                .filter { obj -> conditions.all { (field, value) -> field.get(obj) == value } }
                .map { clazz.cast(it) }
        }

    internal fun delete(objects: Collection<RealmObject>) {
        synchronized(tables) {
            for (obj in objects) {
                tables[obj.javaClass]?.removeAll { it === obj }
            }
        }
    }

    private fun store(obj: RealmObject) {
        val table = tables.getOrPut(obj.javaClass) { ArrayList() }
        val key = fields(obj.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        val index = if (key != null) {
            val keyValue = key.get(obj)
            table.indexOfFirst { key.get(it) == keyValue }
        } else {
            table.indexOfFirst { it === obj }
        }
        if (index >= 0) table[index] = obj else table.add(obj)

        for (field in fields(obj.javaClass)) {
            when (val value = field.get(obj)) {
                is RealmList<*> -> value.filterIsInstance<RealmObject>().forEach { store(it) }
            }
        }
    }

    companion object {
        private val tables = HashMap<Class<*>, MutableList<RealmObject>>()
        private var defaultInstance: Realm? = null

        // Nothing to open or configure: the store lives in memory.
        fun init(context: Context) {
        }

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
        }

        /**
         * Every call returns the same realm, so a listener added through one caller sees the
         * commits of all others.
         */
        @Synchronized
        fun getDefaultInstance(): Realm {
            // Works without Realm.init having been called, unlike Realm, which throws in that
            // case.
            return defaultInstance ?: Realm().also { defaultInstance = it }
        }

        /**
         * The instance fields of a model class and its superclasses, made readable.
         */
        internal fun fields(clazz: Class<*>): List<Field> {
            val result = ArrayList<Field>()
            var current: Class<*>? = clazz
            while (current != null && current != RealmObject::class.java && current != Any::class.java) {
                for (field in current.declaredFields) {
                    if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
                    field.isAccessible = true
                    result.add(field)
                }
                current = current.superclass
            }
            return result
        }
    }
}
