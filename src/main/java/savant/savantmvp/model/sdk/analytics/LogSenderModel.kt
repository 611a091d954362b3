/*
 * Answers log requests from the home model. After onStart, each request writes build, host, device
 * and user details to the Android log and then asks the home model to upload logs. While
 * appInfo.shouldSendLogs is false, requests do nothing, and dispose ends the subscription.
 */
package savant.savantmvp.model.sdk.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log

import com.selrono.Savant

import io.reactivex.disposables.Disposable

import savant.savantmvp.model.AutoStartModel
import savant.savantmvp.model.sdk.HomeModel

class LogSenderModel(
        private val homeModel: HomeModel,
        val context: Context,
        private val appInfo: AppInfo
) : AutoStartModel {

    private var logsSenderDisposable: Disposable? = null

    /**
     * The disposable is kept so that dispose can cancel this subscription.
     */
    override fun onStart() {
        // Send logs whenever a log request arrives
        logsSenderDisposable = homeModel.observeLogRequests().subscribe { sendLogs(context) }
    }

    /**
     * Does nothing if onStart never ran, because the disposable is still null then.
     */
    override fun dispose() {
        logsSenderDisposable?.dispose()
    }

    @SuppressLint("HardwareIds")
    private fun sendLogs(context: Context) {
        if (appInfo.shouldSendLogs) {
            // Log app version
            Log.d("Git", "Git commit: " + appInfo.gitHash)
            Log.d("Git", "Git branch: " + appInfo.gitBranch)
            Log.d("App", "App version: " + appInfo.appVersion)

            // Log host version
            Log.d("Host", "Host version: " + getHostVersion())

            // Log unique device/user id
            Log.d("User", "Device Id: " + Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
            // With a cloud connection the cloud account id is logged, otherwise the local user id.
            // Either id may print as null.
            if (Savant.control.hasCloudConnection()) {
                Log.d("User", "Cloud User id: " + Savant.control.cloud.user?.id)
            } else {
                Log.d("User", "Local User id: " + Savant.control.currentUser?.id)
            }

            // Log host
            Log.d("System", "System Name: " + Savant.control.currentHome)

            homeModel.uploadLogs("V", null)
        }
    }

    private fun getHostVersion(): String {
        // Builds "buildVersion:buildNumber-cloudEnvironment", for example "10.2", 7 and "prod"
        // give "10.2:7-prod". If there is no current home or buildVersion is null, the fallback
        // message below is used.
        val version = Savant.control.currentHome?.let {
            if (it.buildVersion != null) {
                it.buildVersion.get() + ":" + it.buildNumber + "-" + it.cloudEnvironment
            } else null
        }

        return version ?: "No system info available."
    }
}
