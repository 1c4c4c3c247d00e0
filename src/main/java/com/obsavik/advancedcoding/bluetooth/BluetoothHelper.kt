/*
 * Keeps one shared registry of named BLE device slots and runs a one-at-a-time connection queue on
 * top of BluetoothService. Scan results come in through the listener callback and pass through
 * verifyScanResult. They then wait in scanedBleDevices until popScanResult maps the head to a slot
 * and asks the service to connect; connected and disconnected clear the in-flight state and run
 * the queue again. connectMode chooses whether slots are matched by advertised name or by a MAC
 * address already stored in a slot. Block commands are routed by name to that slot's connection
 * and characteristic, and pairing status goes out to up to three UI listeners.
 */
package com.obsavik.advancedcoding.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.scan.ScanResult
import com.obsavik.advancedcoding.activity.PairingStatus
import com.obsavik.advancedcoding.extension.name
import com.obsavik.advancedcoding.extension.uuidString
import com.obsavik.advancedcoding.listener.BluetoothListener
import com.obsavik.advancedcoding.listener.BluetoothUIListener
import com.obsavik.advancedcoding.library.AppPreference
import com.obsavik.advancedcoding.library.DataHelper
import com.obsavik.advancedcoding.model.Action
import com.obsavik.advancedcoding.model.ConnectedBle
import com.obsavik.advancedcoding.wiget.ActionBlock

class BluetoothHelper : BluetoothListener {
    private val UUID_FIRMWARE = "00002A26-0000-1000-8000-00805F9B34FB".lowercase()

    val dataHelper = DataHelper.getInstance()
    /**
     * Verified scan results waiting for a connect attempt; popScanResult always consumes the head.
     */
    var scanedBleDevices = arrayListOf<ScanResult>()
    /**
     * One slot per name from bleNames, in that order, so slot indexes follow that list; only the
     * fields of each slot change afterwards.
     */
    var connectedBle = arrayListOf<ConnectedBle>()
    /**
     * -1 means no attempt is in flight; popScanResult will not start another while this is 0 or
     * more.
     */
    var connectingIndex = -1
    /**
     * Lets verifyScanResult drop repeated adverts from the device currently being connected.
     */
    var connectingMacAddress = ""
    /**
     * Set while disconnecting everything so the resulting disconnected callbacks neither report
     * status nor rescan; prepare clears it.
     */
    var allDisconnect = false
    /**
     * True matches devices by name prefix and forgets the MAC on disconnect; false accepts only
     * devices whose MAC is already stored in a slot.
     */
    var connectMode = true

    /**
     * Hold the latest per-motor command so a paired "DC Motor3" command can be split across two
     * motor blocks.
     */
    val dcMotor1 = Action("DC Motor", "")
    val dcMotor2 = Action("DC Motor2", "")
    val bleSong = Action("Piezo Buzzer", "")

    var service : BluetoothService

    var connectListener : BluetoothUIListener? = null
    var stageListener : BluetoothUIListener? = null
    var configListener : BluetoothUIListener? = null

    /**
     * The listener is set before any scan so callbacks reach this helper; each slot starts
     * unconnected, with an empty MAC and firmware 0.
     */
    init {
        service = BluetoothService()
        service.setListener(this)

        dataHelper.bleNames().forEach {
            connectedBle.add(ConnectedBle(it, null, null, "", 0))
        }
    }

    /**
     * Resets only the queue state; slots and their live connections are kept.
     */
    fun prepare() {
        connectingIndex = -1
        connectingMacAddress = ""
        scanedBleDevices.clear()
        allDisconnect = false
    }

    fun openCubroidManager() {
        // Set before disconnectAll so the disconnected callbacks it triggers return early.
        allDisconnect = true
        service.disconnectAll()
    }

    fun scanBleDevices() {
        service.scanBleDevices()
    }

    fun disposeScanBleDevices() {
        service.disposeScanBleDevices()
    }

    fun indexFromName(name: String): Int {
        val nameList = connectedBle.map { it.name }
        return nameList.indexOf(name)
    }

    fun isConnected(index: Int): Boolean {
        return (connectedBle[index].connection != null)
    }

