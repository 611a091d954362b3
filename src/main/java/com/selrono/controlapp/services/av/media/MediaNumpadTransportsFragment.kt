/*
 * Numpad and transport screen that reuses the grid controller base and only supplies its
 * fragment_numpad_transport layout.
 */
package com.selrono.controlapp.services.av.media

import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.control.AVControllerGridControllerFragment

class MediaNumpadTransportsFragment : AVControllerGridControllerFragment() {
  override fun getLayoutResource() = R.layout.fragment_numpad_transport
}
