/*
 * Shows the speakers held by a view model in a vertical list, and opens a mode screen for
 * whichever speaker the user taps. In onCreate the fragment subscribes to speaker changes and
 * forwards them to the adapter. When the view is created, it sets up the toolbar and the
 * RecyclerView, then copies the current speaker list in at once. The adapter calls back into
 * speakerSelected, which pushes the next screen.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.speakers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.speakerconfigsettings.modes.SpeakerModeArgs
import com.selrono.controlapp.settings.speakerconfigsettings.modes.SpeakerModeFragment
import com.selrono.core.data.service.Service
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.viewModel
import com.evrino.mvi.withState

import kotlinx.android.synthetic.main.fragment_recycler.view.*

import kotlin.LazyThreadSafetyMode

class SpeakerSelectionFragment: BaseFragment(), OnSpeakerSelectedListener {

   private val viewModel by viewModel<SpeakerSelectionViewModel>()
   /**
    * The fragment is passed twice, once as the selection listener. NONE skips locking, so the
    * adapter must only be touched from the main thread.
    */
   private val adapter by lazy(LazyThreadSafetyMode.NONE) { SpeakerSelectionAdapter(this, this) }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      // This runs once per fragment instance, before any view exists. Later speaker changes reach
      // the adapter through updateData.
      viewModel.selectSubscribe(SpeakerSelectionViewState::speakers) { speakers ->
         adapter.updateData(speakers)
      }
   }

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      return inflater.inflate(R.layout.fragment_recycler, container, false)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      setupToolbar()

      // The !! relies on onCreateView having returned the inflated layout.
      this.view!!.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
      this.view!!.recyclerView.adapter = adapter
      this.view!!.recyclerView.addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = true))

      // This reads the current state once, so a recreated view shows the speakers right away
      // instead of waiting for the next change.
      withState(viewModel) { state ->
         adapter.updateDataImmediate(state.speakers)
      }
   }

   private fun setupToolbar() {
      view!!.toolbar.withTitle(viewModel.zone)
      view!!.toolbar.withLeftIcon(R.drawable.ic_left_48, true)
      // Only the left button is handled; other button types do nothing.
      view!!.toolbar.setListener { _, type ->
         when (type) {
            SavantToolbar.ButtonType.LEFT -> {
               nav.goBack()
            }
             else -> {}
         }
      }
   }

   /**
    * The adapter calls this, and the chosen service travels to the mode screen inside
    * SpeakerModeArgs.
    */
   override fun speakerSelected(service: Service) {
      nav.pushScreen(screen(SpeakerModeFragment::class.java) {
         arguments = SpeakerModeArgs(service)
      })
   }
}
