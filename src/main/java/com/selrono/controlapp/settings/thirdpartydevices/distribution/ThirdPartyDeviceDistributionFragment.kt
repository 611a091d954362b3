/*
 * Shows one vendor's devices in a list, with a toolbar button that starts the vendor's web
 * authorization or revokes it, depending on whether the vendor is authorized. The view model's
 * state drives the screen: the authorized flag picks the toolbar button and switches between the
 * list and an explanatory text, while the devices value feeds the adapter and the progress bar.
 * Tapping a row opens a bottom sheet whose choices push the more-info, link or unlink screens;
 * unlinking first asks for confirmation. The device list is requested again each time the view is
 * created.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.selrono.controlapp.R
import com.selrono.controlapp.dialogs.MessageDialogFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.thirdpartydevices.action.DeviceActionArgs
import com.selrono.controlapp.settings.thirdpartydevices.action.DeviceActionFragment
import com.selrono.controlapp.settings.thirdpartydevices.auth.DeviceAuthArgs
import com.selrono.controlapp.settings.thirdpartydevices.auth.DeviceAuthWebFragment
import com.selrono.controlapp.settings.thirdpartydevices.link.DeviceLinkListArgs
import com.selrono.controlapp.settings.thirdpartydevices.link.DeviceLinkListFragment
import com.selrono.controlapp.settings.thirdpartydevices.list.getStringRes
import com.selrono.controlapp.settings.thirdpartydevices.model.OAuthLinkableDevice
import com.selrono.controlapp.settings.thirdpartydevices.moreinfo.DeviceMoreInfoArgs
import com.selrono.controlapp.settings.thirdpartydevices.moreinfo.DeviceMoreInfoFragment
import com.selrono.elements.utillities.DimenUtils
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.BottomSheetSimple
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.LifecycleAwareLazy
import com.evrino.mvi.Success
import com.evrino.mvi.Uninitialized
import com.evrino.mvi.withState

import kotlinx.android.synthetic.main.fragment_recycler.*

class ThirdPartyDeviceDistributionFragment: BaseFragment(), OnDeviceClickListener {

    // Built on first access by the lookup, which is given no argument provider, so any initial
    // state comes from the fragment's own arguments.
    private val viewModel: ThirdPartyDeviceDistributionViewModel by LifecycleAwareLazy(
        this,
        ThirdPartyDeviceDistributionViewModelLookup(this, null, ThirdPartyDeviceDistributionViewModel::class)
    )

    // The fragment is passed for both parameters; as the OnDeviceClickListener it receives row
    // taps in onDeviceClicked.
    private val adapter = ThirdPartyDeviceDistributionAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a successful authorized value reaches the toolbar and the empty text, so loading
        // and failure leave the last button and visibility in place.
        viewModel.asyncSubscribe(ThirdPartyDeviceDistributionViewState::authorized, onSuccess = {
            updateToolbarButton(it)
            updateAuthorizationText(it)
        })

        // Only a Success replaces the adapter's data; every other state keeps the list already
        // shown.
        viewModel.selectSubscribe(ThirdPartyDeviceDistributionViewState::devices) { devices ->
            when (devices) {
                is Success -> adapter.updateData(devices.invoke())
            }
            // The spinner is shown only while a request is still running and the list is empty, so
            // a refresh over existing rows does not show it. Example: loading with 5 rows shown
            // leaves the spinner unshown. Completed results, success or failure, and the
            // uninitialized state hide it.
            if (!devices.complete && devices !is Uninitialized) {
                if (adapter.itemCount == 0) progressBar.show()
            } else {
                progressBar.hide()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout supplies the toolbar, recyclerView, progressBar and emptyTextView used
        // through the synthetic import.
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            SimpleDividerItemDecoration(
                requireContext(),
                R.color.color01shade06,
                R.dimen.row00025,
                drawAfterLast = true
            )
        )

        // Reads the current state once, so a list that has already loaded is put in the adapter
        // through the immediate update rather than the regular one.
        withState(viewModel) {
            when (it.devices) {
                is Success -> adapter.updateDataImmediate(it.devices.invoke())
            }
        }

        // Runs on every view creation, so the list is requested again whenever the view is
        // rebuilt.
        viewModel.refreshDevices()
    }

    private fun setupToolbar() {
        toolbar
            .withTitle(viewModel.vendor.getStringRes())
        toolbar
            .withSurTitle(R.string.devices)
        toolbar
            .withLeftIcon(R.drawable.ic_left_48, true)
    }

    // Example: authorized true gives the delete icon, and tapping it opens the revoke dialog;
    // false gives the add icon, which opens the web authorization screen. The listener is replaced
    // on each call so that the right button always runs the action matching its icon, and it has
    // to handle the left back button as well.
    private fun updateToolbarButton(authorized: Boolean) {
        val (icon, rightButtonAction) = if (authorized) {
            R.drawable.ic_delete_account to { deleteAccount() }
        } else {
            R.drawable.ic_add_account to { addAccount() }
        }

        toolbar.withRightIcon(icon, true)
        toolbar.setListener(object: SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {
                when(type) {
                    SavantToolbar.ButtonType.LEFT -> nav.goBack()
                    SavantToolbar.ButtonType.RIGHT -> rightButtonAction()
                    else -> {}
                }
            }
        })
    }

    // When unauthorized the list is hidden and the text names the vendor through its string
    // resource.
    private fun updateAuthorizationText(authorized: Boolean) {
        if (authorized) {
            emptyTextView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            emptyTextView.visibility = View.VISIBLE
            emptyTextView.text = resources.getString(
                R.string.no_third_party_device_linked,
                getString(
                    viewModel.vendor.getStringRes()
                ))
            recyclerView.visibility = View.GONE
        }
    }

    // The authorization screen opens in a BaseFragmentActivity and slides in from the bottom, then
    // slides back out when popped.
    private fun addAccount() {
        nav.pushScreen(screen<DeviceAuthWebFragment> {
            setArguments(DeviceAuthArgs(viewModel.vendor))
            setActivity(BaseFragmentActivity::class.java)
            setEnterAnimation(R.anim.slide_in_bottom_fast)
            setPopExitAnimation(R.anim.slide_out_bottom_fast)
        })
    }

    // If newInstance returns null no listener is attached. Confirming revokes the vendor's
    // authorization through the view model; cancelling does nothing.
    private fun deleteAccount() {
        DeleteThirdPartyProviderDialog.newInstance(requireActivity(),
            DeleteThirdPartyProviderDialog::class.java,
            resources.getString(R.string.revoke_access_title),
            resources.getString(R.string.revoke_access_message))?.setMessageDialogListener(object : MessageDialogFragment.MessageDialogFragmentClickListener {
            override fun positiveClick() {
                viewModel.deauthorizeVendor()
            }

            override fun negativeClick() {
                //No-op
            }
        })
    }

    // Sizes come from DimenUtils row and column units and dimension resources, so the sheet
    // follows the app's grid.
    override fun onDeviceClicked(item: OAuthLinkableDevice) {
        val bottomSheet = BottomSheetSimple<BottomSheetSimple.SimpleSheetItem>()
            .setItemHeight(DimenUtils.rows(ThirdPartyDeviceDistributionFragment@activity, 6f))
            .setItemImageSize(resources.getDimensionPixelSize(R.dimen.row01))
            .setItemTextSize(resources.getDimensionPixelSize(R.dimen.body))
            .setListDividerMargin(DimenUtils.columns(ThirdPartyDeviceDistributionFragment@activity, 4f))
            .setListFadeLength(DimenUtils.rows(ThirdPartyDeviceDistributionFragment@activity, 2f))
            .setListMarginTop(DimenUtils.rows(ThirdPartyDeviceDistributionFragment@activity, 28f))
            .setListMarginBottom(DimenUtils.rows(ThirdPartyDeviceDistributionFragment@activity, 3f))

        // The middle entry is Unlink when a vendor device is attached and Link otherwise. Cancel
        // has no branch below, so choosing it starts nothing here.
        bottomSheet.setSheetItems(listOf(R.string.more_info,
            if (item.vendorDevice != null) R.string.unlink else R.string.link,
            R.string.cancel).map { BottomSheetSimple.SimpleSheetItem(this.getString(it)) })


        bottomSheet.setListener(object :
            BottomSheetSimple.BottomSheetListener<BottomSheetSimple.SimpleSheetItem> {
            override fun onSheetItemSelected(it: BottomSheetSimple.SimpleSheetItem) {
                // A selection is identified by comparing its title with the same localized strings
                // used to build the items, so the titles and these lookups must stay the same
                // resources.
                when (it.title) {
                    resources.getString(R.string.more_info) -> {
                        showMoreInfo(item)
                    }
                    resources.getString(R.string.link) -> {
                        goToLinkScreen(item)
                    }
                    resources.getString(R.string.unlink) -> {
                        showUnlinkDialog(item)
                    }
                }
            }
        })
            .showDialog(requireFragmentManager())
    }

    // The link screen links the entity by its service's component ID. The label preselects the
    // vendor device with the same description.
    private fun goToLinkScreen(item: OAuthLinkableDevice) {
        nav.pushScreen(screen<DeviceLinkListFragment> {
            setArguments(
                    DeviceLinkListArgs(
                        vendor = viewModel.vendor,
                        componentId = item.entity.service.edmComponentID,
                        deviceName = item.entity.label
                    )
            )
        })
    }

    // The unlink action is told only the vendor and the entity service's component ID.
    private fun goToUnlinkScreen(item: OAuthLinkableDevice) {
        nav.pushScreen(screen<DeviceActionFragment> {
            setArguments(DeviceActionArgs.DeviceUnlinkActionArgs(viewModel.vendor,
                item.entity.service.edmComponentID))
        })
    }

    // The unlink screen is pushed only after the user confirms; cancelling does nothing.
    private fun showUnlinkDialog(item: OAuthLinkableDevice) {
        UnlinkThirdPartyEntityDialog.newInstance(requireActivity(),
            UnlinkThirdPartyEntityDialog::class.java,
            resources.getString(R.string.unlink_a_device),
            resources.getString(R.string.are_you_sure_unlink_device))?.setMessageDialogListener(object : MessageDialogFragment.MessageDialogFragmentClickListener {
            override fun positiveClick() {
                goToUnlinkScreen(item)
            }

            override fun negativeClick() {
                //No-op
            }
        })
    }

    // linked and the vendor description are passed separately, and the description is null when no
    // vendor device is attached.
    private fun showMoreInfo(item: OAuthLinkableDevice) {
        nav.pushScreen(screen<DeviceMoreInfoFragment> {
            setArguments(DeviceMoreInfoArgs(
                vendor = viewModel.vendor,
                componentName = item.entity.label,
                linked = item.linked,
                vendorDescription = item.vendorDevice?.description
            ))
        })
    }
}
