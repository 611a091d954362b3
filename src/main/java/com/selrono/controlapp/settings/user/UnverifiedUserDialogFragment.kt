/*
 * Builds a simple message dialog from UnverifiedUserDialogArgs. The title says locked or
 * unverified, the message is the user's email, and the sub-message gives the days left before the
 * account locks. The resend button shows only when the signed-in user is that same user or is an
 * admin. Tapping resend posts a request through UserRequest, and either button then dismisses the
 * dialog.
 */
package com.selrono.controlapp.settings.user

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.utilities.UserUtils
import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.cloud.resource.user.UserRequest
import com.evrino.mvi.extensions.args
import org.json.JSONObject

/**
 * Tells that a user's email address is not verified, and how many days are left before the
 * account locks (or that it is locked). The user themself or an admin can have the verification
 * email sent again.
 */
class UnverifiedUserDialogFragment : BaseDialogFragment<Any>(), View.OnClickListener {

    private val dialogArgs: UnverifiedUserDialogArgs by args()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_simple_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = dialogArgs.user
        // Computed once, it picks the title and hides the day count, so a locked user sees no days
        // left.
        val locked = UserUtils.isLocked(user)

        view.findViewById<TextView>(R.id.titleTextView).setText(if (locked) R.string.locked else R.string.unverified)
        view.findViewById<TextView>(R.id.messageTextView).text = user.email
        view.findViewById<TextView>(R.id.subMessageTextView).apply {
            isVisible = !locked
            // The text is set even while hidden; a daysUntilLocked of 5 gives "5 " followed by the
            // localized days string.
            text = "${UserUtils.daysUntilLocked(user)} ${getString(R.string.days)}"
        }

        // Null permissions count as not admin, because only an explicit true passes the == true
        // check.
        val canResend = user.id == dialogArgs.appUser.id || dialogArgs.appUser.permissions?.admin == true
        view.findViewById<TextView>(R.id.positiveButton).apply {
            setText(R.string.resend)
            isVisible = canResend
            setOnClickListener(this@UnverifiedUserDialogFragment)
        }
        view.findViewById<TextView>(R.id.negativeButton).apply {
            setText(R.string.cancel)
            // Adds the underline to the cancel label and keeps any paint flags it already had.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener(this@UnverifiedUserDialogFragment)
        }
    }

    /**
     * Both buttons dismiss; only the positive button sends the request first.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.positiveButton) {
            resendVerifyEmail(dialogArgs.user.email)
        }
        dismiss()
    }

    private fun resendVerifyEmail(email: String) {
        // The confirmation is shown in the activity, which outlives this dialog.
        val context = requireActivity()
        UserRequest().postResendVerifyEmail(email, object : ResourceRequest.RequestCallback {
            override fun onSuccess(payload: JSONObject?) {
                // The cloud may answer after the activity has begun finishing; no alert is built
                // on it then.
                if (context.isFinishing) return
                AlertDialog.Builder(context)
                    .setTitle(R.string.email_sent)
                    .setMessage(context.getString(R.string.email_sent_message, email))
                    .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .show()
            }

            override fun onFailure(errorCode: Int, errorString: String?) {
                // A failure is only logged, and the user sees no message.
                Log.e(TAG, "Resend verification email failed. ResponseCode:$errorCode, response:$errorString")
            }
        })
    }

    companion object {
        private val TAG = UnverifiedUserDialogFragment::class.java.simpleName
    }
}
