/*
 * Upgrades the stored schema for the settings record. A store below version 1 gets the whole
 * SettingDao class created. A version 1 store gets the two Boolean flags added, with enableAngle
 * set to true on existing rows.
 */
package com.obsavik.advancedcoding.library

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

internal object SettingMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // The branches exclude each other, so a version 0 store gets every field, flags included,
        // in one step and skips the transform.
        if(oldVersion < 1) {
            realm.schema.create("SettingDao")
                .addField("seq",            Int     ::class.javaPrimitiveType, FieldAttribute.PRIMARY_KEY)
                .addField("delay",          Float   ::class.javaPrimitiveType)
                .addField("firstMotor",     Float   ::class.javaPrimitiveType)
                .addField("secondMotor",    Float   ::class.javaPrimitiveType)
                .addField("angle",          Float   ::class.javaPrimitiveType)
                .addField("light",          Float   ::class.javaPrimitiveType)
                .addField("enableMotor",    Boolean ::class.javaPrimitiveType)
                .addField("enableAngle",    Boolean ::class.javaPrimitiveType)
        } else if(oldVersion == 1L) {
            val schema = realm.schema["SettingDao"]

            schema?.addField("enableMotor",    Boolean ::class.javaPrimitiveType)
                ?.addField("enableAngle",    Boolean ::class.javaPrimitiveType)
                ?.transform {
                    // Only enableAngle is set here; enableMotor keeps the value Realm gives a
                    // newly added field.
                    it.set("enableAngle", true)
                }
        }
    }
}
