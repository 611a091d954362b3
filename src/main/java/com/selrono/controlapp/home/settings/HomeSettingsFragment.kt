/*
 * Binds HomeSettingsViewModel state to the home settings screen: each selectSubscribe in onCreate
 * feeds one or two state properties into a view update, covering the home name, the user avatar
 * and name, the camera and card buttons, and the adapter's list. These updates find their views
 * through requireView, so they rely on arriving while a view exists. Row taps come back through
 * onSettingsItemClicked and open either an activity or a fragment screen hosted by
 * BaseFragmentActivity. Sign-out uses a tagged dialog whose listener getDialogListener supplies,
 * and a picked home image ends in an upload of HOME_IMAGE_KEY.
 */
package com.selrono.controlapp.home.settings

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.home.HomeImageHelper
import com.selrono.controlapp.home.HomePanelFragment
import com.selrono.controlapp.imagepicking.ImagePicker
import com.selrono.controlapp.notifications.IntentNavigation
import com.selrono.controlapp.notifications.NotificationsActivity
import com.selrono.controlapp.settings.ProvidersActivity
import com.selrono.controlapp.settings.RoomSettingsActivity
import com.selrono.controlapp.settings.SystemInformationActivity
import com.selrono.controlapp.settings.audiosettings.AudioSettingsFragment
import com.selrono.controlapp.settings.defaultrooms.streamers.DefaultRoomsStreamerSelectionFragment
import com.selrono.controlapp.settings.devicesettings.PanelSettingsFragment
import com.selrono.controlapp.settings.equalizer.presets.EQPresetsListFragment
import com.selrono.controlapp.settings.keypadsettings.KeyPadSettingsActivity
import com.selrono.controlapp.settings.modesettings.ModeSettingsFragment
import com.selrono.controlapp.settings.speakerconfigsettings.zones.SpeakerZonesFragment
import com.selrono.controlapp.settings.surroundsound.services.SurroundSettingsServicesFragment
import com.selrono.controlapp.settings.thirdpartydevices.list.VendorListFragment
import com.selrono.controlapp.settings.tutorials.TutorialActivity
import com.selrono.controlapp.settings.user.HomeUsersActivity
import com.selrono.controlapp.settings.user.pin.confirm.ConfirmCodeArgs
import com.selrono.controlapp.settings.user.pin.confirm.ConfirmCodeFragment
import com.selrono.core.data.user.SavantUser
import com.selrono.core.images.KeyProviderItem
import com.selrono.core.images.SavantImageManager
import com.selrono.effects.RoundedImageTransformation
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.squareup.picasso.Picasso
import com.evrino.mvi.MviArgs
import com.evrino.mvi.extensions.activityViewModel

import java.io.File

class HomeSettingsFragment : BaseFragment(), OnHomeSettingsListItemClicked, ImagePicker.PickerListener {

    /**
     * Source of the view state observed in onCreate; the sign-out dialog's positive button also
     * calls logout on it.
     */
    private val viewModel: HomeSettingsViewModel by activityViewModel()

    /**
     * Created once with the fragment and handed to each new RecyclerView in onViewCreated; the
     * fragment is passed for both constructor arguments, and as an OnHomeSettingsListItemClicked
     * it receives row taps in onSettingsItemClicked.
     */
    private val adapter = HomeSettingsAdapter(this, this)

    private val homeImageHelper = HomeImageHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each selectSubscribe hands the chosen state properties to its block; this one writes the
        // home name into the header text.
        viewModel.selectSubscribe(HomeSettingsViewState::homeName) { homeName ->
            requireView().findViewById<TextView>(R.id.homeNameTextView).text = homeName
        }

        // Only the admin flag is passed in; demo mode is read directly inside setupCameraButton.
        viewModel.selectSubscribe(HomeSettingsViewState::isUserAdmin, ::setupCameraButton)

        // Both flags go to setupCardButton: demo mode picks the label and action, and
        // interfaceLocked disables the button.
        viewModel.selectSubscribe(HomeSettingsViewState::isDemoMode, HomeSettingsViewState::interfaceLocked, ::setupCardButton)

        // New item lists are handed straight to the adapter through updateData.
        viewModel.selectSubscribe(HomeSettingsViewState::items, adapter::updateData)

        // Avatar and name are refreshed together when either value is delivered; a null user id
        // becomes an empty string, which then serves as the name fallback.
        viewModel.selectSubscribe(HomeSettingsViewState::currentUser, HomeSettingsViewState::userFirstName) { user, firstName ->
            setupUserImage(user)
            setupUserName(user.id.orEmpty(), firstName)
        }

