/*
 * A stand-in for the physical Bluetooth blocks, for the start example and the tests: an RxBleClient
 * whose scan finds only the blocks a caller added, whose blocks connect, expose the characteristics
 * the caller gave them plus the firmware characteristic 0x2A26, record every write and answer reads
 * with the values the caller set, and whose links the caller can drop. Everything runs at once on
 * the calling thread. Only the members BluetoothService calls do anything; the others throw.
 *
 * Use: val standIn = StandInBleClient(); BluetoothService.client = standIn (before the first scan);
 *   val motor = standIn.addBlock("DC Motor", 1, "00:00:00:00:00:01", data.getUuid("DC Motor"))
 *   motor.setFirmware("20190520"); motor.setValue(uuid, byteArrayOf(1)); standIn.writes;
 *   motor.dropLink(); standIn.advertise()
 */
package com.obsavik.advancedcoding.stubs.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.ParcelUuid
import android.util.SparseArray
import com.obsavik.advancedcoding.bluetooth.BluetoothService.Companion.UUID_FIRMWARE
import com.obsavik.advancedcoding.extension.toHexString
import com.polidea.rxandroidble2.ConnectionParameters
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleCustomOperation
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.RxBleScanResult
import com.polidea.rxandroidble2.Timeout
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.internal.Priority
import com.polidea.rxandroidble2.scan.BackgroundScanner
import com.polidea.rxandroidble2.scan.IsConnectable
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanRecord
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import java.util.UUID
import java.util.concurrent.TimeUnit

private fun unsupported(): Nothing = throw UnsupportedOperationException("not part of the blocks stand-in")

/** One write a block received: the bytes written to one of its characteristics. */
class BlockWrite(val block: StandInBlock, val characteristic: UUID, val bytes: ByteArray)
{
    /** The bytes as lowercase hex, e.g. "0032" (what the app's command string was). */
    val hex: String
        get() = bytes.toHexString()
}

class StandInBleClient : RxBleClient()
{
    private val blockList = ArrayList<StandInBlock>()
    private val writeList = ArrayList<BlockWrite>()
    private val scans = ArrayList<ObservableEmitter<ScanResult>>()

    /** The blocks added so far, in range and advertising while not connected. */
    val blocks: List<StandInBlock>
        get() = blockList.toList()

    /** Every write any block received, in order. */
    val writes: List<BlockWrite>
        @Synchronized get() = writeList.toList()

    /**
     * Adds a block named [name] (as in block.json, e.g. "DC Motor") in [group], advertising as
     * "name-GGGG" and the last two digits of [mac] (e.g. "DC Motor-0001ab"), exposing the [characteristics] (UUID strings) and
     * the firmware characteristic. Running scans find it at once.
     */
    fun addBlock(name: String, group: Int, mac: String, vararg characteristics: String): StandInBlock
    {
        val block = StandInBlock(this, "%s-%04d%s".format(name, group, mac.takeLast(2).lowercase()), mac,
            characteristics.map { UUID.fromString(it) })
        blockList.add(block)
        scans.toList().forEach { it.onNext(block.scanResult()) }
        return block
    }

    private fun block(mac: String): StandInBlock? = blockList.firstOrNull { it.macAddress.equals(mac, ignoreCase = true) }

    /** Every block that is not connected advertises once more to the running scans. */
    fun advertise()
    {
        val results = blockList.filter { !it.isConnected }
        scans.toList().forEach { scan -> results.forEach { scan.onNext(it.scanResult()) } }
    }

    @Synchronized
    fun clearWrites()
    {
        writeList.clear()
    }

    @Synchronized
    internal fun record(write: BlockWrite)
    {
        writeList.add(write)
    }

    /** Finds the blocks that are not connected, then any added or re-advertised while it runs. */
    override fun scanBleDevices(scanSettings: ScanSettings, vararg scanFilters: ScanFilter): Observable<ScanResult>
    {
        // Settings and filters are ignored here. RxAndroidBle applies the filters, while this stub
        // reports every block that is not connected.
        return Observable.create { emitter ->
            scans.add(emitter)
            emitter.setCancellable { scans.remove(emitter) }
            blockList.filter { !it.isConnected }.forEach { emitter.onNext(it.scanResult()) }
        }
    }

    override fun getBleDevice(macAddress: String): RxBleDevice
    {
        // Throws for a MAC with no added block. RxAndroidBle returns a device for any valid MAC.
        return block(macAddress) ?: throw IllegalArgumentException("no stand-in block with MAC $macAddress")
    }

