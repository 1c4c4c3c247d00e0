package com.obsavik.advancedcoding.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.obsavik.advancedcoding.base.MainApplication
import com.obsavik.advancedcoding.extension.hexStringToByteArray
import com.obsavik.advancedcoding.extension.toHexString
import com.obsavik.advancedcoding.listener.BluetoothListener
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable
import java.util.UUID

/**
 * The BLE side of BluetoothHelper, on RxAndroidBle: scanning, one link per block, reads and
 * writes. Every listener callback is delivered on the main thread.
 */
class BluetoothService
{
    companion object
    {
        private const val TAG = "BluetoothService"

        /** Firmware Revision String (0x2A26) of the Device Information service. */
        val UUID_FIRMWARE: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")

        /**
         * The client every service uses. Left null, the first use creates the real one with
         * RxBleClient.create; the start example and the tests set a stand-in here beforehand.
         */
        var client: RxBleClient? = null

        fun rxBleClient(): RxBleClient
        {
            return client ?: RxBleClient.create(MainApplication.applicationContext()).also { client = it }
        }
    }

    /** One live (or starting) link: the slot it fills and its subscription. */
    private class Link(val index: Int, var disposable: Disposable? = null)

    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: BluetoothListener? = null
    private val links = HashMap<String, Link>()

    /** The running scan; null when not scanning. */
    var scanDisposable: Disposable? = null
        private set

    fun setListener(listener: BluetoothListener)
    {
        this.listener = listener
    }

    private fun onMain(block: () -> Unit)
    {
        mainHandler.post(block)
    }

    fun scanBleDevices()
    {
        if (scanDisposable != null) return

        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build()

        var scan: Disposable? = null
        scan = rxBleClient().scanBleDevices(settings).subscribe(
            { scanResult ->
                onMain {
                    // Results still queued when the scan was disposed are dropped.
                    if (scanDisposable === scan) listener?.scanBleDevices(scanResult)
                }
            },
            { error ->
                Log.w(TAG, "scan stopped: $error")
                onMain {
                    if (scanDisposable === scan) scanDisposable = null
                }
            })
        // A scan that failed at once (e.g. Bluetooth off) is already disposed: not scanning.
        scanDisposable = if (scan.isDisposed) null else scan
    }

    fun disposeScanBleDevices()
    {
        scanDisposable?.dispose()
        scanDisposable = null
    }

    /**
     * Connects to the block at [mac] for slot [index] and discovers its services; reports
     * connected, or disconnected with the error when the link fails or later drops.
     */
    fun establishConnection(mac: String, index: Int)
    {
        links.remove(mac)?.disposable?.dispose()

        val link = Link(index)
        links[mac] = link

        link.disposable = rxBleClient().getBleDevice(mac).establishConnection(false)
            .flatMapSingle { connection ->
                connection.discoverServices().map { services -> Pair(connection, services) }
            }
            .subscribe(
                { (connection: RxBleConnection, services: RxBleDeviceServices) ->
                    onMain {
                        if (links[mac] === link) listener?.connected(index, connection, services, mac)
                    }
                },
                { error ->
                    onMain {
                        if (links[mac] === link)
                        {
                            links.remove(mac)
                            listener?.disconnected(index, mac, error)
                        }
                    }
                })
    }

    /**
     * Ends every link; each slot is reported disconnected without an error.
     */
    fun disconnectAll()
    {
        val ended = links.toList()
        links.clear()

        ended.forEach { (mac, link) ->
            link.disposable?.dispose()
            onMain { listener?.disconnected(link.index, mac, null) }
        }
    }

    fun writeValueTo(connection: RxBleConnection, characteristic: BluetoothGattCharacteristic, command: String)
    {
        connection.writeCharacteristic(characteristic, command.hexStringToByteArray()).subscribe(
            { },
            { error -> Log.w(TAG, "write to ${characteristic.uuid} failed: $error") })
    }

    /**
     * Reads the characteristic and reports its value for [cubroid]: the firmware characteristic
     * to readFirmware, any other to readValue.
     */
    fun readValueFrom(connection: RxBleConnection, characteristic: BluetoothGattCharacteristic, cubroid: String)
    {
        val isFirmware = characteristic.uuid == UUID_FIRMWARE

        connection.readCharacteristic(characteristic).subscribe(
            { bytes ->
                onMain {
                    if (isFirmware) listener?.readFirmware(cubroid, firmwareValue(bytes))
                    else listener?.readValue(cubroid, sensorValue(bytes))
                }
            },
            { error -> Log.w(TAG, "read of ${characteristic.uuid} failed: $error") })
    }

    /**
     * The firmware revision is a string of digits (a date such as "20190520"), compared with
     * block.json's number; anything else gives 0 (unknown).
     */
    fun firmwareValue(bytes: ByteArray): Int
    {
        return String(bytes, Charsets.UTF_8).trimEnd('\u0000').trim().toIntOrNull() ?: 0
    }

    /**
     * A sensor reports an unsigned big-endian number: 0/1 for proximity and touch, the level for
     * light. An empty value gives 0.
     */
    fun sensorValue(bytes: ByteArray): Int
    {
        val hex = bytes.toHexString().takeLast(8)
        return if (hex.isEmpty()) 0 else hex.toLong(16).toInt()
    }
}