    fun getFirmwareDate(index: Int): Int {
        return connectedBle[index].firmware
    }

    /**
     * Checks run in order: a name is required, and devices being connected or already queued are
     * rejected. In reconnect mode only the stored-MAC test follows. Otherwise the prefix must be a
     * known slot name, the group must match, and a free slot must exist.
     */
    fun verifyScanResult(scanResult: ScanResult): Boolean {
        val scanName = scanResult.name
        if (scanName.isNullOrEmpty()) {
            return false
        }

        if (connectingMacAddress == scanResult.bleDevice.macAddress) {
            return false
        }

        if (scanedBleDevices.map { it.bleDevice.macAddress }.contains(scanResult.bleDevice.macAddress)) {
            return false
        }

        if (!connectMode) {
            return connectedBle.map {
                it.macaddress
            }.contains(scanResult.bleDevice.macAddress)
        }

        // split always returns at least one element, so the prefix check always runs; the text
        // before the first dash must be a known slot name.
        val parts = scanName.split("-")
        var bleName = ""
        val firstName = parts.firstOrNull()
        if (firstName != null) {
            if (!dataHelper.bleNames().contains(firstName)) {
                return false
            }
            bleName = firstName
        }

        // Group
        val secondName = parts.getOrNull(1)
        // The first four characters after the dash are read as a group number, e.g. "0012..."
        // gives 12. The device is rejected only when AppPreference.group is above 0 and differs;
        // fewer than four characters or a non-numeric prefix skips the check.
        if (secondName != null && secondName.length > 3) {
            val groupstr = secondName.substring(0, 4)
            val group = groupstr.toIntOrNull()
            if (group != null) {
                if (AppPreference.group > 0 && AppPreference.group != group) {
                    return false
                }
            }
        }

        // Dc Motor
        if (isDCMotor(bleName)) {
            // A motor name can fill any free slot whose name starts with it, so it passes while
            // one is free; any other name is rejected once its single slot is connected.
            if (waitDCMotors().isEmpty()) {
                return false
            }
        } else {
            if (connectedBle.filter { it.connection != null }.map { it.name }.contains(bleName)) {
                return false
            }
        }

        return true
    }

    fun isDCMotor(name: String): Boolean {
        return (dataHelper.getBlockName(0) == name)
    }

    /**
     * Names of motor slots still without a connection, in slot order; bleNameToIndex takes the
     * first.
     */
    fun waitDCMotors(): List<String> {
        val motorNames = connectedBle.filter { it.name.startsWith(dataHelper.getBlockName(0))}
        return motorNames.filter { it.connection == null }.map { it.name }
    }

    /**
     * Always removes the head, and recurses when the head maps to no slot. One call therefore
     * discards unmatchable entries until a connect starts or the queue is empty.
     */
    fun popScanResult() {
        if (scanedBleDevices.size == 0) { // No scanned device
            // With nothing queued in reconnect mode, scanning stops once no slot with a stored MAC
            // is still disconnected.
            if (!connectMode) {
                val scanedMotors = connectedBle.filter { it.macaddress.isNotEmpty() && it.connection == null }
                if (scanedMotors.isEmpty()) {
                    disposeScanBleDevices()
                }
            }
            return
        }

        // The queue stays untouched until connected or disconnected resets connectingIndex and
        // calls this again.
        if (connectingIndex >= 0) { // Connecting now
            return
        }

        var index = -1
        val firstScanResult = scanedBleDevices.firstOrNull()
        if (firstScanResult != null) {
            if (connectMode) {
                val firstName = firstScanResult.name.split("-").firstOrNull()
                if (firstName != null) {
                    index = bleNameToIndex(firstName)
                }
            } else {
                // If several slots share the MAC, the last one wins.
                connectedBle.forEachIndexed { i, it ->
                    if (it.macaddress == firstScanResult.bleDevice.macAddress) {
                        index = i
                    }
                }
            }

            if (index >= 0) {
                connectingIndex = index
                connectingMacAddress = firstScanResult.bleDevice.macAddress
                service.establishConnection(connectingMacAddress, index)

                setPairingStatus(index, PairingStatus.START)
            }
        }

        if (scanedBleDevices.indices.contains(0)) {
            scanedBleDevices.removeAt(0)
        }

        if (index < 0) {
            popScanResult()
        }
    }

