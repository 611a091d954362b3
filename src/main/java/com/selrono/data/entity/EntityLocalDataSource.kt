/*
 * Reads entity lists straight from the live control data, emitting them as a Maybe that completes
 * empty while no control data is available.
 */
package com.selrono.data.entity

import com.selrono.core.data.SavantEntities.Entity
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade

import io.reactivex.Maybe

class EntityLocalDataSource(private val control: SavantControlFacade) {

    fun getEntities(room: Room?, zone: String?, service: Service): Maybe<List<Entity>> = Maybe.create {
        control.data?.let { data ->
            val entities = data.getEntities(room, zone, service)
            it.onSuccess(entities)
        } ?: it.onComplete()
    }
}
