/*
 * Fills the view model's state with a fixed list of six DevFeatureItem entries, each pairing a
 * label with a screen built for a fragment class. The list is set once, during construction,
 * through setState, and nothing else here changes it. The nested Factory builds instances from
 * injected providers and the initial state handed to it.
 */
package com.selrono.controlapp.dev

import com.selrono.controlapp.dev.buttons.ButtonStylesFragment
import com.selrono.controlapp.dev.components.ComponentTestingFragment
import com.selrono.controlapp.dev.images.ImageTestingFragment
import com.selrono.controlapp.dev.results.ResultReceiverFragment
import com.selrono.controlapp.dev.security.SecurityTabHostFragment2
import com.selrono.controlapp.dev.viewcontroller.SampleViewControllerFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.services.DeviceItem
import com.selrono.data.facade.SavantContextFacade
import com.selrono.data.facade.SavantControlFacade
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class DevFeaturesViewModel(
        control: SavantControlFacade,
        context: SavantContextFacade,
        initialState: DevFeaturesViewState
) : BaseViewModel<DevFeaturesViewState>(initialState) {

    init {
        val musicRoom = control.data?.allDevices?.firstOrNull {
            it.firstService.serviceID == "SVC_AV_SAVANTMUSIC"
        }?.let(::DeviceItem)

        // The copy replaces the whole features list, so any features already in initialState are
        // dropped. The entries keep the order written here.
        setState {
            copy(features = arrayListOf(
                    DevFeatureItem("Image Playground", screen(ImageTestingFragment::class.java) {
                        // Each entry sets its screen's activity to BaseFragmentSlidingActivity,
                        // and a new entry added below would need the same block to match the
                        // others.
                        activity = BaseFragmentSlidingActivity::class.java
                    }),
                    DevFeatureItem("View Controllers", screen(SampleViewControllerFragment::class.java) {
                        activity = BaseFragmentSlidingActivity::class.java
                    }),
                    DevFeatureItem("Savant Button Styles", screen(ButtonStylesFragment::class.java) {
                        activity = BaseFragmentSlidingActivity::class.java
                    }),
                    DevFeatureItem("Result Passing", screen(ResultReceiverFragment::class.java) {
                        activity = BaseFragmentSlidingActivity::class.java
                    }),
                    DevFeatureItem("Device Components", screen(ComponentTestingFragment::class.java) {
                        activity = BaseFragmentSlidingActivity::class.java
                    }),
                    DevFeatureItem("Security Service", screen(SecurityTabHostFragment2::class.java) {
                        activity = BaseFragmentSlidingActivity::class.java
                    })
            ))
        }
    }

    /**
     * Holds Providers rather than the facades themselves, so no facade is fetched until create
     * runs.
     */
    class Factory(
            private val control: Provider<SavantControlFacade>,
            private val context: Provider<SavantContextFacade>
    ) : InjectableViewModelFactory<DevFeaturesViewModel, DevFeaturesViewState, MviArgs> {
        /**
         * The arguments parameter is ignored. Each call fetches the facades through get(), so
         * whether instances share a facade depends on the providers' scope.
         */
        override fun create(initialState: DevFeaturesViewState, arguments: MviArgs?) = DevFeaturesViewModel(
                control = control.get(),
                context = context.get(),
                initialState = initialState
        )
    }
}
