/*
 * Runs an OAuth login in a web view, in one of two modes chosen by whether the launching intent
 * carries a "url" extra. With no "url" extra, a login URL is built from cloud, home and device
 * data. A state name is derived from the component and oauthType extras, and the activity waits on
 * the event bus for that state to turn true, then resets it and finishes with RESULT_OK. With a
 * "url" extra, that URL is loaded, and the activity finishes a fixed delay after a return resource
 * carrying a code is seen. Cookies, cache and history are cleared before loading.
 */
package com.selrono.controlapp.services.av.media

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selrono.Savant
import com.selrono.control.events.states.content.ContentStateEvent
import com.selrono.controlapp.R
import com.selrono.core.connection.SavantMessages
import com.selrono.elements.activities.SavantActivity
import com.squareup.otto.Subscribe
import kotlin.LazyThreadSafetyMode

class OAuthWebActivity : SavantActivity() {

    /**
     * A missing "url" extra selects SAVANTMUSIC; any non-null value, even an empty one, selects
     * AUTONOMICS.
     */
    private val serviceType by lazy(LazyThreadSafetyMode.NONE) {
        if (intent.getStringExtra("url") == null) OAuthServiceType.SAVANTMUSIC else OAuthServiceType.AUTONOMICS
    }
    private val handler = Handler()
    private val finishRunnable = Runnable {
        finish()
    }

    /**
     * Set only in SAVANTMUSIC mode when both extras are non-empty, e.g. component "a" and
     * oauthType "b" give "a.oauth.b"; readers guard with isInitialized.
     */
    private lateinit var oAuthState: String

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oauth_web)

        if (serviceType == OAuthServiceType.SAVANTMUSIC) {
            val component = intent.getStringExtra("component")
            val oauthType = intent.getStringExtra("oauthType")

            if (!component.isNullOrEmpty() && !oauthType.isNullOrEmpty()) {
                oAuthState = "$component.oauth.$oauthType"

                // Registration happens only after oAuthState is set, so onContentStateEvent never
                // reads it uninitialized.
                Savant.bus.register(this)
            }
        }

        findViewById<WebView>(R.id.webView).apply {
            webViewClient = SavantWebViewClient()
            settings.javaScriptEnabled = true
            clearCache(true)
            clearHistory()

            findViewById<WebView>(R.id.webView).settings.apply {
                saveFormData = false
                savePassword = false
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(this)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }

        findViewById<WebView>(R.id.webView).loadUrl(getUrl())
    }

    override fun onDestroy() {
        super.onDestroy()

        when (serviceType) {
            OAuthServiceType.AUTONOMICS -> handler.removeCallbacks(finishRunnable)
            // Unregisters under the same condition as the registration in onCreate.
            OAuthServiceType.SAVANTMUSIC -> if (::oAuthState.isInitialized) Savant.bus.unregister(this)
        }
    }

    /**
     * Empty in AUTONOMICS mode, or when the component or oauthType extra was missing or empty.
     */
    override fun getStates(): Set<String> = hashSetOf<String>().apply {
        if (serviceType == OAuthServiceType.SAVANTMUSIC && ::oAuthState.isInitialized) {
            add(oAuthState)
        }
    }

    @Subscribe
    fun onContentStateEvent(event: ContentStateEvent) {
        // Only a true value for exactly this state closes the screen; other states and false
        // values are ignored.
        if (TextUtils.equals(oAuthState, event.state) && event.boolValue) {
            // Reset the OAuth state before closing
            Savant.control.sendMessage(SavantMessages.StateSet().apply {
                state = oAuthState
                value = false
            })

            setResult(RESULT_OK)
            finish()
        }
    }

    inner class SavantWebViewClient : WebViewClient() {
        /**
         * Every navigation is loaded in this same view, and returning true tells the WebView the
         * app handled it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: String): Boolean {
            view?.loadUrl(request)
            return true
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            if (serviceType == OAuthServiceType.AUTONOMICS && url != null) {
                val uri = Uri.parse(url)

                // Each matching resource with a code posts another delayed finish; onDestroy
                // removes all pending ones.
                if (uri.host == "dealerzone.autonomic-controls.com" && uri.path == "/MmsOAuth/SpotifyReturn") {
                    uri.getQueryParameter("code")?.also {
                        handler.postDelayed(finishRunnable, FINISH_DELAY )
                    }
                }
            }
        }
    }

    private fun getUrl() : String = when(serviceType) {
        // Cannot be null in this mode because the mode is chosen by the extra's presence; the
        // empty fallback only satisfies the type.
        OAuthServiceType.AUTONOMICS -> intent.getStringExtra("url") ?: ""
        OAuthServiceType.SAVANTMUSIC -> {
            // Yields base + "/oauth2/<oauthType>/login?homeId=H&deviceId=D", with "&userId=U"
            // appended only when a cloud user with an id exists.
            val url = StringBuilder(Savant.control.cloud.baseRestURLString)

            url.append("/oauth2/${intent.getStringExtra("oauthType")}/login?")
            url.append("homeId=${Savant.control.currentHome.id}")
            url.append("&deviceId=${intent.getStringExtra("deviceID")}")
            Savant.control.credentialStorage.cloudUser?.id?.also {
                url.append("&userId=$it")
            }

            url.toString()
        }
    }

    enum class OAuthServiceType {
        SAVANTMUSIC,
        AUTONOMICS
    }

    companion object {
        /**
         * Milliseconds between seeing the return code and closing.
         */
        private const val FINISH_DELAY = 3000L
    }
}
