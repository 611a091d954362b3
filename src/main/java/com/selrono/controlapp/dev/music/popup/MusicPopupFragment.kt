/*
 * Shows a node's children as a vertical list inside a dialog. The node comes in through
 * MusicPopupArgs, and the fragment acts as its own adapter's click listener, so a tap on a row
 * closes the dialog and then passes the tapped node on to the dialog's listener.
 */
package com.selrono.controlapp.dev.music.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.evrino.mvi.extensions.args
import kotlinx.android.synthetic.main.fragment_music_recycler_popup.view.recyclerView

class MusicPopupFragment : BaseDialogFragment<OnMusicNodeClickListener>(), OnMusicNodeClickListener {
    private val popupArgs: MusicPopupArgs by args()

    /**
     * Built on first use without synchronization; `this` serves both as the owning fragment and as
     * the click listener.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        MusicPopupAdapter(this, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_music_recycler_popup, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.view!!.recyclerView.adapter = adapter
        this.view!!.recyclerView.setHasFixedSize(true)
        // The popup lists only the node's children, not the node itself.
        adapter.updateData(popupArgs.node.children)
    }

    override fun onNodeClicked(node: MusicNode) {
        // Dismisses before notifying; the listener is nullable, so with no listener a click only
        // closes the popup.
        dismiss()
        listener?.onNodeClicked(node)
    }
}
