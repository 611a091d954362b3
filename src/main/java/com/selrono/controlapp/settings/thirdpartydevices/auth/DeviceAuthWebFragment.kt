/*
 * Shows a third-party device authorization page in a WebView and watches the pages it loads. In
 * onCreate the fragment follows the view model's authUrl state, showing a loader until that state
 * completes and loading the URL on success. onViewCreated enables JavaScript and clears cache,
 * history, form data and cookies, so no earlier session carries over. The inner client keeps links
 * inside the WebView and passes each loaded resource URL back to the fragment. The fragment checks
 * that URL for a code or error parameter, and an Authorized message from the view model closes the
 * screen.
 */
package com.selrono.controlapp.settings.thirdpartydevices.auth

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selrono.controlapp.R
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.framework.BaseFragment
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.viewModel

class DeviceAuthWebFragment : BaseFragment() {
    private val viewModel: DeviceAuthViewModel by viewModel()

    /**
     * Set after the first load, so a later Success emission of authUrl does not reload the page
     * and restart the flow.
     */
    private var authorizationUrlLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_web_auth, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.selectSubscribe(DeviceAuthViewState::authUrl) { authUrl ->
            if (authUrl is Success) {
                loadAuthorizationUrl(authUrl())
            }
            // The loader stays up while authUrl is not complete and is hidden once it is.
            if (authUrl.complete) {
                AppUtils.hideLoader(activity)
            } else {
                AppUtils.showLoader(activity)
            }
        }
        viewModel.subscribeMessages { message ->
            when (message) {
                // Authorized leaves the screen through back navigation, while Unauthorized leaves
                // the page as it is.
                DeviceAuthViewModel.Message.Authorized -> activity?.onBackPressed()
                DeviceAuthViewModel.Message.Unauthorized -> {/*do nothing*/}
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        background.disableHomeImage()

        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).clearCache(true)
        requireView().findViewById<WebView>(R.id.webView).clearHistory()

        requireView().findViewById<WebView>(R.id.webView).settings.saveFormData = false
        requireView().findViewById<WebView>(R.id.webView).settings.savePassword = false

        // removeAllCookies and flush exist from API 21, so older devices use CookieSyncManager to
        // write the cookie removal to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(view.context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A loader shown in onLoadResource after a code redirect would otherwise stay visible once
        // this view is gone.
        AppUtils.hideLoader(activity)
    }

    private fun loadAuthorizationUrl(authUrl: String) {
        if (!authorizationUrlLoaded) {
            // The client keeps this exact URL, so its host becomes the reference for spotting the
            // callback.
            requireView().findViewById<WebView>(R.id.webView).webViewClient = DeviceAuthWebViewClient(authUrl)
            requireView().findViewById<WebView>(R.id.webView).loadUrl(authUrl)
            authorizationUrlLoaded = true
        }
    }

    private fun onLoadResource(loadedUri: Uri, authUri: Uri) {
        // Only loads on the authorization host are checked, so a load there whose query holds
        // code=abc gives authCode "abc".
        if (loadedUri.host == authUri.host) {

            val authCode = loadedUri.getQueryParameter("code")
            val authError = loadedUri.getQueryParameter("error")

            // The code is tested first, so a URL that carries both code and error counts as a code
            // redirect.
            if (authCode != null) {
                // User was redirected with oauth code
                AppUtils.showLoader(activity)

            } else if (authError != null) {
                // The provider declined the authorization and redirected with an error code
            }
        }
    }

    private inner class DeviceAuthWebViewClient(authUrl: String) : WebViewClient() {
        private val authUri = Uri.parse(authUrl)

        /**
         * Loads urls in the webview rather than in the Android browser.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: String): Boolean {
            view.loadUrl(request)
            return true
        }

        /**
         * On every resource load, this method is called and we intercept
         * and watch for the OAuth redirect/callback url.
         */
        override fun onLoadResource(view: WebView?, url: String?) {
            // A null URL is skipped.
            url?.let {
                val loadedUri = Uri.parse(url)
                // The qualified call reaches the fragment's method rather than this override of
                // the same name, which would call itself.
                this@DeviceAuthWebFragment.onLoadResource(loadedUri, authUri)
            }
        }
    }
}
