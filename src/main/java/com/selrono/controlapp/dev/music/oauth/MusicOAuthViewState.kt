/*
 * Screen state: the login URL, which stays Uninitialized until the view model resolves it.
 */
package com.selrono.controlapp.dev.music.oauth

import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class MusicOAuthViewState(
    val authUrl: Async<String> = Uninitialized
) : MviState
