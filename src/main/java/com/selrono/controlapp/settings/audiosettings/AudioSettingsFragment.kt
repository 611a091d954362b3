/*
 * Builds the audio settings menu, which shows one row for each audio sub-setting and opens that
 * sub-setting's screen when the row is tapped. In onCreate, each row's visibility is bound to one
 * boolean of AudioSettingsViewState from AudioSettingsViewModel. onCreateView inflates the layout.
 * onViewCreated then wires the toolbar and row clicks, each of which calls nav.pushScreen with a
 * different fragment class.
 */
package com.selrono.controlapp.settings.audiosettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.defaultrooms.streamers.DefaultRoomsStreamerSelectionFragment
import com.selrono.controlapp.settings.equalizer.presets.EQPresetsListFragment
import com.selrono.controlapp.settings.speakerconfigsettings.zones.SpeakerZonesFragment
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyConnectEndpointsFragment
import com.selrono.controlapp.settings.surroundsound.services.SurroundSettingsServicesFragment
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.synthetic.main.fragment_audio_settings.*

class AudioSettingsFragment : BaseFragment() {

    private val viewModel: AudioSettingsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each selectSubscribe watches a single boolean of the view state. False maps to GONE
        // rather than INVISIBLE, so a hidden row takes no space and the rows below move up.
        selectSubscribe(viewModel, AudioSettingsViewState::showEqualizerSettings) { shouldShow ->
            equalizerSettings.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }

        selectSubscribe(viewModel, AudioSettingsViewState::showSpeakerSetup) { shouldShow ->
            speakerConfigurationSettings.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }

        selectSubscribe(viewModel, AudioSettingsViewState::showSurroundSound) { shouldShow ->
            surroundSettings.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }

        selectSubscribe(viewModel, AudioSettingsViewState::showDefaultRooms) { shouldShow ->
            defaultRooms.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }

        selectSubscribe(viewModel, AudioSettingsViewState::showSpotifyRooms) { shouldShow ->
            spotifyRooms.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself, so inflate must not attach it too.
        return inflater.inflate(R.layout.fragment_audio_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // Each of the five rows builds a screen from one fragment class and pushes it. The rows
        // differ only in the view clicked and the fragment class.
        equalizerSettings.setOnClickListener {
            nav.pushScreen(screen(EQPresetsListFragment::class.java))
        }

        speakerConfigurationSettings.setOnClickListener {
            nav.pushScreen(screen(SpeakerZonesFragment::class.java))
        }

        surroundSettings.setOnClickListener {
            nav.pushScreen(screen(SurroundSettingsServicesFragment::class.java))
        }

        defaultRooms.setOnClickListener {
            nav.pushScreen(screen(DefaultRoomsStreamerSelectionFragment::class.java))
        }

        spotifyRooms.setOnClickListener {
            nav.pushScreen(screen(SpotifyConnectEndpointsFragment::class.java))
        }
    }

    // Only the LEFT button type is handled, and it calls nav.goBack(). Any other button type
    // passed to the listener does nothing.
    private fun setupToolbar() {
        with (toolbar) {
            withTitle(R.string.audio_settings)
            withLeftIcon(R.drawable.ic_left_48, true)
            setListener { _, type ->
                if (type == SavantToolbar.ButtonType.LEFT) {
                    nav.goBack()
                }
            }
        }
    }
}
