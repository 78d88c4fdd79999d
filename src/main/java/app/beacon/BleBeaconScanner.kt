/*
 * Scans Bluetooth LE advertisements in low-power mode for a fixed window, collects distinct
 * iBeacon and Eddystone sightings, and sends each kind as a BeaconScan batch to the event
 * processor when the window ends. start() begins a scan and arms asyncTimer; each onTimeout starts
 * another scan and re-arms it while active, and stop() halts both. A scan ends when the
 * main-looper stop runnable fires after scanDurationMs, or as soon as an iBeacon with the target
 * UUID is seen. Ending a scan reschedules the timer first and then flushes both lists, and seeing
 * the target UUID shortens the repeat interval.
 */
package app.beacon

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ble.util.BeaconDataParser
import app.device.PermissionChecker
import events.TrackedEvent as BatchEvent
import app.inject.EventProcessor
import app.time.TimeController
import app.timer.ActivityListener
import app.timer.AsyncTimer
import app.tracker.ActivityConstants
import app.tracking.EventLogger
import de.solvaren.tracker.internal.core.events.batch.BeaconScan
import de.solvaren.tracker.internal.core.events.batch.EddystoneEvent
import de.solvaren.tracker.internal.core.events.batch.IBeaconEvent

class BleBeaconScanner(
    private val application: Application,
    private val eventProcessor: EventProcessor,
    private val debugger: EventLogger,
    private val timeController: TimeController,
    private val asyncTimer: AsyncTimer,
    private val permissionManager: PermissionChecker
) : ScanCallback(), ActivityListener {
    /**
     * These three are filled by initBluetooth, which startScanning calls again while any of them
     * is still null.
     */
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var leScanner: BluetoothLeScanner? = null
    /**
     * scanRunning is true only between startScan and stopScanning, while active stays true from
     * the first scan until stop(), across the idle gaps between scans.
     */
    private var scanRunning = false
    private var active = false
    /**
     * Sightings of the current scan window, deduplicated on insert and cleared by the flush
     * methods.
     */
    private var iBeacons: MutableList<IBeaconRecord> = mutableListOf()
    private var eddystones: MutableList<EddystoneRecord> = mutableListOf()
    /**
     * Delay handed to asyncTimer.schedule, either defaultScanIntervalMs or targetScanIntervalMs.
     */
    private var lastFlushMs: Long = ActivityConstants.defaultScanIntervalMs
    private val stopHandler = Handler(Looper.getMainLooper())
    private val stopRunnable = Runnable { stopScanning() }

    /**
     * Only logs the error code; scanRunning is left as it was, so the pending stop still runs
     * stopScanning.
     */
    override fun onScanFailed(errorCode: Int) {
        debugger.logEvent(EventLogger.EventTopic.BEACON, errorCode.toString())
    }

    override fun onScanResult(
        callbackType: Int,
        result: ScanResult) {
        // Every result is tested against both formats independently, and it may match neither.
        parseIBeacon(result)
        handleEddystone(result)
    }

    /**
     * Accepts a result only if its service UUID list contains the Eddystone UUID and the service
     * data under that UUID passes the length check; a repeat eid is dropped, so the first
     * sighting's time and rssi are kept.
     */
    private fun handleEddystone(result: ScanResult) {
        val serviceUuids = result.scanRecord?.serviceUuids
        val rawData = result.scanRecord?.getServiceData(ActivityConstants.eddystoneServiceUuid)
        if (
            serviceUuids != null &&
            serviceUuids.isNotEmpty() &&
            serviceUuids.contains(ActivityConstants.eddystoneServiceUuid) &&
            BeaconDataParser.isValidLength(rawData) &&
            rawData != null
        ) {
            val eddystone = buildEddystone(result, rawData)
            if (isNewEddystone(eddystone)) {
                eddystones.add(eddystone)
                debugger.logEvent(EventLogger.EventTopic.BEACON, "New beacon found: $eddystone")
            }
        }
    }

    private fun buildEddystone(result: ScanResult, rawData: ByteArray): EddystoneRecord {
        return EddystoneRecord(
            trackedAtMs = timeController.now(),
            eid = BeaconDataParser.toServiceDataHex(rawData),
            rssi = result.rssi
        )
    }

    private fun isNewEddystone(eddystone: EddystoneRecord): Boolean {
        eddystones.forEach {
            if (it.eid == eddystone.eid)
                return false
        }
        return true
    }

    private fun parseIBeacon(
        result: ScanResult
    ) {
        // 76 is Apple's manufacturer id, which carries iBeacon frames
        val iBeaconData = result.scanRecord?.getManufacturerSpecificData(76)
        // The raw advertisement bytes go to isIBeacon together with the manufacturer data.
        val scanBytes = result.scanRecord?.bytes
        if (BeaconDataParser.isIBeacon(iBeaconData, scanBytes) &&
            iBeaconData != null
        ) {
            addIBeacon(buildIBeacon(result, iBeaconData))
        }
    }

    private fun buildIBeacon(result: ScanResult, iBeaconData: ByteArray): IBeaconRecord {
        return IBeaconRecord(
            trackedAtMs = timeController.now(),
            uuid = BeaconDataParser.toUuidString(iBeaconData),
            major = BeaconDataParser.getMajor(iBeaconData),
            minor = BeaconDataParser.getMinor(iBeaconData),
            rssi = result.rssi
        )
    }

    /**
     * Identity is uuid plus major plus minor, so the same uuid with minor 1 and minor 2 gives two
     * records, while a second sighting of either is dropped.
     */
    private fun isNewIBeacon(iBeacon: IBeaconRecord): Boolean {
        iBeacons.forEach {
            if (it.uuid == iBeacon.uuid && it.major == iBeacon.major && it.minor == iBeacon.minor)
                return false
        }
        return true
    }

    /**
     * The target check runs only when a new record was added; stopping here flushes the list from
     * inside the scan callback.
     */
    private fun addIBeacon(iBeacon: IBeaconRecord) {
        if (isNewIBeacon(iBeacon)) {
            iBeacons.add(iBeacon)
            debugger.logEvent(EventLogger.EventTopic.BEACON, "New beacon found: $iBeacon")
            if (hasTargetUuid()) {
                stopScanning()
            }
        }
    }

    private fun buildScanSettings(): ScanSettings? {
        return ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)?.build()
    }

    /**
     * Uppercasing the stored uuid lets a lowercase string match the uppercase constant.
     */
    private fun hasTargetUuid(): Boolean {
        return iBeacons.any { it.uuid.uppercase() == "AEA3E301-4BBC-4ECF-AD17-2573922A5F4F" }
    }

    /**
     * The batch is built before clear(), so it holds this window's records; clear() runs even when
     * the list is already empty.
     */
    private fun flushIBeacons() {
        if (iBeacons.isNotEmpty()) {
            eventProcessor.process(buildIBeaconBatch())
        }
        iBeacons.clear()
    }

    /**
     * The outer trackedAtMs is the flush time, while each inner event keeps the time of its own
     * sighting.
     */
    private fun buildIBeaconBatch(): BeaconScan {
        return BeaconScan(
            trackedAtMs = timeController.now(),
            beacons = iBeacons.map<IBeaconRecord, BatchEvent> {
                IBeaconEvent(
                    trackedAtMs = it.trackedAtMs,
                    protocol = it.protocol,
                    uuid = it.uuid,
                    major = it.major,
                    minor = it.minor,
                    rssi = it.rssi
                )
            }.toTypedArray()
        )
    }

    private fun flushEddystones() {
        if (eddystones.isNotEmpty()) {
            eventProcessor.process(buildEddystoneBatch())
        }
        eddystones.clear()
    }

    private fun buildEddystoneBatch(): BeaconScan {
        return BeaconScan(
            trackedAtMs = timeController.now(),
            beacons = eddystones.map<EddystoneRecord, BatchEvent> {
                EddystoneEvent(
                    trackedAtMs = it.trackedAtMs,
                    protocol = it.protocol,
                    eid = it.eid,
                    rssi = it.rssi
                )
            }.toTypedArray()
        )
    }

    private fun initBluetooth() {
        bluetoothManager =
            application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager?.adapter
        leScanner = bluetoothAdapter?.bluetoothLeScanner
    }

    /**
     * Passing null filters to startScan delivers every advertisement, and each one goes through
     * onScanResult.
     */
    private fun startScanning() {
        if (
            bluetoothManager == null ||
            bluetoothAdapter == null ||
            leScanner == null
        ) {
            initBluetooth()
        }

        leScanner?.startScan(null, buildScanSettings(), this)
        active = true
        scanRunning = true
        debugger.logEvent(EventLogger.EventTopic.BEACON, "Ble scan started")
        // This runs stopScanning on the main looper after scanDurationMs. If the scan already
        // stopped, scanRunning is false and the call does nothing. A pending stop from an earlier
        // scan is removed first.
        stopHandler.removeCallbacks(stopRunnable)
        stopHandler.postDelayed(stopRunnable, ActivityConstants.scanDurationMs)
    }

    /**
     * The scanRunning guard turns a second call into a no-op, e.g. the delayed stop runnable after
     * an early stop on the target UUID, or stop() after the window ended.
     */
    private fun stopScanning() {
        if (scanRunning) {
            leScanner?.stopScan(this)
            scanRunning = false
            debugger.logEvent(EventLogger.EventTopic.BEACON, "Ble scan stopped")
            // Must run before flushIBeacons, because hasTargetUuid reads iBeacons and the flush
            // clears it.
            rescheduleSyncTimer()
            flushIBeacons()
            flushEddystones()
        }
    }

    /**
     * Example: the first scan that sees the target changes the delay from default to target and
     * re-arms the timer at once; later target scans keep it unchanged, and a scan without the
     * target resets it to default, used at the next schedule call in onTimeout.
     */
    private fun rescheduleSyncTimer() {
        if (hasTargetUuid()) {
            if (lastFlushMs == ActivityConstants.defaultScanIntervalMs) {
                lastFlushMs = ActivityConstants.targetScanIntervalMs
                asyncTimer.cancel()
                asyncTimer.schedule(lastFlushMs, this)
            }
        } else {
            lastFlushMs = ActivityConstants.defaultScanIntervalMs
        }
    }

    /**
     * Without Bluetooth permissions nothing happens; a second call while active does nothing
     * either.
     */
    fun start() {
        if (permissionManager.hasBluetoothPermissions()) {
            if (active) return
            startScanning()
            asyncTimer.schedule(lastFlushMs, this)
        }
    }

    /**
     * Cancels the timer so no onTimeout starts a new scan, and clears active even when it was
     * already false.
     */
    fun stop() {
        if (active) {
            stopScanning()
            asyncTimer.cancel()
        }
        active = false
    }

    /**
     * Each timer expiry while active starts a new scan and arms the next one, so scans repeat
     * every lastFlushMs.
     */
    override fun onTimeout() {
        if (active) {
            startScanning()
            asyncTimer.schedule(lastFlushMs, this)
        }
    }
}
