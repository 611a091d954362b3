/*
 * Declares the Dagger graph: Factory.create receives the Control application instance, and the
 * inject overloads then fill the @Inject fields of the application and of each listed activity
 * type.
 */
package com.selrono.controlapp.di

import com.selrono.controlapp.application.Control
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.services.entry.EntryActivity
import com.selrono.controlapp.settings.user.EditUserActivity
import dagger.BindsInstance
import dagger.Component

@Component
interface AppComponent {

    fun inject(application: Control)

    /**
     * Dagger injects only the members of the declared parameter type and its supertypes, so a
     * subclass passed here gets its base fields filled but not its own.
     */
    fun inject(activity: BaseFragmentActivity)
    fun inject(activity: BaseFragmentSlidingActivity)

    fun inject(activity: HomeActivity)

    fun inject(activity: ServiceActivity)

    fun inject(activity: EntryActivity)

    fun inject(activity: EditUserActivity)

    @Component.Factory
    interface Factory {
        // @BindsInstance puts this Control object into the graph, so any binding that asks for
        // Control receives it.
        fun create(
            @BindsInstance application: Control
        ): AppComponent
    }
}
