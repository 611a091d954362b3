package com.selrono.controlapp.settings.user

import com.selrono.controlapp.R
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.settings.Settings
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.cloud.CloudStandIn

/** Job 61 on a home that is on both stand-ins, signed in as its admin alex, whose email the cloud has verified. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class HomeUsersCloudTest {

    @get:Rule
    val home = Settings.OnController()
    private val cloud = CloudStandIn.startForSetting()

    @After
    fun close() = cloud.stop()

    /** Settings > Users lists the home's users; alex, verified at the cloud, is not shown as unverified. */
    @Test
    fun usersShowTheAdminVerified() {
        CloudSignInTest.addStandInHome(cloud, home.controller, "alex@example.invalid", "Alex-pass42", "Alex", "Admin")
        val users = Settings.row(Settings.hubOnCloud("alex@example.invalid", "Alex-pass42"), R.string.users, HomeUsersActivity::class.java)
        Settings.expect(users, "61-users", "Alex")
        assertFalse(Settings.shows(users, users.getString(R.string.unverified)))
    }
}
