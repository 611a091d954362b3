/*
 * Requests raw power history for energy monitor nodes from the host and turns the asynchronous bus
 * reply into per-node histories. getEnergyHistory registers an Otto listener on the main
 * scheduler, then sends the request, and succeeds when a matching DISResultsUpdateEvent arrives.
 * Once the Single ends or is disposed, the listener is unregistered. Parsing then runs on the
 * computation scheduler and returns histories in the order of the requested ids.
 */
package com.selrono.controlapp.dev.energy.repository

import com.selrono.control.events.dis.DISResultsUpdateEvent
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.NodeHistory
import com.selrono.controlapp.dev.energy.model.NodeHistoryPoint
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import com.selrono.core.connection.SavantMessages
import com.selrono.data.async.AppSchedulers
import com.selrono.data.facade.SavantControlFacade
import com.selrono.logger.logD
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Single
import org.joda.time.Interval

class EnergyHostHistoryDataSource(
    private val control: SavantControlFacade,
    private val bus: Bus,
    private val schedulers: AppSchedulers
) {
    companion object {
        private val TAG = EnergyHostHistoryDataSource::class.java.simpleName

        private const val LONG_TERM = "LongTerm"
        private const val HOUR = "Hour"
        private const val DAY = "Day"
        private const val WEEK = "Week"

        private const val TIME_SPAN = "TimeSpan"
        private const val START_TIME = "StartTime"
        private const val END_TIME = "EndTime"
        private const val POWER = ".Power"
        private const val MONITORS = "Monitors"

        private const val FETCH_ENERGY_HISTORY = "FetchRawEnergyDataForMonitors"

        private const val DATE = "date"
        private const val NUMERIC_VALUE = "numericValue"
    }

    fun getEnergyHistory(nodeIds: List<String>, interval: Interval, resolution: EnergyTimeUnits): Single<List<NodeHistory>> {
        return Single.create<Map<Any, Any>> { e ->
            val listener = object : Any() {
                @Subscribe fun onContentStateEvent(event: DISResultsUpdateEvent) {
                    // Only the energyMonitor reply to this fetch request resolves the Single;
                    // other results events are ignored.
                    if (event.results.app == "energyMonitor" && event.results.request == FETCH_ENERGY_HISTORY) {
                        logD(TAG) { "Received energy history for $interval (entries=${event.results.resultsMap.size})" }
                        e.onSuccess(event.results.resultsMap)
                    }
                }
            }

            // Registering before the request is sent ensures a fast reply cannot arrive before
            // anyone listens.
            this.bus.register(listener)
            e.setCancellable { this.bus.unregister(listener) }

            sendEnergyHistoryRequest(nodeIds, interval, resolution)
        }
        .subscribeOn(schedulers.main)
        .unsubscribeOn(schedulers.main)
        .observeOn(schedulers.computation)
        .map { data -> parseEnergyHistory(data, nodeIds) }
    }

    private fun sendEnergyHistoryRequest(nodeIds: List<String>, interval: Interval, resolution: EnergyTimeUnits) {
        // Each node id becomes a monitor name with the power suffix, e.g. "n1" becomes "n1.Power".
        val monitors = nodeIds.map { "$it$POWER" }.toTypedArray()
        val params = mapOf<Any, Any>(TIME_SPAN to getTimeSpanFromResolution(resolution),
                MONITORS to monitors,
                START_TIME to EnergyDateUtils.unixMillisToAppleSeconds(interval.start),
                END_TIME to EnergyDateUtils.unixMillisToAppleSeconds(interval.end))
        control.sendMessage(EnergyRepository.buildEnergyMessage(FETCH_ENERGY_HISTORY, params))
    }

    private fun parseEnergyHistory(data: Map<*, *>, nodeIds: List<String>): List<NodeHistory> {
        val nodes = HashMap<String, NodeHistory>(nodeIds.size)
        data.forEach { (k, v) ->
            val id = k?.let { it as? String }?.substringBefore(POWER)
            val history = v as? List<*>
            if (id != null && history != null) {
                val points = history.mapNotNull {
                    val point = it as? Map<*, *>
                    point?.let { p ->
                        val date = EnergyDateUtils.getHistoryTimestamp(p[DATE] as? String)
                        // The value is truncated to an Int, so 12.7 becomes 12.
                        val value = SavantMessages.getDoubleValue(p[NUMERIC_VALUE]).toInt()
                        // Points whose timestamp parses to -1 are dropped instead of failing the
                        // whole history.
                        if (date != -1L) NodeHistoryPoint(value, date) else null
                    }
                }
                nodes[id] = NodeHistory(id, points)
            }
        }
        // Requested ids with no entry in the reply are left out, so the result may be shorter than
        // nodeIds.
        val ordered = mutableListOf<NodeHistory>()
        nodeIds.forEach { id ->
            nodes[id]?.let { ordered.add(it) }
        }
        return ordered
    }

    private fun getTimeSpanFromResolution(resolution: EnergyTimeUnits): String {
        // MONTH and YEAR both request the LongTerm span; only HOUR, DAY and WEEK have their own
        // span names.
        return when(resolution) {
            EnergyTimeUnits.HOUR -> HOUR
            EnergyTimeUnits.DAY -> DAY
            EnergyTimeUnits.WEEK -> WEEK
            EnergyTimeUnits.MONTH -> LONG_TERM
            EnergyTimeUnits.YEAR -> LONG_TERM
        }
    }
}
