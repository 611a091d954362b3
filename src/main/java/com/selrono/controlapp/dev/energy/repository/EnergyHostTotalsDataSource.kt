package com.selrono.controlapp.dev.energy.repository

import com.selrono.control.events.dis.DISResultsUpdateEvent
import com.selrono.controlapp.dev.energy.model.NodePower
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import com.selrono.core.connection.SavantMessages
import com.selrono.data.facade.SavantControlFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.joda.time.Interval

/**
 * Data source for retrieving energy consumption totals from the host. Retrieved totals are cached
 * in memory.
 */
class EnergyHostTotalsDataSource(private val control: SavantControlFacade, bus: Bus) {

    /**
     * Keyed by node id plus the exact start and end millis, so a lookup only hits for the
     * identical interval.
     */
    private val cache = HashMap<CacheKey, NodePower>()
    /**
     * Keys with a request in flight, so repeated observe calls don't resend while waiting for the
     * host.
     */
    private val loadingData = HashSet<CacheKey>()
    /**
     * Emits the range of each parsed response; observers pick their own interval by equality.
     */
    private val cacheNotifier = PublishSubject.create<Interval>()

    init {

        /**
         * Listen for DISResultsUpdateEvents of the energyMonitor app carrying the FetchEnergyPowerTotalForMonitors
         * results. From this event we can extract the totals for each node and store them for future use.
         */
        bus.register(object : Any() {
            @Subscribe
            fun onContentStateEvent(event: DISResultsUpdateEvent) {
                if (event.results.app == "energyMonitor") {
                    when (event.results.request) {
                        FETCH_ENERGY_POWER_TOTAL -> parseEnergyTotals(event.results.resultsMap)
                    }
                }
            }
        })
    }

    /**
     * Build and send a FetchEnergyPowerTotalForMonitors request for the list of node ids and DateTime range.
     */
    private fun sendEnergyTotalsRequest(nodeIds: List<String>, interval: Interval) {
        // Each node id gets the ".Power" suffix, and times are sent as Apple seconds rather than
        // Unix millis.
        control.sendMessage(EnergyRepository.buildEnergyMessage(
                request = FETCH_ENERGY_POWER_TOTAL,
                arguments = mapOf(
                        TIME_SPAN to LONG_TERM,
                        MONITORS to nodeIds.map { "${it}$POWER" }.toTypedArray(),
                        START_TIME to EnergyDateUtils.unixMillisToAppleSeconds(interval.start),
                        END_TIME to EnergyDateUtils.unixMillisToAppleSeconds(interval.end)
                )
        ))
    }

    /**
     * Parse a Map of energy totals keyed by node id and store them in the in-memory cache.
     */
    private fun parseEnergyTotals(data: Map<*, *>) {
        var result: Interval? = null

        // Iterate over the map and parse each node's power total.
        for ((key, value) in data.entries) {
            // Strips the ".Power" suffix added to the request, e.g. "n1.Power" becomes "n1"; a key
            // without it is kept whole.
            val id = (key as? String)?.substringBefore(POWER)

            @Suppress("UNCHECKED_CAST")
            val values = value as? Map<String, Any>

            if (id != null && values != null) {
                val totalkWh = SavantMessages.getDoubleValue(values[PERIOD_TOTAL_KWH])
                val startDate = EnergyDateUtils.appleSecondsToUnixMillis(SavantMessages.getDoubleValue(values[START_DATE]))
                val endDate = EnergyDateUtils.appleSecondsToUnixMillis(SavantMessages.getDoubleValue(values[END_DATE]))
                // kWh to whole Wh, truncating toward zero: 1.2345 kWh gives 1234 Wh.
                val totalWh = (totalkWh * 1_000).toInt()

                // Cache the value
                val nodePower = NodePower(id, totalWh)
                // This only matches the requested key when the returned dates convert back to the
                // same millis that were requested.
                val cacheKey = CacheKey(id, startDate, endDate)
                cache[cacheKey] = nodePower

                // Delete the loading indicator
                loadingData.remove(cacheKey)

                // Only the first parsed entry's range is announced for the whole response.
                if (result == null) result = Interval(startDate, endDate)
            }
        }

        // Notify subscribers that the cache was modified
        if (result != null) cacheNotifier.onNext(result)
    }

    private fun getCachedNodePower(nodeId: String, interval: Interval): NodePower? {
        return cache[CacheKey(nodeId, interval.startMillis, interval.endMillis)]
    }

    fun observeEnergyTotals(nodeIds: List<String>, interval: Interval): Observable<List<NodePower>> {
        // Duplicate ids each count toward the expected size. An empty list sends nothing and emits
        // one empty list at once.
        val keys = nodeIds.map { CacheKey(it, interval.startMillis, interval.endMillis) }

        // Check the cache for all the nodes. If we're missing data for any node, send out a request.
        if (!keys.all { cache.contains(it) }) {

            // If at least one node totals is not loading, send another round of requests. If the clause is
            // false, all the nodes have been requested but haven't been returned yet. We don't need to do
            // anything in this case.
            if (keys.any { !loadingData.contains(it) }) {
                // Marks every key, including cached ones, because the request asks for all nodes
                // again.
                loadingData.addAll(keys)
                sendEnergyTotalsRequest(nodeIds, interval)
            }
        }

        // Map the results from the in-memory cache. If all the nodes are loaded in the cache it's immediate.
        // Otherwise, we'll send a FetchEnergyPowerTotalForMonitors request to the host and wait for the results.
        return cacheNotifier.filter { it == interval }
                .map { getCachedNodePower(nodeIds, interval) }
                .startWith(getCachedNodePower(nodeIds, interval))
                .filter { it.size == nodeIds.size }
    }

    private fun getCachedNodePower(nodeIds: List<String>, interval: Interval): List<NodePower> {
        return nodeIds.mapNotNull { getCachedNodePower(it, interval) }
    }

    /**
     * Clears the loading markers too, so the next observe call requests again.
     */
    fun clearCache() {
        cache.clear()
        loadingData.clear()
    }

    private data class CacheKey(val nodeId: String, val startTime: Long, val endTime: Long)

    companion object {
        private const val FETCH_ENERGY_POWER_TOTAL   = "FetchEnergyPowerTotalForMonitors"
        private const val LONG_TERM         = "LongTerm"
        private const val TIME_SPAN         = "TimeSpan"
        private const val MONITORS          = "Monitors"
        private const val START_TIME        = "StartTime"
        private const val END_TIME          = "EndTime"
        private const val PERIOD_TOTAL_KWH  = "PeriodTotalkWh"
        private const val START_DATE        = "StartDate"
        private const val END_DATE          = "EndDate"
        private const val POWER             = ".Power"
    }
}