        // Draws the home picture whenever the image observer reports a file for HOME_IMAGE_KEY;
        // the file may be null, and img_home_mid is passed to the load extension alongside it.
        SavantImageObserver.subscribe(
            owner = this,
            provider = HOME_IMAGE_KEY
        ) { path: File? ->
            Picasso.get()
                .load(path, R.drawable.img_home_mid)
                .into(requireView().findViewById<ImageView>(R.id.homeImageView))
        }
    }

    /**
     * Shows the sign-out confirmation, whose positive button is handled by the listener that
     * getDialogListener returns for LOGOUT_DIALOG_TAG; HomeSettingsSignOutClickListener calls this
     * when the interface is not locked.
     */
    fun pushSignOutDialog() {
        val args = SimpleMessageDialogArgs(
            title = getString(R.string.sign_out),
            message = getString(R.string.confirm_sign_out),
            positiveButtonText = getString(R.string.sign_out),
            negativeButtonText = getString(R.string.cancel),
        )
        // Only show the dialog if it is not already attached.
        if (childFragmentManager.findFragmentByTag(LOGOUT_DIALOG_TAG) == null) {
            // The dialog is created by reflection from its class name and cast back, then
            // configured below.
            val dialog = Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance() as SimpleMessageDialogFragment
            // The dialog arguments are stored as a Parcelable under the "mvi:arg" key.
            dialog.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
            // showNow commits at once, so on a second tap the tag check above already finds this
            // dialog and nothing is shown twice.
            dialog.showNow(childFragmentManager, LOGOUT_DIALOG_TAG)
        }
    }

    /**
     * Loads the avatar for user, keyed by user.id kept in the image view's tag. If the tag already
     * equals the id, nothing is reloaded, so repeated emissions for the same user start no new
     * load.
     */
    private fun setupUserImage(user: SavantUser) {
        if (requireView().findViewById<ImageView>(R.id.userImageView).tag != user.id) {
            // Default white rounded transformation; the initials branch below may swap in its own.
            val transformation = RoundedImageTransformation(Color.WHITE, resources.getDimensionPixelSize(R.dimen.row0025))

            // Local users get the bundled default icon and no image subscription.
            if (user.userType == SavantUser.UserType.LOCAL) {
                Picasso.get().load(R.drawable.ic_default_user_icon_96).fit().centerCrop().transform(transformation).into(requireView().findViewById<ImageView>(R.id.userImageView))
            } else {
                // The tag is set before subscribing so the guard in the callback accepts results
                // for this user. For example, with user a shown and user b arriving, the tag
                // becomes b, and any later callback from a's subscription sees b and returns.
                requireView().findViewById<ImageView>(R.id.userImageView).tag = user.id
                SavantImageObserver.subscribe(
                        owner = this,
                        provider = user
                ) { path: File? ->
                    // Only the user currently shown may draw into the view.
                    if (requireView().findViewById<ImageView>(R.id.userImageView).tag != user.id) return@subscribe
                    var responseTransformation: RoundedImageTransformation? = null

                    // Sources are tried in this order: the stored file, then profilePicUrl, then
                    // an initials avatar, then a transparent image.
                    val requestCreator = when {
                        path != null -> Picasso.get().load(path)

                        // Without a stored image, fall back to the profile picture URL if there is one.
                        user.profilePicUrl != null -> Picasso.get().load(user.profilePicUrl)

                        // If the initials aren't blank then show the avatar. Otherwise load a transparent image.
                        user.initials.isNotBlank() -> {
                            // The initials avatar uses a rounded transformation that also carries
                            // the initials text and the body text size, drawn over
                            // avatar_initials_background.
                            responseTransformation = RoundedImageTransformation(ContextCompat.getColor(requireContext(), R.color.white_100), resources.getDimensionPixelSize(R.dimen.row0025), user.initials, resources.getDimensionPixelSize(R.dimen.body))
                            Picasso.get().load(R.drawable.avatar_initials_background)
                        }

                        else -> Picasso.get().load(R.drawable.transparent)
                    }

                    // Uses the initials transformation when it was set, and otherwise the default
                    // one built above.
                    requestCreator.fit().centerCrop().transform(responseTransformation ?: transformation).into(requireView().findViewById<ImageView>(R.id.userImageView))
                }
            }
        }
        // Local users are tagged too, so switching away to another user still differs from the tag
        // and triggers a reload.
        requireView().findViewById<ImageView>(R.id.userImageView).tag = user.id
    }

    /**
     * Prefers the first name and falls back to the given string when it is empty; for example,
     * firstName "" with id "u1" shows "u1".
     */
    private fun setupUserName(fallbackName: String, firstName: String) {
        requireView().findViewById<TextView>(R.id.userNameTextView).text = if (firstName.isNotEmpty()) firstName else fallbackName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        requireView().findViewById<RecyclerView>(R.id.settingsRecyclerView).apply {
            isNestedScrollingEnabled = false
            adapter = this@HomeSettingsFragment.adapter
            // A new RecyclerView comes with each view, so the decoration is not stacked.
            // drawAfterLast = false drops the divider under the final row.
            addItemDecoration(
                SimpleDividerItemDecoration(requireContext(), R.color.color01shade06,
                    R.dimen.row00025, drawAfterLast = false)
            )
        }

        // Listen to events for Image Picking
        ImagePicker.getActivePicker(childFragmentManager)?.setPickerListener(this)

        homeImageHelper.setImageTarget(requireView().findViewById(R.id.backgroundImage))
    }

    /**
     * Maps a tapped row's type to its screen. Some types open a dedicated activity through an
     * Intent, and others build a fragment screen hosted by BaseFragmentActivity; types not listed
     * reach else and open nothing.
     */
    override fun onSettingsItemClicked(item: HomeSettingsSimpleListItem) {
        when (item.type) {
            HomeSettingsItemType.KEYPAD -> showKeypadSettings()
            HomeSettingsItemType.ROOM -> showRoomSettings()
            HomeSettingsItemType.USERS -> showUserSettings()
            HomeSettingsItemType.TUTORIALS -> showTutorials()
            HomeSettingsItemType.SYSTEM_INFO -> showSystemInfo()
            HomeSettingsItemType.DEVICE_SETTINGS -> showDeviceSettings()
            HomeSettingsItemType.MODE_SETTINGS -> showModeSettings()
            HomeSettingsItemType.NOTIFICATIONS -> showNotificationSettings()
            HomeSettingsItemType.SPEAKER -> showSpeakerSettings()
            HomeSettingsItemType.EQUALIZER -> showEqualizerSettings()
            HomeSettingsItemType.SURROUND -> showSurroundSettings()
            HomeSettingsItemType.DEFAULT_ROOMS -> showDefaultRoomsSettings()
            HomeSettingsItemType.AUDIO -> showAudioSettings()
            HomeSettingsItemType.PROVIDERS -> showProviderSettings()
            // The row's isLocked flag decides whether a code must be confirmed before panel
            // settings open.
            HomeSettingsItemType.PANEL_SETTINGS -> showTouchPanelSettings(item.isLocked)
            else -> {
                // Do nothing, these do not open screens
            }
        }
    }

    /**
     * Resolves a dialog's listener from its tag: only LOGOUT_DIALOG_TAG gets one, and any other
     * dialog gets null.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        return when (dialog.tag) {
            LOGOUT_DIALOG_TAG -> object : SimpleMessageDialogFragment.Listener {
                override fun dialogPositiveClicked(extras: MviArgs?) {
                    // Logout runs before the app leaves for the home picker, which is opened with
                    // a null second argument.
                    viewModel.logout()
                    IntentNavigation.navigateToHomePicker(requireActivity(), null)
                }
            }
            else -> null
        }
    }

    /**
     * Shows the home-image camera button for admins or in demo mode, and isInvisible hides it
     * while keeping its layout space. For example, isUserAdmin false with demo mode true gives
     * isVisible true, so the button shows and gets a click listener.
     */
    private fun setupCameraButton(isUserAdmin: Boolean) {
        val isVisible = isUserAdmin || Savant.control.isDemoMode
        requireView().findViewById<ImageButton>(R.id.cameraButton).isInvisible = isVisible.not()
        // Reads back the visibility just set. A hidden button keeps any earlier listener, but an
        // invisible view receives no taps.
        if (requireView().findViewById<ImageButton>(R.id.cameraButton).isVisible) {
            requireView().findViewById<ImageButton>(R.id.cameraButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The picker gets the image manager's path for HOME_IMAGE_KEY as its final
                    // path and the key as its tag, and the result comes back in onImagePicked.
                    val homeImagePath = Savant.images.getImagePath(HOME_IMAGE_KEY.imageKey, HOME_IMAGE_KEY.imageType)
                    ImagePicker.Builder()
                        .withTag(HOME_IMAGE_KEY.imageKey)
                        .withFinalPath(homeImagePath.path)
                        .compressSize(1024)
                        .create().apply {
                            // The listener is set on the new picker; if the view is recreated,
                            // onViewCreated reattaches the listener to a picker that is still
                            // active.
                            setPickerListener(this@HomeSettingsFragment)
                        }.show(childFragmentManager)
                }
            })
        }
    }

    private fun showKeypadSettings() {
        val intent = Intent(requireContext(), KeyPadSettingsActivity::class.java)
        startActivity(intent)
    }

    private fun showRoomSettings() {
        val intent = Intent(requireContext(), RoomSettingsActivity::class.java)
        startActivity(intent)
    }

    private fun showUserSettings() {
        val intent = Intent(requireContext(), HomeUsersActivity::class.java)
        startActivity(intent)
    }

    private fun showTutorials() {
        val intent = Intent(requireContext(), TutorialActivity::class.java)
        startActivity(intent)
    }

    private fun showSystemInfo() {
        val intent = Intent(requireContext(), SystemInformationActivity::class.java)
        startActivity(intent)
    }

    private fun showDeviceSettings() {
        // Fragment screens are built with screen and launched in BaseFragmentActivity from the
        // fragment's context.
        screen<VendorListFragment> {
            setActivity<BaseFragmentActivity>()
        }.startActivity(requireContext())
    }

    private fun showModeSettings() {
        screen<ModeSettingsFragment> {
            setActivity<BaseFragmentActivity>()
        }.startActivity(requireContext())
    }

    private fun showNotificationSettings() {
        val intent = Intent(requireContext(), NotificationsActivity::class.java)
        startActivity(intent)
    }

    private fun showSpeakerSettings() {
        screen<SpeakerZonesFragment> {
            setActivity<BaseFragmentActivity>()
        }.startActivity(requireContext())
    }

    private fun showEqualizerSettings() {
        screen<EQPresetsListFragment> {
            setActivity<BaseFragmentActivity>()
        }.startActivity(requireContext())
    }

    private fun showSurroundSettings() {
        screen<SurroundSettingsServicesFragment> {
            setActivity<BaseFragmentActivity>()
        }.startActivity(requireContext())
    }

    private fun showDefaultRoomsSettings() {
        screen<DefaultRoomsStreamerSelectionFragment> {
            setActivity<BaseFragmentActivity>()
        }.startActivity(requireContext())
    }

    private fun showAudioSettings() {
        screen<AudioSettingsFragment> {
            setActivity<BaseFragmentActivity>()
        }.startActivity(requireContext())
    }

    private fun showProviderSettings() {
        val intent = Intent(requireContext(), ProvidersActivity::class.java)
        startActivity(intent)
    }

    /**
     * Locked panels go through ConfirmCodeFragment first, with the panel settings screen carried
     * inside ConfirmCodeArgs; unlocked panels open panel settings directly.
     */
    private fun showTouchPanelSettings(isLocked: Boolean) {
        if (isLocked) {
            screen<ConfirmCodeFragment> {
                setActivity<BaseFragmentActivity>()
                setArguments(ConfirmCodeArgs(
                    screen = screen<PanelSettingsFragment> {
                        setActivity<BaseFragmentActivity>()
                    }
                ))
            }.startActivity(requireContext())
        } else {
            screen<PanelSettingsFragment> {
                setActivity<BaseFragmentActivity>()
            }.startActivity(requireContext())
        }
    }

    /**
     * Both arguments are ignored because the upload always names HOME_IMAGE_KEY, whose path the
     * camera button gave the picker as its final path.
     */
    override fun onImagePicked(imageKey: String, path: File) {
        Savant.images.uploadImageToHost(HOME_IMAGE_KEY, null, null)
    }

    /**
     * The card button is disabled while the interface is locked. Demo mode decides between leaving
     * the demo through the launch activity and switching homes through HomeSelectorActivity.
     */
    private fun setupCardButton(isDemoMode: Boolean, isLocked: Boolean) {
        requireView().findViewById<TextView>(R.id.cardButton).isEnabled = !isLocked
        if (isDemoMode) {
            requireView().findViewById<TextView>(R.id.cardButton).text = getString(R.string.leave_demo)
            requireView().findViewById<TextView>(R.id.cardButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    IntentNavigation.navigateToLaunchActivity(requireActivity())
                }
            })
        } else {
            requireView().findViewById<TextView>(R.id.cardButton).text = getString(R.string.switch_homes)
            requireView().findViewById<TextView>(R.id.cardButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity(Intent(requireContext(), HomeSelectorActivity::class.java))
                }
            })
        }
    }

    /**
     * Titles the toolbar Settings with a right icon. Tapping that icon asks the parent
     * HomePanelFragment to show its rooms panel, and nothing happens if the parent is any other
     * type; other buttons are ignored.
     */
    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).withCenterText(getString(R.string.settings), null, true)
        requireView().findViewById<SavantToolbar>(R.id.toolbar).withRightIcon(R.drawable.ic_action_bar_right_48, true)
        requireView().findViewById<SavantToolbar>(R.id.toolbar).setListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                when (type) {
                    SavantToolbar.ButtonType.RIGHT -> {
                        (parentFragment as? HomePanelFragment)?.setCurrentPanel(HomePanelFragment.Panel.ROOMS)
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        })
    }

    companion object {
        /**
         * The same tag is used to show the sign-out dialog and to match it in getDialogListener.
         */
        private const val LOGOUT_DIALOG_TAG = "logout_dialog"
        /**
         * Key for the home image, shared by the image observer, the camera picker's final path and
         * the upload.
         */
        private val HOME_IMAGE_KEY = KeyProviderItem("home", SavantImageManager.ImageType.HOME, true)
    }

}