    fun setPairingStatus(index: Int, status: PairingStatus) {
        connectListener?.setPairingStatus(index, status)
        stageListener?.setPairingStatus(index, status)
        configListener?.setPairingStatus(index, status)
    }

    /**
     * Returns the first free motor slot for a motor name; for any other name, its own slot only
     * while that slot is free; otherwise -1.
     */
    fun bleNameToIndex(name: String): Int {
        if (isDCMotor(name)) {
            val names = waitDCMotors()
            if (names.isEmpty()) return -1
            val firstName = names.firstOrNull()
            if (firstName != null) {
                val nameList = connectedBle.map { it.name }
                return nameList.indexOf(firstName)
            }
            return -1
        }

        val scanedBle = connectedBle.filter { it.connection == null }.filter { it.name == name }
        if (scanedBle.isEmpty()) return -1
        val nameList = connectedBle.map { it.name }
        return nameList.indexOf(name)
    }

    override fun scanBleDevices(scanResult: ScanResult) {
        if (!verifyScanResult(scanResult)) return
        scanedBleDevices.add(scanResult)

        popScanResult()
    }

    /**
     * Requests a read of every characteristic carrying UUID_FIRMWARE; the value arrives later
     * through the readFirmware(cubroid, value) callback, keyed by the slot name.
     */
    fun readFirmware(index: Int) {
        val ble = connectedBle[index]

        ble.connection?.let { rxBleConnection ->
            ble.service?.let { rxBleDeviceServices ->
                for (gattService in rxBleDeviceServices.bluetoothGattServices) {
                    for (gattCharacteristic in gattService.characteristics) {
                        val txtUuid = gattCharacteristic.uuidString
                        if (txtUuid == UUID_FIRMWARE) {
                            service.readValueFrom(rxBleConnection, gattCharacteristic, ble.name)
                        }
                    }
                }
            }
        }
    }

    override fun connected(index: Int, connection: RxBleConnection?, service: RxBleDeviceServices?, macAddress: String) {
        // In-flight state is cleared first so the deferred popScanResult can start the next
        // attempt.
        connectingIndex = -1
        connectingMacAddress = ""
        connectedBle[index].let {
            it.connection = connection
            it.service = service
            it.macaddress = macAddress
            // Firmware stays 0 until the read started below completes.
            it.firmware = 0
        }

        setPairingStatus(index, PairingStatus.SUCCESS)
        readFirmware(index)

        // The next queue step is deferred 50 ms on the main thread instead of running inside this
        // callback.
        val handler = Handler(Looper.getMainLooper())
        val runnable = Runnable {
            popScanResult()
        }
        handler.postDelayed(runnable, 50)
    }

    override fun disconnected(index: Int, macAddress: String, throwable: Throwable?) {
        // DISCONNECT if the slot had a live connection, FAILED if the attempt never connected.
        var status = PairingStatus.FAILED
        connectedBle[index].let {
            if (it.connection != null) {
                status = PairingStatus.DISCONNECT
            }

            it.connection = null
            it.service = null
            it.firmware = 0

            if (connectMode) {
                // Only connect mode forgets the MAC; reconnect mode keeps it so the same device is
                // accepted on the next scan.
                it.macaddress = ""
            }
        }

        // Another slot's disconnect leaves an attempt in progress alone, so the queue stays one
        // at a time.
        if (index == connectingIndex) {
            connectingIndex = -1
            connectingMacAddress = ""
        }

        if (allDisconnect) return
        // A null throwable skips the status report and the rescan.
        if (throwable == null) return

        setPairingStatus(index, status)

        // A new scan starts when no scan subscription exists; otherwise the existing queue resumes
        // after 50 ms.
        if (service.scanDisposable == null) {
            scanBleDevices()
        }
        else {
            val handler = Handler()
            handler.postDelayed({
                popScanResult()
            }, 50)
        }
    }

