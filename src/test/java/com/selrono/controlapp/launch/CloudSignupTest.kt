package com.selrono.controlapp.launch

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudStandIn

/** Landing > Create account: the email is free, the user is created on the cloud stand-in, then the home picker opens. */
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
        Screens.tap(activity.findViewById<View>(R.id.btnCreateAcct))
        var create: InputCardView? = null
        assertTrue(Screens.waitFor { shownCard(activity.window.decorView, R.id.emailVerify)?.also { create = it } != null })
        // the fields in order, each with its hint, the policy sentence, then Next
        val fields = listOf(R.id.email, R.id.emailVerify, R.id.password).map { Screens.shown(create!!.findViewById(it)) { v -> v is EditText } as EditText }
        val next = create!!.findViewById<TextView>(com.selrono.controlapp.pro.R.id.button)
        val texts = Screens.capture(activity, "create-account")
        assertEquals(listOf(R.string.email_label, R.string.confirm_email, R.string.password).map { activity.getString(it) }, fields.map { it.hint.toString() })
        assertTrue(texts.toString(), texts.containsAll(listOf(activity.getString(R.string.policy), activity.getString(R.string.next))))
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        (fields + next).zipWithNext().forEach { (above, below) -> assertTrue("$above above $below", top(above) + above.height <= top(below)) }
        listOf("kim@example.invalid", "kim@example.invalid", "Secret-pass7").zip(fields).forEach { (typed, field) ->
            Screens.tap(field)
            field.setText(typed)
        }
        Screens.tap(next)

        // the profile card stands beside the first in the pager from the start: it is filled in once the cloud has
        // found the email free and the pager has turned to it
        assertTrue(Screens.waitFor { activity.getString(R.string.user_info) in Screens.visibleTexts(activity.window.decorView) })
        var info: InputCardView? = null
        assertTrue(Screens.waitFor { shownCard(activity.window.decorView, R.id.firstName)?.also { info = it } != null })
        Screens.waitFor(1_000) { false } // the pager slides to the card
        Screens.capture(activity, "user-info")
        listOf(R.id.firstName to "Kim", R.id.lastName to "Lee").forEach { (id, typed) ->
            Screens.tap(info!!.findViewById(id))
            info!!.findViewById<EditText>(id).setText(typed)
        }
        Screens.tap(info!!.findViewById(com.selrono.controlapp.pro.R.id.button))

        Demo.open(activity, HomeSelectorActivity::class.java)
        // signed in with the new account: the cloud's own record of it
        assertEquals("kim@example.invalid", Savant.context.cloudUser.email)
        assertEquals("Kim", Savant.context.cloudUser.firstName)
    }

    @Test
    fun createAccountWithTheCloudUnreachableSaysSignupFailed() {
        val activity = Demo.launch()
        Screens.tap(activity.findViewById<View>(R.id.btnCreateAcct))
        var create: InputCardView? = null
        assertTrue(Screens.waitFor { shownCard(activity.window.decorView, R.id.emailVerify)?.also { create = it } != null })
        listOf(R.id.email to "kim@example.invalid", R.id.emailVerify to "kim@example.invalid", R.id.password to "Secret-pass7").forEach { (id, typed) ->
            val field = Screens.shown(create!!.findViewById(id)) { v -> v is EditText } as EditText
            Screens.tap(field)
            field.setText(typed)
        }
        cloud.stop()
        Screens.tap(create!!.findViewById(com.selrono.controlapp.pro.R.id.button))

        // the email check fails: a dialog says so instead of nothing happening
        assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            ?.let { activity.getString(R.string.signupErrorTitle) in Screens.visibleTexts(it) } == true })
    }

    /** The shown input card whose field [fieldId] is visible. */
    private fun shownCard(view: View, fieldId: Int): InputCardView? {
        if (view is InputCardView && view.isShown && view.findViewById<View>(fieldId)?.isShown == true) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) shownCard(view.getChildAt(i), fieldId)?.let { return it }
        return null
    }
}
