/**
 * Stand-in for AltBeacon's BeaconManager (not served here), one per application, with no radio:
 * [bind] connects at once, and a test hands it what a scan saw with [deliverScan], which calls the
 * monitor and range notifiers as the library does.
 */
package org.altbeacon.beacon

import android.content.Context
import android.os.RemoteException
import java.util.concurrent.CopyOnWriteArraySet

class BeaconManager private constructor(private val applicationContext: Context) {

    val beaconParsers: MutableList<BeaconParser> = mutableListOf()

    private var foregroundScanPeriod = 1100L
    private var foregroundBetweenScanPeriod = 0L

    private val rangeNotifiers = CopyOnWriteArraySet<RangeNotifier>()
    private val monitorNotifiers = CopyOnWriteArraySet<MonitorNotifier>()
    private val consumers = CopyOnWriteArraySet<BeaconConsumer>()

    private val monitored = CopyOnWriteArraySet<Region>()
    private val ranged = CopyOnWriteArraySet<Region>()
    private val inside = CopyOnWriteArraySet<Region>()

    /** The regions being monitored. */
    val monitoredRegions: Set<Region> get() = monitored

    /** The regions being ranged. */
    val rangedRegions: Set<Region> get() = ranged

    fun setForegroundScanPeriod(period: Long) {
        foregroundScanPeriod = period
    }

    fun setForegroundBetweenScanPeriod(period: Long) {
        foregroundBetweenScanPeriod = period
    }

    fun addRangeNotifier(notifier: RangeNotifier) {
        rangeNotifiers.add(notifier)
    }

    fun removeAllRangeNotifiers() {
        rangeNotifiers.clear()
    }

    fun addMonitorNotifier(notifier: MonitorNotifier) {
        monitorNotifiers.add(notifier)
    }

    fun removeAllMonitorNotifiers() {
        monitorNotifiers.clear()
    }

    /** There is no scanning service to start: the consumer is connected at once. */
    fun bind(consumer: BeaconConsumer) {
        consumers.add(consumer)
        consumer.onBeaconServiceConnect()
    }

    @Throws(RemoteException::class)
    fun startMonitoringBeaconsInRegion(region: Region) {
        checkBound()
        monitored.add(region)
    }

    /** Tells the monitor notifiers whether the region is now entered (INSIDE) or not (OUTSIDE). */
    fun requestStateForRegion(region: Region) {
        val state = if (inside.contains(region)) MonitorNotifier.INSIDE else MonitorNotifier.OUTSIDE
        monitorNotifiers.forEach { it.didDetermineStateForRegion(state, region) }
    }

    @Throws(RemoteException::class)
    fun startRangingBeaconsInRegion(region: Region) {
        checkBound()
        ranged.add(region)
    }

    @Throws(RemoteException::class)
    fun stopRangingBeaconsInRegion(region: Region) {
        checkBound()
        ranged.remove(region)
    }

    /**
     * One scan that saw [beacons] (none when the device is away from them): every monitored region
     * that a beacon now matches is entered (didEnterRegion, then didDetermineStateForRegion INSIDE);
     * then every entered monitored region that no beacon matches is left (didExitRegion, then
     * didDetermineStateForRegion OUTSIDE), so a notifier that stops ranging on exit gets no empty
     * ranging for it; then every region still ranged gets the beacons it matches
     * (didRangeBeaconsInRegion, even when none).
     */
    fun deliverScan(beacons: Collection<Beacon>) {
        val seen = monitored.filter { region -> beacons.any { region.matchesBeacon(it) } }
        seen.filter { inside.add(it) }.forEach { region ->
            monitorNotifiers.forEach {
                it.didEnterRegion(region)
                it.didDetermineStateForRegion(MonitorNotifier.INSIDE, region)
            }
        }
        inside.filter { it !in seen }.forEach { region ->
            inside.remove(region)
            monitorNotifiers.forEach {
                it.didExitRegion(region)
                it.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region)
            }
        }
        ranged.forEach { region ->
            val matching = beacons.filter { region.matchesBeacon(it) }
            rangeNotifiers.forEach { it.didRangeBeaconsInRegion(matching, region) }
        }
    }

    private fun checkBound() {
        if (consumers.isEmpty()) throw RemoteException("The BeaconManager is not bound: call bind first")
    }

    companion object {
        private var instance: BeaconManager? = null

        /** One manager per application. */
        @JvmStatic
        @Synchronized
        fun getInstanceForApplication(context: Context): BeaconManager {
            val current = instance
            if (current != null && current.applicationContext === context.applicationContext) return current
            return BeaconManager(context.applicationContext).also { instance = it }
        }
    }
}
