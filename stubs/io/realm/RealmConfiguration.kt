// Small stand-in written for this project; replaces the Realm library's RealmConfiguration.
package io.realm

/**
 * Holds the settings given to the builder. The in-memory store has no schema on disk, so the
 * migration is kept but never needs to run.
 */
class RealmConfiguration private constructor(
    val schemaVersion: Long,
    val migration: RealmMigration?
) {
    class Builder {
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null

        fun schemaVersion(schemaVersion: Long): Builder {
            this.schemaVersion = schemaVersion
            return this
        }

        fun migration(migration: RealmMigration): Builder {
            this.migration = migration
            return this
        }

        fun build(): RealmConfiguration = RealmConfiguration(schemaVersion, migration)
    }
}
