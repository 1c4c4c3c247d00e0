/*
 * Keeps one Realm instance for the app and stores three kinds of data in it: projects, LED
 * matrices and one settings record. A project is a StageObject with its ActionObject list and
 * capture bytes, and an LED matrix is stored per project step. Realm is initialised and configured
 * with schema version 2 and SettingMigration when the single instance is first built, so
 * getInstance needs the application context to be ready. Each write opens and commits its own
 * transaction on that one realm. Projects are looked up by number, and matrices by the text key
 * "project-seq".
 */
package com.obsavik.advancedcoding.library

import com.obsavik.advancedcoding.base.MainApplication
import com.obsavik.advancedcoding.model.ActionObject
import com.obsavik.advancedcoding.model.LedMatrix
import com.obsavik.advancedcoding.model.SettingDao
import com.obsavik.advancedcoding.model.StageObject
import com.obsavik.advancedcoding.wiget.ActionBlock
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.Arrays

class RealmManager {

    /**
     * The lambda runs once, at construction, so that init, default configuration and instance
     * retrieval happen in that order; Realm.init has to come before setDefaultConfiguration.
     */
    val realm = {
        Realm.init(MainApplication.applicationContext())

        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder()
                .schemaVersion(2)
                .migration(SettingMigration)
                .build()
        )

        Realm.getDefaultInstance()
    }()

    /**
     * Next free project number is the highest stored project plus one, or 1 when no StageObject
     * exists; for example projects 1, 2 and 5 give 6, so numbers freed by deleteProject are not
     * reused.
     */
    val lastProject: Int
        get() = realm.where(StageObject::class.java).findAll().map { it.project }.sortedDescending().firstOrNull().run{
            (this ?: 0) + 1
        }

    /**
     * Ascending; one entry per stored StageObject.
     */
    val projectNumbers: List<Int>
        get() = realm.where(StageObject::class.java).findAll().map { it.project }.sorted()

    fun deleteProject(project: Int) {
        // All three queries run before the transaction so that one commit removes the stage, its
        // actions and its matrices together.
        val result = realm.where(StageObject::class.java).equalTo("project", project).findAll()
        val result2 = realm.where(ActionObject::class.java).equalTo("project", project).findAll()
        val result3 = realm.where(LedMatrix::class.java).equalTo("project", project).findAll()

        realm.beginTransaction()
        result.deleteAllFromRealm()
        result2.deleteAllFromRealm()
        result3.deleteAllFromRealm()
        realm.commitTransaction()
    }

    fun getCapture(project: Int): ByteArray? {
        val stageObject = realm.where(StageObject::class.java)
                .equalTo("project", project)
                .findAll()

        // Null when no stage is stored for this project.
        return stageObject.firstOrNull()?.capture
    }

    fun saveMatrix(project: Int, seq: Int, selected: BooleanArray) {
        val ledMatrix = LedMatrix()
        ledMatrix.setValue(project, seq, selected)
        realm.beginTransaction()
        realm.insertOrUpdate(ledMatrix)
        realm.commitTransaction()
    }

    fun getMatrix(project: Int, seq: Int): BooleanArray {
        // The lookup key is the project and step joined by a dash, for example "3-7" for project
        // 3, step 7.
        val result = realm.where(LedMatrix::class.java).equalTo("compoundKey", "$project-$seq").findAll()
        // The result always has 64 entries; stored values fill it from index 0 upward and any
        // remaining entries stay false.
        val array = BooleanArray(64)

        val ledMatrix = result.firstOrNull()

        if(ledMatrix != null) {
            ledMatrix.selected.forEachIndexed { i, b ->
                array[i] = b
            }
        } else {
            Arrays.fill(array, false)
        }

        return array
    }

    fun saveStage(project: Int,
                  actions: List<ActionBlock>,
                  capture: ByteArray) {
        // Builds a StageObject outside the realm with a fresh ActionObject per block, copying the
        // block's on-screen left/top position, then writes the whole stage in one transaction.
        val stageObject = StageObject()

        stageObject.project = project
        stageObject.capture = capture
        for (actionBlock in actions) {
            val actionData = ActionObject()

            actionData.name = actionBlock.name
            actionData.seq = actionBlock.seq
            actionData.leftSeq = actionBlock.leftSeq
            actionData.outerSeq = actionBlock.outerSeq
            actionData.left = actionBlock.getLeft()
            actionData.top = actionBlock.getTop()
            actionData.imageWidth = actionBlock.imageWidth
            actionData.loopCount = actionBlock.loopCount
            actionData.setCompoundKey(project, actionBlock.seq)

            stageObject.actions.add(actionData)
        }

        realm.beginTransaction()
        realm.insertOrUpdate(stageObject)
        realm.commitTransaction()
    }

    fun loadStage(project: Int): StageObject? {
        val stageObjects = realm.where(StageObject::class.java).equalTo("project", project).findAll()

        // The first match, or null if the project has no stage.
        return stageObjects.firstOrNull()
    }

    /**
     * Float settings map to saveConfig codes 0–4 (delay, first motor, second motor, angle, light);
     * the Boolean overload reuses 0 and 1 for enableMotor and enableAngle, chosen by the value's
     * type.
     */
    fun saveDelay(value: Float) {
        saveConfig(value, 0)
    }

    fun saveFirstMotor(value: Float) {
        saveConfig(value, 1)
    }

    fun saveSecondMotor(value: Float) {
        saveConfig(value, 2)
    }

    fun saveAngle(value: Float) {
        saveConfig(value, 3)
    }

    fun saveLight(value: Float) {
        saveConfig(value, 4)
    }

    fun saveEnableMotor(value: Boolean) {
        saveConfig(value, 0)
    }

    fun saveEnableAngle(value: Boolean) {
        saveConfig(value, 1)
    }

    /**
     * Ensures a settings record exists: on an empty table a default SettingDao is inserted and the
     * query rerun, so callers normally get the managed record whose fields are changed inside a
     * transaction.
     */
    fun loadConfig(): SettingDao {
        var all = realm.where(SettingDao::class.java).findAll()

        if(all.size == 0) {
            realm.beginTransaction()
            realm.insertOrUpdate(SettingDao())
            realm.commitTransaction()
            all = realm.where(SettingDao::class.java).findAll()
        }

        return all.firstOrNull().run {
            this ?: SettingDao()
        }
    }

    private fun saveConfig(value: Float, type: Int) {
        // loadConfig may commit its own insert first; that has to finish before this transaction
        // begins, because Realm transactions cannot be nested.
        val config = loadConfig()

        realm.beginTransaction()
        when (type) {
            0 -> {
                config.delay = value
            }
            1 -> {
                config.firstMotor = value
            }
            2 -> {
                config.secondMotor = value
            }
            3 -> {
                config.angle = value
            }
            else -> {
                config.light = value
            }
        }
        realm.commitTransaction()
    }

    private fun saveConfig(value: Boolean, type: Int) {
        val config = loadConfig()

        realm.beginTransaction()
        when (type) {
            0 -> {
                config.enableMotor = value
            }
            else -> {
                config.enableAngle = value
            }
        }
        realm.commitTransaction()
    }

    companion object {
        @Volatile private var instance: RealmManager? = null

        fun getInstance(): RealmManager =
                instance ?: synchronized(this) {
                    instance ?: RealmManager().also { instance = it }
                }
    }
}
