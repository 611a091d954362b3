/*
 * Shows the music library screen by inflating a recycler layout and setting its toolbar title.
 * Service arguments are read through the args() delegate.
 */
package com.selrono.controlapp.dev.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.args

class MusicLibraryFragment : BaseFragment() {
   private val arguments: MusicServiceArgs by args()


   /**
    * attachToRoot is false because the parent container adds the returned view itself.
    */
   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
      return inflater.inflate(R.layout.fragment_music_recycler, container, false)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // getView() returns the view created in onCreateView, so it is non-null here.
      getView()!!.findViewById<SavantToolbar>(R.id.toolbar).withTitle(R.string.music_library)

   }
}
