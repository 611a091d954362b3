/*
 * Base presenter for fragments in the entry screen that reads service, alias and cameraId from the
 * hosting EntryPresenter on every access instead of storing its own copies.
 */
package com.selrono.controlapp.services.entry

import com.selrono.core.data.service.Service
import com.selrono.elements.presenters.ToolBarFragmentView
import com.selrono.elements.presenters.ToolbarFragmentPresenter

abstract class EntryFragmentPresenter<V : ToolBarFragmentView> : ToolbarFragmentPresenter<V>() {

    /**
     * Each of these getters goes through the cast in entryActivityPresenter, so a host of another
     * type throws a ClassCastException here.
     */
    val service: Service
        get() = entryActivityPresenter.service

    val alias: String
        get() = entryActivityPresenter.alias

    val cameraId: String
        get() = entryActivityPresenter.cameraId

    // The hosting activity presenter is always an EntryPresenter
    val entryActivityPresenter: EntryPresenter
        get() = activityPresenter as EntryPresenter
}