    override fun readFirmware(cubroid: String, value: Int) {
        // The slot index comes from dataHelper.getIndex rather than from a name search over
        // connectedBle.
        val index = dataHelper.getIndex(cubroid)
        connectedBle[index].let {
            it.firmware = value
        }

        // Index -1 tells the connect listener to refresh without naming a slot.
        connectListener?.setPairingStatus(-1, PairingStatus.SUCCESS)
    }

    override fun readValue(cubroid: String, value: Int) {
        stageListener?.readValue(cubroid, value)
        configListener?.readValue(cubroid, value)
    }

    fun stopDCMotor() {
        // "0000" is written to both motor blocks and also kept as their current command.
        dcMotor1.command = "0000"
        dcMotor2.command = "0000"

        write(dcMotor1.cubroid, dcMotor1.command)
        write(dcMotor2.cubroid, dcMotor2.command)
    }

    /**
     * A "DC Motor3" command must hold at least two comma-separated powers. For example, "50,30"
     * sends 50 to dcMotor1 and 30 to dcMotor2, or 30 and 50 when isReverse is true. All other
     * blocks are written directly.
     */
    fun write(action: ActionBlock, isReverse: Boolean) {
        if (action.cubroid == "DC Motor3") {
            val powers = action.command.split(",")
            if (isReverse) {
                dcMotor1.command = powers[1]
                dcMotor2.command = powers[0]
            }
            else {
                dcMotor1.command = powers[0]
                dcMotor2.command = powers[1]
            }

            write(dcMotor1.cubroid, dcMotor1.command)
            write(dcMotor2.cubroid, dcMotor2.command)
        }
        else {
            write(action.cubroid, action.command)
        }
    }

    fun writeSong(command: String) {
        write(bleSong.cubroid, command)
    }

    fun write(cubroid: String, command: String) {
        // Nothing is sent for "rest", for an unknown name, for an unconnected slot or for a name
        // with no matching characteristic.
        if (command == "rest") return

        var index = connectedBle.map { it.name }.indexOf(cubroid)
        // The block at index 7 is served by the device at index 6
        if (index == 7) {
            index = 6
        }
        if (connectedBle.indices.contains(index)) {
            connectedBle[index].connection?.let { connection ->
                val characteristic = getCharacteristic(cubroid)
                if (characteristic != null) {
                    service.writeValueTo(connection, characteristic, command)
                }
            }
        }
    }

    /**
     * Uses the same lookup as write; the value is returned through the readValue callback, keyed
     * by cubroid.
     */
    fun read(cubroid: String) {
        val nameList = connectedBle.map { it.name }
        var index = nameList.indexOf(cubroid)
        // The block at index 7 is served by the device at index 6
        if (index == 7) {
            index = 6
        }

        if (connectedBle.indices.contains(index)) {
            connectedBle[index].connection?.let{ connection ->
                val characteristic = getCharacteristic(cubroid)
                if (characteristic != null) {
                    service.readValueFrom(connection, characteristic, cubroid)
                }
            }
        }
    }

    /**
     * Compares UUIDs case-insensitively and returns the first match across all services. write and
     * read call it only after confirming the slot is in range and connected.
     */
    fun getCharacteristic(cubroid: String): BluetoothGattCharacteristic? {
        val uuid = DataHelper.getInstance().getUuid(cubroid)

        var nameIndex = connectedBle.map { it.name }.indexOf(cubroid)
        // The block at index 7 is served by the device at index 6
        if (nameIndex == 7) {
            nameIndex = 6
        }
        connectedBle[nameIndex].service?.let { rxBleDeviceServices ->
            for (gattService in rxBleDeviceServices.bluetoothGattServices) {
                for (gattCharacteristic in gattService.characteristics) {
                    val txtUuid = gattCharacteristic.uuidString
                    if (txtUuid.lowercase() == uuid.lowercase()) {
                        return gattCharacteristic
                    }
                }
            }
        }
        return null
    }

    companion object {
        @Volatile
        private var instance: BluetoothHelper? = null

        fun getInstance(): BluetoothHelper =
            instance ?: synchronized(this) {
                instance ?: BluetoothHelper().also { instance = it }
            }
    }
}
