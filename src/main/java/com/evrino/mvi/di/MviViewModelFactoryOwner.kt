package com.evrino.mvi.di

/**
 * An activity that hands its injected [MviViewModelFactory] to the view model delegates of itself
 * and of its fragments.
 */
interface MviViewModelFactoryOwner {
    val viewModelFactory: MviViewModelFactory
}
