// Small stand-in written for this project; replaces the Realm library's PrimaryKey annotation.
package io.realm.annotations

/**
 * Marks the field whose value identifies a stored object; insertOrUpdate replaces the stored
 * object that has the same value.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
