/*
 * Runs an OAuth sign-in for the node named in the fragment arguments inside a WebView. The view
 * model publishes the authorization URL as state: a Success loads it once, and a Fail closes the
 * screen. When the view model later sends an Authorized message, the fragment goes back and
 * returns an OAuthSuccess holding that same node. Before any page loads, the WebView is set up
 * with JavaScript enabled and with its cache, history, saved form data and cookies cleared.
 */
package com.selrono.controlapp.dev.music.oauth

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.browse.MusicBrowseArgs
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.Fail
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.parcel.Parcelize

class MusicOAuthFragment : BaseFragment() {

    private val viewModel: MusicOAuthViewModel by viewModel()
    private val args: MusicBrowseArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        subscribeMessages(viewModel) { message ->
            when (message) {
                is MusicOAuthViewModel.Message.Authorized -> nav.goBackWithResult(OAuthSuccess(args.node))
            }
        }

        selectSubscribe(viewModel, MusicOAuthViewState::authUrl) {
            when (it) {
                is Success -> {
                    // The flag lives on the view model, not the fragment, so a repeated Success
                    // emission does not reload the page and restart the sign-in.
                    if (!viewModel.authUrlLoaded) {
                        requireView().findViewById<WebView>(R.id.webView).loadUrl(it())
                        viewModel.authUrlLoaded = true
                    }
                }
                is Fail -> {
                    // Any failure to get the URL closes the screen with no result.
                    nav.goBack()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_music_oauth, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupWebView()
        // The toolbar serves as the slider's drag handle.
        slider.setDragView(requireView().findViewById<SavantToolbar>(R.id.toolbar))
        background.disableHomeImage()
        background.imageView.setImageResource(R.color.black_100)
    }

    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle(args.node.title)
            withSurTitle(args.serviceArgs.groupAlias)
            withLeftIcon(R.drawable.ic_close_48,true)
            // Every toolbar button, whatever its type, closes the screen without returning a
            // result.
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                    nav.goBack()
                }
            })
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        requireView().findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // Clearing cache, history and saved form data keeps an earlier session's pages and
            // inputs out of this sign-in.
            clearCache(true)
            clearHistory()
            webViewClient = MusicWebViewClient()
            settings.setSaveFormData(false)
            settings.setSavePassword(false)

            // Removes cookies from webview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Passing null skips the completion callback, and flush writes the removal to
                // storage.
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            } else {
                // Older platforms remove cookies through CookieSyncManager, and sync() writes the
                // change to storage.
                val cookieSyncMngr = CookieSyncManager.createInstance(requireContext())
                cookieSyncMngr.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncMngr.stopSync()
                cookieSyncMngr.sync()
            }
        }
    }

    /**
     * Setting any WebViewClient keeps links and redirects loading inside this WebView instead of
     * opening an external browser.
     */
    private inner class MusicWebViewClient : WebViewClient()

    /**
     * Result returned when OAuth authorization succeeds for the given node.
     */
    @Parcelize
    class OAuthSuccess(val node: MusicNode) : Parcelable
}
