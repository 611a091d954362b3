/*
 * Shows the available OAuth vendors as a vertical list and opens the distribution screen for
 * whichever vendor is tapped. Vendor data comes from VendorListViewModel. onCreate subscribes to
 * the vendors field, sends each Success list to the adapter, and shows or hides the progress bar
 * depending on whether the load is complete. onViewCreated sets up the toolbar and list, then
 * reads the state again so a rebuilt view is filled at once.
 */
package com.selrono.controlapp.settings.thirdpartydevices.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.thirdpartydevices.distribution.ThirdPartyDeviceDistributionArgs
import com.selrono.controlapp.settings.thirdpartydevices.distribution.ThirdPartyDeviceDistributionFragment
import com.selrono.core.data.OAuthVendor
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.*

class VendorListFragment : BaseFragment(), OnVendorClickListener {
    private val viewModel: VendorListViewModel by viewModel()

    // Built once per fragment instance and reused when the view is recreated; the fragment fills
    // both constructor arguments.
    private val adapter = VendorListAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs whenever vendors changes. The list is updated only on Success, but the bar follows
        // complete, so a finished value that is not Success hides the bar and leaves the previous
        // rows in place.
        viewModel.selectSubscribe(VendorListViewState::vendors) { vendors ->
            if (vendors is Success) {
                adapter.updateData(vendors())
            }

            if (vendors.complete) {
                progressBar.hide()
            } else {
                progressBar.show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.withTitle(getString(R.string.devices))
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        toolbar.setListener(object: SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType?) {
                when (type) {
                    // Only the left arrow is handled; any other button type, or null, is ignored.
                    SavantToolbar.ButtonType.LEFT -> nav.goBack()
                    else -> {}
                }
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // drawAfterLast adds a divider below the final row as well.
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(requireContext(),
            R.color.color01shade06, R.dimen.row00025, drawAfterLast = true))

        // Reads the state once so a view created after the data already arrived is filled at once,
        // using updateDataImmediate rather than updateData.
        viewModel.withState { state ->
            if (state.vendors is Success) {
                adapter.updateDataImmediate(state.vendors())
            }
        }
    }

    override fun onVendorClicked(vendor: OAuthVendor) {
        // The tapped vendor is passed to the next screen inside its arguments.
        nav.pushScreen(screen<ThirdPartyDeviceDistributionFragment> { arguments = ThirdPartyDeviceDistributionArgs(vendor) })
    }
}

/**
 * The when has no else branch, so a new OAuthVendor value will not compile until it is given a
 * label here.
 */
@StringRes
fun OAuthVendor.getStringRes(): Int = when(this) {
    OAuthVendor.NEST -> R.string.vendor_nest
    OAuthVendor.RING -> R.string.vendor_ring
    OAuthVendor.HONEYWELL -> R.string.vendor_honeywell
    OAuthVendor.AUGUST -> R.string.vendor_august
}
