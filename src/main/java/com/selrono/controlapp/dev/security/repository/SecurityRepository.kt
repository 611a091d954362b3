/*
 * Finds security system services under two service IDs, loads the sensor entities of one or many
 * systems, and sends bypass requests through the control facade. getSecuritySystems feeds
 * naturally into the list form of getSensors, which fans out one single-system query per service
 * and zips the answers into SystemSensors. Results are returned as RxJava Singles.
 */
package com.selrono.controlapp.dev.security.repository

import com.selrono.controlapp.dev.security.model.SystemSensors
import com.selrono.core.data.SavantEntities.SecurityEntity
import com.selrono.core.data.service.Service
import com.selrono.data.entity.EntityRepository
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import io.reactivex.Single
import io.reactivex.functions.BiFunction

class SecurityRepository(private val serviceRepository: ServiceRepository, private val entityRepository: EntityRepository, private val control: SavantControlFacade) {

    fun getSecuritySystems(): Single<List<Service>> {
        val systemSelector = serviceRepository.getServices(Service.fromServiceID("SVC_ENV_SECURITYSYSTEM"))
        val userSelector = serviceRepository.getServices(Service.fromServiceID("SVC_ENV_USERLOGIN_SECURITYSYSTEM"))
        // Zip emits only after both service queries succeed; an error from either one fails the
        // combined Single.
        return Single.zip(systemSelector, userSelector, BiFunction { systemServices, userServices ->
            //Drop duplicate services within each list, then join both lists
            val uniqueSystemServices = systemServices.distinctBy{ service -> service.component + service.logicalComponent + service.variantID + service.serviceID }
            val uniqueUserServices = userServices.distinctBy{ service -> service.component + service.logicalComponent + service.variantID + service.serviceID }
            // System services come before user-login ones, and a service found in both lists
            // appears twice.
            return@BiFunction (uniqueSystemServices +  uniqueUserServices)
        })
    }


    fun getSensors(system: Service): Single<List<SecurityEntity>> {
        // Keeps only SecurityEntity items whose type is TYPE_SENSOR; flatMap with Single.just
        // behaves like a plain map.
        return entityRepository.getEntities(null, null, system).flatMap { entities ->
            val sensors = entities.filterIsInstance<SecurityEntity>().filter { it.type == SecurityEntity.TYPE_SENSOR  }
            Single.just(sensors)
        }
    }
    /**
     * Output order follows the systems list because zip keeps source order; one failing query
     * fails the whole result.
     */
    fun getSensors(systems: List<Service>): Single<List<SystemSensors>> {

        //Generate a list of observables to zip
        val observables: List<Single<SystemSensors>> = systems.map { system ->
            getSensors(system).map {  SystemSensors(system, it) }
        }

        //Zip them in one call with cast from Object[] to List<SystemSensors>. Zip fails on an empty
        //list, so no systems give an empty list directly.
        return if (observables.isEmpty()) Single.just(emptyList()) else Single.zip(observables) { it.filterIsInstance<SystemSensors>() }
    }

    fun setBypassState(securityEntity: SecurityEntity, bypassOn: Boolean) {
        // If requestForEvent returns null, nothing is sent to the control facade.
        securityEntity.requestForEvent(if (bypassOn) SecurityEntity.EVENT_UNBYPASS else SecurityEntity.EVENT_BYPASS, null)?.let {
            control.sendMessage(it)
        }

    }

    fun observeArmStateData() {

    }

    fun observeEmergencyStateData() {

    }
}
