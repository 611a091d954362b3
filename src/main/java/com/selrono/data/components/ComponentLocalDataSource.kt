/*
 * Exposes the components from control.data as a Maybe.
 */
package com.selrono.data.components

import com.selrono.config.components.EDMComponent
import com.selrono.data.facade.SavantControlFacade

import io.reactivex.Maybe
import javax.inject.Inject

class ComponentLocalDataSource @Inject constructor(private val control: SavantControlFacade){
    /**
     * Completes empty while control.data is null; otherwise emits edmComponents, even when that
     * list is empty.
     */
    fun getComponents() = Maybe.create<List<EDMComponent>> { e ->
        control.data?.let { data -> e.onSuccess(data.edmComponents) } ?: e.onComplete()
    }
}
