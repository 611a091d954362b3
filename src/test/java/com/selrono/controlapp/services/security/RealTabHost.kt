package com.selrono.controlapp.services.security

import android.widget.TabHost
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/** Lets TabHost run the framework's own code (Robolectric's stock TabHost shadow keeps tabs apart from the TabWidget). */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

/** The framework's own TabSpec, for [RealTabHost]. */
@Implements(TabHost.TabSpec::class)
class RealTabSpec
