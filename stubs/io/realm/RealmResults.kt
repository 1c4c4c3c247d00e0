// Small stand-in written for this project; replaces the Realm library's RealmResults.
package io.realm

/**
 * The objects a query found, as they were when it ran.
 */
class RealmResults<E : RealmObject> internal constructor(
    private val realm: Realm,
    items: List<E>
) : AbstractList<E>() {
    private val items = ArrayList(items)

    override val size: Int
        get() = items.size

    override fun get(index: Int): E = items[index]

    /**
     * Removes these objects from the store and empties this list; true if there were any.
     */
    fun deleteAllFromRealm(): Boolean {
        // Needs no open transaction here, unlike Realm.
        if (items.isEmpty()) return false
        realm.delete(items)
        items.clear()
        return true
    }
}
