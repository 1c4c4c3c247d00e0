// Small stand-in written for this project; replaces the Realm library's RealmObject base class.
package io.realm

/**
 * Base class of the stored model classes. It carries no state; the store reads the subclass's
 * fields by reflection.
 */
open class RealmObject
