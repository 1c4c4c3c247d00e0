// Small stand-in written for this project; replaces the Realm library's RealmConfiguration.
package io.realm

/**
 * The in-memory store has no schema on disk, so the builder's settings need not be kept.
 */
class RealmConfiguration private constructor() {
    class Builder {
        fun schemaVersion(schemaVersion: Long): Builder = this

        fun migration(migration: RealmMigration): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration()
    }
}
