// Small stand-in written for this project; replaces the Realm library's RealmList.
package io.realm

/**
 * A plain list field of a stored model. Model objects held in it are stored along with their
 * owner by insertOrUpdate.
 */
class RealmList<E> : ArrayList<E>()
