// Small stand-in written for this project; replaces the Realm library's RealmChangeListener.
package io.realm

/**
 * Called with the realm after every committed transaction.
 */
fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}
