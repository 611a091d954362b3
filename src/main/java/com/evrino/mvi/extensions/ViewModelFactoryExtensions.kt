package com.evrino.mvi.extensions

import androidx.fragment.app.Fragment
import com.evrino.mvi.di.MviViewModelFactory
import com.evrino.mvi.di.MviViewModelFactoryOwner

/**
 * The view model factory of the activity that hosts this fragment.
 *
 * @throws IllegalStateException when the activity is not an [MviViewModelFactoryOwner].
 */
val Fragment.viewModelFactory: MviViewModelFactory
    get() = (activity as? MviViewModelFactoryOwner)?.viewModelFactory
        ?: error("The activity hosting ${javaClass.simpleName} must implement MviViewModelFactoryOwner to create view models")
