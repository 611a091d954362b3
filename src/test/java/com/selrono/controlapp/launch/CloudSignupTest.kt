package com.selrono.controlapp.launch

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.view.cards.InputCardView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.cloud.CloudStandIn

/** Job 4: Landing > Create account: the email is free, the user is created on the cloud stand-in, then the home picker opens. */
@RunWith(RobolectricTestRunner::class)
class CloudSignupTest {

    private lateinit var cloud: CloudStandIn

    @Before
    fun setUp() {
        cloud = CloudStandIn.startForSetting()
    }

    @After
    fun tearDown() = cloud.stop()

    @Test
    fun createAccountChecksEmailCreatesUserAndOpensHomePicker() {
        val activity = Demo.launch()
        activity.findViewById<View>(R.id.btnCreateAcct).performClick()
        var create: InputCardView? = null
        assertTrue(Screens.waitFor { shownCard(activity.window.decorView, R.id.emailVerify)?.also { create = it } != null })
        create!!.setEmailText("kim@example.invalid").setPasswordText("Secret-pass7")
        create!!.findViewById<EditText>(R.id.emailVerify).setText("kim@example.invalid")
        create!!.findViewById<View>(com.selrono.controlapp.pro.R.id.button).performClick()

        // the profile card stands beside the first in the pager from the start: it is filled in once the cloud has
        // found the email free and the pager has turned to it
        assertTrue(Screens.waitFor { activity.getString(R.string.user_info) in Screens.visibleTexts(activity.window.decorView) })
        var info: InputCardView? = null
        assertTrue(Screens.waitFor { shownCard(activity.window.decorView, R.id.firstName)?.also { info = it } != null })
        info!!.findViewById<EditText>(R.id.firstName).setText("Kim")
        info!!.findViewById<EditText>(R.id.lastName).setText("Lee")
        info!!.findViewById<View>(com.selrono.controlapp.pro.R.id.button).performClick()

        Demo.open(activity, HomeSelectorActivity::class.java)
        // signed in with the new account: the cloud's own record of it
        assertEquals("kim@example.invalid", Savant.context.cloudUser.email)
        assertEquals("Kim", Savant.context.cloudUser.firstName)
    }

    /** The shown input card whose field [fieldId] is visible. */
    private fun shownCard(view: View, fieldId: Int): InputCardView? {
        if (view is InputCardView && view.isShown && view.findViewById<View>(fieldId)?.isShown == true) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) shownCard(view.getChildAt(i), fieldId)?.let { return it }
        return null
    }
}