    /**
     * All of these throw here. RxAndroidBle answers each of them.
     */
    override fun getBondedDevices(): MutableSet<RxBleDevice> = unsupported()
    override fun getConnectedPeripherals(): MutableSet<RxBleDevice> = unsupported()
    override fun scanBleDevices(vararg filterServiceUUIDs: UUID): Observable<RxBleScanResult> = unsupported()
    override fun getBackgroundScanner(): BackgroundScanner = unsupported()
    override fun observeStateChanges(): Observable<State> = unsupported()
    override fun getState(): State = unsupported()
    override fun isScanRuntimePermissionGranted(): Boolean = unsupported()
    override fun isConnectRuntimePermissionGranted(): Boolean = unsupported()
    override fun getRecommendedScanRuntimePermissions(): Array<String> = unsupported()
    override fun getRecommendedConnectRuntimePermissions(): Array<String> = unsupported()
}

/** One block: a device with one link at most. */
class StandInBlock internal constructor(
    private val client: StandInBleClient,
    /** The advertised name (e.g. "DC Motor-0001ab"). */
    val advertisedName: String,
    private val mac: String,
    private val characteristics: List<UUID>
) : RxBleDevice
{
    companion object
    {
        private val UUID_DEVICE_INFORMATION: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        /** Any service UUID: the app looks characteristics up by their own UUIDs. */
        private val UUID_BLOCK_SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    }

    private class Link(val connection: StandInConnection, val emitter: ObservableEmitter<RxBleConnection>)

    private var link: Link? = null
    private val values = HashMap<UUID, ByteArray>()

    val isConnected: Boolean
        get() = link != null

    /** What a read of [characteristic] (a UUID string) answers from now on. */
    fun setValue(characteristic: String, value: ByteArray)
    {
        values[UUID.fromString(characteristic)] = value.copyOf()
    }

    /** The firmware revision string a read of 0x2A26 answers, e.g. "20190520". */
    fun setFirmware(revision: String)
    {
        values[UUID_FIRMWARE] = revision.toByteArray(Charsets.UTF_8)
    }

    /** Drops the link as a lost connection would: the connection observable ends with an error. */
    fun dropLink()
    {
        val current = link ?: return
        link = null
        current.connection.alive = false
        current.emitter.tryOnError(BleDisconnectedException(mac, 8))
    }

    internal fun scanResult(): ScanResult
    {
        // The RSSI is always -50 here, not a measured strength.
        return ScanResult(this, -50, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES,
            StandInScanRecord(advertisedName), IsConnectable.CONNECTABLE)
    }

    internal fun services(): List<BluetoothGattService>
    {
        val block = BluetoothGattService(UUID_BLOCK_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        characteristics.forEach {
            block.addCharacteristic(BluetoothGattCharacteristic(it,
                BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE))
        }
        val information = BluetoothGattService(UUID_DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        information.addCharacteristic(BluetoothGattCharacteristic(UUID_FIRMWARE,
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ))
        return listOf(block, information)
    }

    internal fun read(uuid: UUID): ByteArray
    {
        if (uuid != UUID_FIRMWARE && uuid !in characteristics) throw IllegalArgumentException("$advertisedName has no characteristic $uuid")
        val value = values[uuid] ?: throw IllegalStateException("no value set for $uuid on $advertisedName")
        return value.copyOf()
    }

    internal fun write(uuid: UUID, bytes: ByteArray)
    {
        if (uuid !in characteristics) throw IllegalArgumentException("$advertisedName has no writable characteristic $uuid")
        client.record(BlockWrite(this, uuid, bytes.copyOf()))
    }

    override fun establishConnection(autoConnect: Boolean): Observable<RxBleConnection>
    {
        return Observable.create { emitter ->
            if (link != null)
            {
                emitter.tryOnError(BleAlreadyConnectedException(mac))
                return@create
            }
            val current = Link(StandInConnection(this), emitter)
            link = current
            emitter.setCancellable {
                current.connection.alive = false
                if (link === current) link = null
            }
            emitter.onNext(current.connection)
        }
    }

    // The operation timeout is ignored in this stub.
    override fun establishConnection(autoConnect: Boolean, operationTimeout: Timeout): Observable<RxBleConnection> =
        establishConnection(autoConnect)

    override fun getName(): String = advertisedName
    override fun getMacAddress(): String = mac
    override fun observeConnectionStateChanges(): Observable<RxBleConnection.RxBleConnectionState> = unsupported()
    override fun getConnectionState(): RxBleConnection.RxBleConnectionState = unsupported()
    override fun getBluetoothDevice(): BluetoothDevice = unsupported()
}

/** A live link to a block; once dropped or disposed, every operation fails as on a real one. */
class StandInConnection internal constructor(private val block: StandInBlock) : RxBleConnection
{
    var alive = true
        internal set

    private fun <T : Any> whileAlive(operation: () -> T): Single<T>
    {
        return Single.fromCallable {
            if (!alive) throw BleDisconnectedException(block.macAddress, 8)
            operation()
        }
    }

    override fun discoverServices(): Single<RxBleDeviceServices> = whileAlive { RxBleDeviceServices(block.services()) }
    // The timeout is ignored in this stub.
    override fun discoverServices(timeout: Long, timeUnit: TimeUnit): Single<RxBleDeviceServices> = discoverServices()
    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Single<ByteArray> =
        whileAlive { block.read(characteristic.uuid) }
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, data: ByteArray): Single<ByteArray> =
        whileAlive { block.write(characteristic.uuid, data); data }

    override fun setupNotification(characteristicUuid: UUID): Observable<Observable<ByteArray>> = unsupported()
    override fun setupNotification(characteristic: BluetoothGattCharacteristic): Observable<Observable<ByteArray>> = unsupported()
    override fun setupNotification(characteristicUuid: UUID, setupMode: NotificationSetupMode): Observable<Observable<ByteArray>> = unsupported()
    override fun setupNotification(characteristic: BluetoothGattCharacteristic, setupMode: NotificationSetupMode): Observable<Observable<ByteArray>> = unsupported()
    override fun setupIndication(characteristicUuid: UUID): Observable<Observable<ByteArray>> = unsupported()
    override fun setupIndication(characteristic: BluetoothGattCharacteristic): Observable<Observable<ByteArray>> = unsupported()
    override fun setupIndication(characteristicUuid: UUID, setupMode: NotificationSetupMode): Observable<Observable<ByteArray>> = unsupported()
    override fun setupIndication(characteristic: BluetoothGattCharacteristic, setupMode: NotificationSetupMode): Observable<Observable<ByteArray>> = unsupported()
    override fun getCharacteristic(characteristicUuid: UUID): Single<BluetoothGattCharacteristic> = unsupported()
    override fun readCharacteristic(characteristicUuid: UUID): Single<ByteArray> = unsupported()
    override fun writeCharacteristic(characteristicUuid: UUID, data: ByteArray): Single<ByteArray> = unsupported()
    override fun createNewLongWriteBuilder(): RxBleConnection.LongWriteOperationBuilder = unsupported()
    override fun readDescriptor(serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID): Single<ByteArray> = unsupported()
    override fun readDescriptor(descriptor: BluetoothGattDescriptor): Single<ByteArray> = unsupported()
    override fun writeDescriptor(serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, data: ByteArray): Completable = unsupported()
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor, data: ByteArray): Completable = unsupported()
    override fun requestConnectionPriority(connectionPriority: Int, delay: Long, timeUnit: TimeUnit): Completable = unsupported()
    override fun observeConnectionParametersUpdates(): Observable<ConnectionParameters> = unsupported()
    override fun readRssi(): Single<Int> = unsupported()
    override fun requestMtu(mtu: Int): Single<Int> = unsupported()
    override fun getMtu(): Int = unsupported()
    override fun <T : Any?> queue(operation: RxBleCustomOperation<T>): Observable<T> = unsupported()
    override fun <T : Any?> queue(operation: RxBleCustomOperation<T>, priority: Priority): Observable<T> = unsupported()
}

/** A block's advertisement: only its name. */
private class StandInScanRecord(private val deviceName: String) : ScanRecord
{
    override fun getDeviceName(): String = deviceName

    override fun getAdvertiseFlags(): Int = unsupported()
    override fun getServiceUuids(): MutableList<ParcelUuid> = unsupported()
    override fun getServiceSolicitationUuids(): MutableList<ParcelUuid> = unsupported()
    override fun getManufacturerSpecificData(): SparseArray<ByteArray> = unsupported()
    override fun getManufacturerSpecificData(manufacturerId: Int): ByteArray = unsupported()
    override fun getServiceData(): MutableMap<ParcelUuid, ByteArray> = unsupported()
    override fun getServiceData(serviceDataUuid: ParcelUuid): ByteArray = unsupported()
    override fun getTxPowerLevel(): Int = unsupported()
    override fun getBytes(): ByteArray = unsupported()
}
