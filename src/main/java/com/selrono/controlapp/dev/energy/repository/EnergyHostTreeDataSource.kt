/*
 * Loads the energy tree from the host once and shares it through a subject that starts at an empty
 * sentinel tree. getEnergyTree sends a FetchEnergyTree request only while the sentinel is held and
 * no request is outstanding. The reply comes back on the bus, is built into a tree on a single IO
 * worker and pushed to the subject. Every read and write of the loading flag runs as a task on
 * that worker.
 */
package com.selrono.controlapp.dev.energy.repository

import com.selrono.control.events.dis.DISResultsUpdateEvent
import com.selrono.controlapp.dev.energy.model.EnergyAppSettings
import com.selrono.controlapp.dev.energy.model.EnergyGroup
import com.selrono.controlapp.dev.energy.model.EnergyTree
import com.selrono.controlapp.dev.energy.model.EnergyTreeBuilder
import com.selrono.controlapp.dev.energy.model.MicrogridConfig
import com.selrono.data.facade.SavantControlFacade
import com.selrono.logger.logD
import com.selrono.logger.logE
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class EnergyHostTreeDataSource(
        private val control: SavantControlFacade,
        bus: Bus
) {
    /**
     * Set when a request is sent and cleared once a reply is handled or the cache is cleared, so
     * repeated calls do not send duplicate requests.
     */
    private var energyTreeLoading = false
    /**
     * The sentinel is compared by identity, so only this exact instance means the tree is not
     * loaded yet.
     */
    private val energyTree = BehaviorSubject.createDefault(EMPTY_TREE)
    private val worker = Schedulers.io().createWorker()

    init {
        /**
         * Listen for DISResultsUpdateEvents in order to pick up the FetchEnergyTree response from the host.
         * Specifically, energy monitor results are marked with the app set to energyMonitor. This lets us
         * know that the results are related to energy monitors.
         */
        bus.register(object : Any() {
            @Subscribe
            fun onContentStateEvent(event: DISResultsUpdateEvent) {
                if (event.results.app == "energyMonitor") {
                    when (event.results.request) {
                        FETCH_ENERGY_TREE -> parseEnergyTree(event.results.resultsMap)
                    }
                }
            }
        })
    }

    private fun parseEnergyTree(data: Map<*, *>) {
        logD(TAG) { "Energy tree received from host. Node count: ${data.size}" }

        // The finally block clears the flag even if building throws, so a later getEnergyTree call
        // can request again while the subject keeps its previous tree.
        worker.schedule {
            try {
                val tree = EnergyTreeBuilder.buildTree(data)
                energyTree.onNext(tree)
            } catch (e: Exception) {
                logE(TAG, e) { "Error parsing the energy tree" }
            } finally {
                energyTreeLoading = false
            }
        }
    }

    fun getEnergyTree(): Single<EnergyTree> {
        worker.schedule {

            // If the energy tree is not loaded and we're not already loading it,
            // send a FetchEnergyTree request to the host
            if (energyTree.value === EMPTY_TREE && !energyTreeLoading) {
                logD(TAG) { "Energy tree not loaded. Sending request for energy tree." }
                energyTreeLoading = true
                control.sendMessage(EnergyRepository.buildEnergyMessage(FETCH_ENERGY_TREE))
            }
        }
        // Because the subject replays its latest value, a tree that is already loaded is emitted
        // at once; otherwise the caller waits for the first non-sentinel tree.
        return energyTree.filter { it !== EMPTY_TREE }.firstOrError()
    }

    fun clearCache() {
        worker.schedule {
            // Putting the sentinel back makes the next getEnergyTree call send a fresh request.
            energyTree.onNext(EMPTY_TREE)
            energyTreeLoading = false
        }
    }

    companion object {
        private val TAG = EnergyHostTreeDataSource::class.java.simpleName
        private const val FETCH_ENERGY_TREE = "FetchEnergyTree"
        private val EMPTY_TREE = EnergyTree(
                circuits = mapOf(),
                groups = mapOf(),
                nodes = mapOf(),
                root = EnergyGroup(
                        id = "",
                        label = "",
                        iconKey = "",
                        subgroups = listOf(),
                        circuits = listOf()
                ),
                config = MicrogridConfig(),
                appSettings = EnergyAppSettings(),
        )
    }
}
