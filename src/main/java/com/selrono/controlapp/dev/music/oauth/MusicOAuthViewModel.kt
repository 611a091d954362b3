/*
 * Drives an OAuth sign-in screen for a music service. It reads the node's "oauth" arguments,
 * builds a login URL into the view state and watches a content state that reports whether
 * authorization is done. When that state becomes true, it sends Authorized to the view and writes
 * false back to the same state. If the type or device ID is missing, the URL becomes Fail and
 * nothing is observed.
 */
package com.selrono.controlapp.dev.music.oauth

import com.selrono.controlapp.dev.music.browse.MusicBrowseArgs
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.connection.SavantMessages
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel
import com.selrono.logger.logD
import com.selrono.logger.logE
import com.evrino.mvi.Fail
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class MusicOAuthViewModel(
    initialState: MusicOAuthViewState,
    arguments: MusicBrowseArgs,
    control: SavantControlFacade,
    contentStateModel: ContentStateModel
) :
    BaseViewModelArgs<MusicOAuthViewState, MusicBrowseArgs>(initialState, arguments) {

    class Factory(
        private val control: Provider<SavantControlFacade>,
        private val contentStateModel: Provider<ContentStateModel>
    ) : InjectableViewModelFactory<MusicOAuthViewModel, MusicOAuthViewState, MusicBrowseArgs> {
        override fun create(initialState: MusicOAuthViewState, arguments: MusicBrowseArgs?): MusicOAuthViewModel {
            // Arguments must be present: a null here throws a NullPointerException.
            return MusicOAuthViewModel(initialState, arguments!!, control.get(), contentStateModel.get())
        }
    }

    private val control: SavantControlFacade
    private val contentStateModel: ContentStateModel
    var authUrlLoaded: Boolean = false

    init {
        this.control = control
        this.contentStateModel = contentStateModel

        // A missing or non-map "oauth" entry yields null, which leads to the failure branch below.
        val argumentsMap = arguments.node.arguments["oauth"] as? Map<*, *>
        // Keep only the entries whose key and value are both strings
        val argumentMap = argumentsMap?.let { map ->
            HashMap<String, String>(map.size).also { filtered ->
                for ((key, value) in map) {
                    if (key is String && value is String) {
                        filtered[key] = value
                    }
                }
            }
        }
        val oAuthType = argumentMap?.get(OAUTH_TYPE_KEY)
        val oAuthID = argumentMap?.get(DEVICE_ID_KEY)

        when {
            oAuthType != null && oAuthID != null -> {
                setState { copy(authUrl = Success(buildUrl(oAuthType, oAuthID))) }
                // The state name is the service component, then ".oauth.", then the type;
                // resetAuthorization writes to this same name.
                val oAuthStatus="${arguments.serviceArgs.requestService.component}.oauth.$oAuthType"
                // The subscription is registered for disposal when the view model is cleared.
                disposeOnClear(this.contentStateModel.observeContentState(
                    oAuthStatus
                ).map {
                    it.boolValue
                }.subscribe { isAuth ->
                    logD(tag) { "Authorization status for '$oAuthStatus'=$isAuth" }
                    if (isAuth) {
                        sendMessage(Message.Authorized)
                        // Writing false back lets a later authorization show up as true again.
                        resetAuthorization(oAuthStatus)
                    }
                })
            }
            else -> {
                logE(tag) { "Unable to obtain url data=$argumentMap" }
                setState { copy(authUrl = Fail(IllegalArgumentException())) }
            }
        }
    }

    /**
     * For example, type "t", home "h", device "d" and user "u" give
     * "<base>/oauth2/t/login?homeId=h&deviceId=d&userId=u". With no current home, homeId is empty.
     * With no cloud user, the userId pair is left out.
     */
    private fun buildUrl(oAuthType:String, oAuthID : String) = with(StringBuilder()) {
        append(control.cloud.baseRestURLString)
        append("/oauth2/$oAuthType/login?homeId=")
        append(control.getCurrentHome()?.id ?: "")
        append("&deviceId=")
        append(oAuthID)
        control.cloudUser?.id?.let {
            append("&userId=")
            append(it)
        }
        toString()
    }

    // Resets the authorization state back to false
    private fun resetAuthorization(state: String) {
        val stateSet = SavantMessages.StateSet()
        stateSet.state = state
        stateSet.value = false
        control.sendMessage(stateSet)
    }

    /**
     * Authorized is sent once for each true status received.
     */
    sealed class Message {
        object Authorized : Message()
    }

    companion object {
        /**
         * These keys are looked up in the string-only map built in init.
         */
        private const val DEVICE_ID_KEY = "deviceID"
        private const val OAUTH_TYPE_KEY = "oauthType"
    }
}
