/*
 * Numpad grid for a CD service that only supplies the fragment_cd_numpad layout and inherits all
 * behaviour.
 */
package com.selrono.controlapp.services.av.cd

import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.control.AVControllerGridControllerFragment

class CDNumpadControllerFragment : AVControllerGridControllerFragment() {
    override fun getLayoutResource(): Int {
        return R.layout.fragment_cd_numpad
    }
}
