/*
 * Plays a list of entry video clips in an ExoPlayer-backed view and lets the user change media
 * volume, delete, protect or share the clip on screen. onViewCreated builds an
 * EntryVideoPlayerController from the activity presenter's clips, starting at the clip passed in
 * the arguments, and this fragment listens to its player. onStart and onStop start and stop that
 * player and attach or detach the media session. The clip on screen is found by mapping the
 * player's window index into allVideoClips in reverse, and each window change refreshes the title,
 * date, expiry warning and toolbar icon and may page in more clips. Sharing runs through a confirm
 * dialog, a storage permission check and a DownloadManager download, then a broadcast receiver
 * opens the share chooser when that download completes.
 */
package com.selrono.controlapp.services.entry

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.media.session.MediaSessionCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.common.ToolbarFragment
import com.selrono.controlapp.dialogs.MessageDialogFragment
import com.selrono.controlapp.dialogs.VideoClipDeleteDialogFragment
import com.selrono.controlapp.interfaces.OnBackPressedListener
import com.selrono.controlapp.view.listitems.nowplaying.DiscreteControlListItemView
import com.selrono.core.data.entry.VideoClip
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.views.exoplayer.PlayerView
import com.selrono.uielements.views.exoplayer.SavantPlayerControlView
import com.selrono.utils.DateTimeUtils

import java.io.File

import kotlin.LazyThreadSafetyMode

import nucleus5.factory.RequiresPresenter

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Acts as listener for the volume control, the player, back presses and the protect-confirmation
 * dialog. Its presenter exposes entryActivityPresenter, which holds the shared clip list used for
 * loading, paging and deleting.
 */
@RequiresPresenter(EntryVideoPlayerPresenter::class)
class EntryVideoPlayerFragment : ToolbarFragment<EntryVideoPlayerPresenter>(),
        DiscreteControlListItemView.EventListener, Player.EventListener, OnBackPressedListener,
        MessageDialogFragment.MessageDialogFragmentClickListener {

    /**
     * Created on first use in startPlayer and released only in onDestroy, so it outlives
     * individual views. LazyThreadSafetyMode.NONE means these delegates do no locking and expect
     * access from the main thread only.
     */
    private val mediaSession: MediaSessionCompat by lazy(LazyThreadSafetyMode.NONE) { createMediaSession() }
    private val mediaSessionConnector: MediaSessionConnector by lazy(LazyThreadSafetyMode.NONE) { createMediaSessionConnector() }
    private val playerState: PlayerState by lazy(LazyThreadSafetyMode.NONE) { PlayerState() }
    /**
     * The system-service lazies read activity on first use, so they must not be touched for the
     * first time while the fragment is detached.
     */
    private val audioManager: AudioManager by lazy(LazyThreadSafetyMode.NONE) { activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val downloadManager: DownloadManager by lazy(LazyThreadSafetyMode.NONE) { activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }
    /**
     * Uses the default synchronized lazy and resolves the activity-level presenter once.
     */
    internal val activityPresenter: EntryPresenter by lazy { presenter.entryActivityPresenter }
    /**
     * Built in onViewCreated from the inflated view and the presenter's clips (see
     * createPlayer).
     */
    private lateinit var entryVideoPlayerController: EntryVideoPlayerController

    /**
     * Level saved when muting from the icon and restored by the next unmute; updateVolume also
     * refreshes it from the stream.
     */
    private var mediaVolume: Int = 0
    /**
     * Index of the argument clip in the presenter's list, or -1 when it is absent.
     */
    private var startingClipIndex: Int = 0
    /**
     * Player window currently shown. It stays C.INDEX_UNSET until the first
     * onPositionDiscontinuity stores a real index, and every current-clip lookup derives from it.
     */
    internal var playerCurrentWindowIndex = C.INDEX_UNSET
    /**
     * Local copy of the presenter's clips, ordered opposite to the player windows: window w is
     * element size - w - 1. With 5 clips, window 0 is element 4 and window 4 is element 0.
     */
    internal var allVideoClips: MutableList<VideoClip>? = null
    /**
     * Registered in onViewCreated and unregistered in onDestroyView. It reacts only when the
     * completed download's id equals queueId, so other downloads are ignored.
     */
    private var downloadStatusReceiver: BroadcastReceiver? = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.d(TAG, "Download Video :: onReceive")
            val action = intent?.action
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                // A missing extra is read as -1.
                val downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (downloadId == queueId) {
                    // Closes the share dialog first, then opens the chooser with a shareable URI
                    // built from the file DownloadManager wrote.
                    dismissShareDialog()
                    startIntentForVideoShare(getLocalUriForDownloadId(context, downloadId))
                }
            }
        }
    }

    /**
     * Id returned by the last DownloadManager.enqueue; 0 until a download is started here.
     */
    private var queueId: Long = 0
    /**
     * Read from the IS_EDITABLE argument; gates delete, share, the expiry warning and the lock
     * icons.
     */
    private var isEditable: Boolean = false
    /**
     * Kept so the download receiver and downloadVideoClip can dismiss the dialog; set back to null
     * after dismissal.
     */
    private var shareMessageDialogFragment: ShareVideoMessageFragment? = null
    private lateinit var expiryWarning: SavantFontTextView
    private lateinit var expiryWarningContainer: View

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_entry_video_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLeftIcon(R.drawable.ic_left_48, true)
        showCenterText(presenter.alias, getString(R.string.video_playback), false)
        // A missing bundle or key reads as false, so the player is read-only by default.
        isEditable = arguments?.getBoolean(IS_EDITABLE, false) == true
        presenter.isEditable = isEditable
        // Hardware volume keys then adjust the music stream, which is the same stream the
        // on-screen volume control drives.
        activity?.volumeControlStream = AudioManager.STREAM_MUSIC
        allVideoClips = getAllVideoClips()
        // Each new view gets its own player.
        entryVideoPlayerController = createPlayer()
        // Added before the control view is attached so that state and window changes reach this
        // fragment. onDestroyView removes it again before releasing the controller.
        entryVideoPlayerController.videoPlayer.addListener(this)
        setPlayerControlView()
        updateVolume()

        if (isEditable) {
            //show edit video options icons like delete, share icon
            view.findViewById<ImageButton>(R.id.deleteVideo).setOnClickListener {
                showDeleteConfirmation()
            }

            view.findViewById<ImageButton>(R.id.shareVideo).setOnClickListener {
                showShareVideoDialog()
            }
        } else {
            // INVISIBLE rather than GONE keeps the buttons' space in the layout.
            view.findViewById<ImageButton>(R.id.deleteVideo).visibility = View.INVISIBLE
            view.findViewById<ImageButton>(R.id.shareVideo).visibility = View.INVISIBLE
        }

        view.findViewById<DiscreteControlListItemView>(R.id.volumeControl).isFocusableInTouchMode = true
        view.findViewById<DiscreteControlListItemView>(R.id.volumeControl).requestFocus()
        // Routes seek bar and icon events from the volume control to onProgressChanged and
        // onDiscreteLeftIconPressed below.
        view.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setEventListener(this)
        activity?.registerReceiver(downloadStatusReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        setSlideDownEnabled(false)
        expiryWarning = view.findViewById(R.id.expiry_warning) as SavantFontTextView
        expiryWarning.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AppCompatResources.getDrawable(view.context, R.drawable.ic_warning_24dp),null,null,null)
        // Tapping the warning opens the protect confirmation, whose answer returns through
        // positiveClick.
        expiryWarning.setOnClickListener { showProtectConfirmation() }
        expiryWarningContainer = view.findViewById(R.id.expiry_warning_container)
    }

    /**
     * Writes an updated clip both to the activity presenter and to the local list at the slot
     * mapped from the current window, so later lookups see the new state without reloading. Needs
     * playerCurrentWindowIndex to already hold a real window.
     */
    fun updateCurrentClip(clip: VideoClip) {
        activityPresenter.updateClip(clip)
        allVideoClips?.set(allVideoClips!!.size - playerCurrentWindowIndex - 1, clip)
    }

    /**
     * Does nothing when there is no current clip, leaving the previous visibility. Otherwise it
     * shows the warning only for unprotected clips in editable mode.
     */
    private fun updateExpiryWarning() {
        getCurrentVideoClip()?.let {
            if (!it.protected && isEditable) {
                expiryWarningContainer.visibility = View.VISIBLE
                expiryWarning.text = getSpannableWarningText(expiryWarning.context, it)
            } else {
                expiryWarningContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Bolds the formatted expiry date where it appears in the message. It underlines from two
     * characters after the first '.' to the end, skipping the period and the character after it;
     * if '.' is at index 30, the underline starts at 32. The date is printed in UTC, so it can
     * differ by a day from the local calendar date.
     */
    private fun getSpannableWarningText(context: Context, videoClip: VideoClip): Spannable {
        val formatter = DateTimeFormat.forPattern("MMM dd, yyyy").withZoneUTC()
        // An empty expireTime gives a null date, and then no bold span is added.
        val expiry = if (TextUtils.isEmpty(videoClip.expireTime)) null else formatter.print(DateTime(videoClip.expireTime))
        val spannable = SpannableString(context.getString(R.string.entry_video_clip_expiry_warning, expiry))
        if (expiry != null)
            spannable.setSpan(StyleSpan(Typeface.BOLD), spannable.indexOf(expiry),
                    spannable.indexOf(expiry) + expiry.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        spannable.setSpan(UnderlineSpan(), spannable.indexOf('.') + 2, spannable.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return spannable
    }

    override fun onStart() {
        super.onStart()
        // The player runs only between onStart and onStop, so it pauses whenever the fragment is
        // not visible while the view and controller survive.
        startPlayer()
    }

    override fun onStop() {
        super.onStop()
        stopPlayer()
    }

    override fun onDestroyView() {
        // Undoes onViewCreated: receiver, volume listener and player listener first, then the
        // controller is released and the control view detached, all before super clears the view.
        activity?.unregisterReceiver(downloadStatusReceiver)
        view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setEventListener(null)
        entryVideoPlayerController.videoPlayer.removeListener(this)
        entryVideoPlayerController.release()
        view!!.findViewById<SavantPlayerControlView>(R.id.playerControlView).setPlayer(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Released here rather than in onDestroyView because the lazy session belongs to the
        // fragment instance; onStop has already deactivated it.
        mediaSession.release()
        // Cleared once the fragment is gone; this property is never registered again afterwards.
        downloadStatusReceiver = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because requestStoragePermission asks for a single
        // permission. A grant resumes the download confirmed in the share dialog; a denial shows a
        // toast.
        if (requestCode == STORAGE_PERMISSION_ID) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadVideoClip()
            } else {
                context?.let {
                    Toast.makeText(it, getString(R.string.request_storage_permission), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Reports RESULT_OK to the target fragment with an intent whose component is this class, then
     * returns false so the back press is not consumed here.
     */
    override fun onBackPressed(): Boolean {
        val intent = Intent(context, EntryVideoPlayerFragment::class.java)
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        return false
    }

    private fun createMediaSessionConnector() = MediaSessionConnector(mediaSession)

    private fun createMediaSession(): MediaSessionCompat {
        // Falls back to an empty tag when no activity is attached.
        return MediaSessionCompat(requireContext(), activity?.packageName ?: "")
    }

    /**
     * Reads view!!, so the controller must be created after the view exists.
     * onViewCreated does this before onStart.
     */
    private fun createPlayer(): EntryVideoPlayerController {
        // The controller gets its own copy of the presenter's clips, separate from allVideoClips,
        // plus the starting index taken from the arguments.
        return EntryVideoPlayerController(
                context,
                playerState,
                view!!.findViewById<PlayerView>(R.id.exoplayerView),
                activityPresenter.copyOfAllVideoClips(),
                getSelectedClipIndex()
        )
    }

    private fun setPlayerControlView() {
        view!!.findViewById<SavantPlayerControlView>(R.id.playerControlView).setPlayer(entryVideoPlayerController.videoPlayer)
        view!!.findViewById<SavantPlayerControlView>(R.id.playerControlView).visibility = View.VISIBLE
        // A timeout of 0 keeps the controls on screen instead of hiding them after a delay.
        view!!.findViewById<SavantPlayerControlView>(R.id.playerControlView).showTimeoutMs = 0
    }

    /**
     * Binds the media session connector to the player only while it runs, so session controls
     * reach the player only between onStart and onStop.
     */
    private fun startPlayer() {
        entryVideoPlayerController.start()
        mediaSessionConnector.setPlayer(entryVideoPlayerController.videoPlayer, null)
        mediaSession.isActive = true
    }

    private fun stopPlayer() {
        entryVideoPlayerController.stop()
        mediaSessionConnector.setPlayer(null, null)
        mediaSession.isActive = false
    }

    /**
     * Builds a new list, so in-place edits to allVideoClips change only this fragment's copy.
     */
    private fun getAllVideoClips(): MutableList<VideoClip> {
        val allClips = mutableListOf<VideoClip>()
        allClips.addAll(activityPresenter.copyOfAllVideoClips())
        return allClips
    }

    /**
     * indexOf uses VideoClip equality, so a missing argument or an unknown clip gives -1. The
     * result is also stored in startingClipIndex.
     */
    private fun getSelectedClipIndex(): Int {
        val selectedClip = arguments?.getParcelable<VideoClip>(CURRENT_VIDEO_CLIP)
        startingClipIndex = activityPresenter.copyOfAllVideoClips().indexOf(selectedClip)
        return startingClipIndex
    }

    /**
     * Maps the player window into the reversed list. With 3 clips, window 1 returns element 1 and
     * window 0 returns element 2.
     */
    internal fun getCurrentVideoClip(): VideoClip? {
        if (allVideoClips != null) {
            return allVideoClips!![allVideoClips!!.size - playerCurrentWindowIndex - 1]
        }
        return null
    }

    @SuppressLint("CheckResult")
    private fun showDeleteConfirmation() {
        val fragment = VideoClipDeleteDialogFragment.newInstance(activity,
                getString(R.string.delete_video_title),
                getString(R.string.delete_video_description))
        fragment?.setMessageDialogListener(object: MessageDialogFragment.MessageDialogFragmentClickListener {
            override fun positiveClick() {
                val clipIndex = if (allVideoClips != null) allVideoClips!!.size - playerCurrentWindowIndex - 1 else 0
                val clip = if (allVideoClips != null) allVideoClips!![clipIndex] else null
                activityPresenter.deleteVideoClipFromCloud(clip?.cameraId ?: "", clip?.clipId ?: "", clipIndex, {
                    activity?.onBackPressed()
                }, {})
            }

            override fun negativeClick() {

            }
        })
    }

    @SuppressLint("CheckResult")
    fun showShareVideoDialog() {
        shareMessageDialogFragment = ShareVideoMessageFragment.newInstance(
                activity, activity?.getString(R.string.share_video_title) ?: "",
                activity?.getString(R.string.share_video_description) ?: "")
        shareMessageDialogFragment?.setMessageDialogListener(object: MessageDialogFragment.MessageDialogFragmentClickListener {
            override fun positiveClick() {
                context?.let {
                    val currentAPIVersion = Build.VERSION.SDK_INT
                    if (currentAPIVersion >= Build.VERSION_CODES.M) {
                        val permission = ContextCompat.checkSelfPermission(it,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)

                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermission()
                        } else {
                            downloadVideoClip()
                        }
                    } else {
                        downloadVideoClip()
                    }
                }
            }

            override fun negativeClick() {

            }
        })
    }

    private fun requestStoragePermission() {
        // When the system says a rationale is due, a non-cancelable dialog explains it and its OK
        // button sends the request; otherwise the request goes out at once. Either way the answer
        // arrives in onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            context?.let {
                val builder = AlertDialog.Builder(it)
                builder.setTitle(getString(R.string.permissions_required))
                builder.setMessage(resources.getString(R.string.request_storage_permission))
                builder.setCancelable(false)
                builder.setPositiveButton(resources.getString(R.string.ok)) { _ , _ ->
                    requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            STORAGE_PERMISSION_ID
                    )
                }
                builder.create().show()
            }
        } else {
            requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    STORAGE_PERMISSION_ID)
        }
    }

    /**
     * Uses a fixed file name per clip id under the public Downloads folder as a cache. An existing
     * file is shared at once; otherwise a DownloadManager request is queued and the receiver
     * shares the file when it is done. In demo mode the download is skipped and the dialog is just
     * closed.
     */
    private fun downloadVideoClip() {
        val clip : VideoClip? = getCurrentVideoClip()
        val subDirectory = "/Savant/Entry-" + clip?.clipId + ".mp4"
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subDirectory)
        if (storageDir.exists()) {
            context?.let {
                dismissShareDialog()
                Toast.makeText(it, getString(R.string.clip_already_downloaded), Toast.LENGTH_SHORT).show()
                startIntentForVideoShare(getUriForFile(it, storageDir))
            }
        } else {
            if (!Savant.control.isDemoMode) {
                val downloadUrl = getCurrentVideoClip()?.downloadUrl ?: ""
                val request = DownloadManager.Request(Uri.parse(downloadUrl))
                // Allows Wi-Fi and mobile data but not roaming, and lists the download in the
                // system Downloads UI.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                request.setAllowedOverRoaming(false)
                request.setVisibleInDownloadsUi(true)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, subDirectory)
                // Stored so the receiver can tell this download's completion apart from any other.
                queueId = downloadManager.enqueue(request)
            } else {
                dismissShareDialog()
            }
        }
    }

    /**
     * Reads the current music volume and picks the mute icon and colour when it is 0. The seek
     * bar's max is set to the stream maximum before its progress, so the progress is measured
     * against the right range.
     */
    private fun updateVolume() {
        mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setLeftIcon(if (mediaVolume == 0) R.drawable.ic_av_mute_48 else R.drawable.ic_volume_48)
        view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setIconColorRes(if (mediaVolume == 0) R.color.color04shade01 else R.color.color01shade01)
        view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).seekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        updateVolumeSeekBar(mediaVolume)
    }

    private fun updateVolumeSeekBar(volume: Int) {
        view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).seekBar.progress = volume
    }

    /**
     * Writes each progress value straight to the music stream with no flags, so no system volume
     * UI appears. This runs whether or not fromUser is set, and it updates only the icon, not
     * mediaVolume.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
        view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setLeftIcon(if (progress == 0) R.drawable.ic_av_mute_48 else R.drawable.ic_volume_48)
        view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setIconColorRes(if (progress == 0) R.color.color04shade01 else R.color.color01shade01)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onSeekBarSingleTap(seekBar: SeekBar?, delta: Int) {

    }

    override fun onSeekBarLongPress(seekBar: SeekBar) {

    }

    /**
     * Toggles mute. At stream level 0, the icon returns to volume and the bar moves back to
     * mediaVolume; otherwise the current level is saved first and the stream is set to 0. Example:
     * at level 6, a press stores 6 and mutes, and the next press moves the bar back to 6.
     */
    override fun onDiscreteLeftIconPressed() {
        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (streamVolume == 0) {
            view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setLeftIcon(R.drawable.ic_volume_48)
            view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setIconColorRes(R.color.color01shade01)
            updateVolumeSeekBar(mediaVolume)
        } else {
            mediaVolume = streamVolume
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
            view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setLeftIcon(R.drawable.ic_av_mute_48)
            view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).setIconColorRes(R.color.color04shade01)
            updateVolumeSeekBar(0)
        }
    }

    override fun onDiscreteRightIconPressed() {

    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        // Every playback error is logged and shown as a connection-failure message dialog.
        Log.w(TAG, "ExoPlayback thrown an exception $error")
        showPlaybackErrorDialog()
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

    }

    override fun onSeekProcessed() {

    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {

    }

    override fun onLoadingChanged(isLoading: Boolean) {
        Log.d(TAG, "onLoadingChanged: " + isLoading)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        // Acts only when the window index actually changed, because ExoPlayer also reports
        // discontinuities for seeks within the same window.
        val windowIndex = entryVideoPlayerController.videoPlayer.currentWindowIndex
        if (playerCurrentWindowIndex != windowIndex) {
            playerCurrentWindowIndex = windowIndex
            setClipTitleAndDate()
            if (allVideoClips != null) {
                // reached the tenth window: load the next page if there is one
                if (windowIndex == 9) {
                    // Requests the next page using the nextToken of the list's last element; an
                    // empty token means there is nothing more. The local list takes in the new
                    // clips only later, at window 0.
                    val clip = allVideoClips!!.last()
                    if (clip.nextToken.isNotEmpty()) {
                        activityPresenter.getNextVideoClips(clip.nextToken) { }
                    }
                } else if (windowIndex == 0) {
                    // At window 0, re-reads the presenter's clips. If the count or content
                    // differs, the player source is updated with the size difference as
                    // insertionIndex (10 clips growing to 14 gives 4), and the local list is then
                    // replaced in place.
                    val newClipList = getAllVideoClips()
                    if (allVideoClips != null && (allVideoClips!!.size != newClipList.size
                            || !allVideoClips!!.containsAll(newClipList))) {
                        val insertionIndex = newClipList.size - allVideoClips!!.size
                        entryVideoPlayerController.updateMediaSource(newClipList, insertionIndex)
                        allVideoClips!!.clear()
                        allVideoClips!!.addAll(newClipList)
                    }
                }
            }
            // Runs after any list update so the warning and icon read the clip at the new mapping.
            updateExpiryWarning()
            updateRightIcon()

        }
    }

    private fun updateRightIcon() {
        // Read-only players get the share icon; editable ones show a locked or unlocked icon based
        // on the current clip's protected flag.
        val icon = when {
            !isEditable -> R.drawable.entry_video_player_share
            getCurrentVideoClip()?.protected == true -> R.drawable.ic_entry_clip_locked
            else -> R.drawable.ic_entry_clip_unlocked
        }
        if (icon == 0) {
            toolbar?.clearRightIcon()
        } else {
            showRightIcon(icon, true)
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> Log.d(TAG,"Player.STATE_IDLE")
            Player.STATE_READY -> Log.d(TAG,"Player.STATE_READY")
            Player.STATE_BUFFERING -> Log.d(TAG,"Player.STATE_BUFFERING")
            Player.STATE_ENDED -> Log.d(TAG,"Player.STATE_ENDED")
        }

        // Shows a spinner instead of the video while buffering. Once playback is ready and wanted,
        // it takes audio focus and refreshes the volume control; it drops focus whenever
        // playWhenReady is false and removes the spinner entirely at the end.
        if (playbackState == Player.STATE_BUFFERING) {
            view!!.findViewById<ProgressBar>(R.id.videoProgress).visibility = View.VISIBLE
            view!!.findViewById<PlayerView>(R.id.exoplayerView).visibility = View.INVISIBLE
        } else {
            view!!.findViewById<ProgressBar>(R.id.videoProgress).visibility = View.INVISIBLE
            view!!.findViewById<PlayerView>(R.id.exoplayerView).visibility = View.VISIBLE
        }

        if (playWhenReady) {
            if (playbackState == Player.STATE_READY) {
                view!!.findViewById<DiscreteControlListItemView>(R.id.volumeControl).visibility = View.VISIBLE
                entryVideoPlayerController.requestAudioFocus()
                updateVolume()
            }
        } else {
            entryVideoPlayerController.abandonAudioFocus()
        }

        if (playbackState == Player.STATE_ENDED) {
            view!!.findViewById<ProgressBar>(R.id.videoProgress).visibility = View.GONE
        }
    }

    private fun setClipTitleAndDate() {
        // Maps localEventId to a title, with a generic title for any other value.
        val title = when (getCurrentVideoClip()?.localEventId) {
            "EntryMotionEvent" -> getString(R.string.clip_title_motion_detected)
            "EntryNoiseEvent" -> getString(R.string.clip_title_noise_detected)
            "EntryKeyEvent" -> getString(R.string.clip_title_button_press_detected)
            "EntryRing" -> getString(R.string.ring_detected)
            "TamperSwitchActivated" -> getString(R.string.clip_title_tampering_detected)
            else -> getString(R.string.clip_title_event_detected)
        }

        view!!.findViewById<SavantFontTextView>(R.id.videoClipName).text = title

        // An empty startTime clears the date line. Otherwise clips from today or yesterday show a
        // 12-hour time, and older clips show month, day and time.
        if (getCurrentVideoClip()?.startTime?.isEmpty() == true) {
            view!!.findViewById<SavantFontTextView>(R.id.videoClipDate).text = ""
            return
        }
        val startTime = DateTime(getCurrentVideoClip()?.startTime)
        val todaysLocalDate = LocalDate.now()

        if (DateTimeUtils.isToday(startTime, todaysLocalDate)) {
            val time = DateTimeFormat.forPattern("h:mm aa").print(startTime)
            view!!.findViewById<SavantFontTextView>(R.id.videoClipDate).text = getString(R.string.clip_date_today, time)
        } else if (DateTimeUtils.isYesterday(startTime, todaysLocalDate)) {
            val time = DateTimeFormat.forPattern("h:mm aa").print(startTime)
            view!!.findViewById<SavantFontTextView>(R.id.videoClipDate).text = getString(R.string.clip_date_yesterday, time)
        } else {
            val format = DateTimeFormat.forPattern("MMMM dd, h:mm aa")
            val time = format.print(startTime)
            view!!.findViewById<SavantFontTextView>(R.id.videoClipDate).text = format.print(startTime)
        }
    }

    override fun negativeClick() {
        // no-op.
    }

    /**
     * Answer from the protect confirmation dialog, which receives this fragment as its listener;
     * toggles protection of the clip on screen through the presenter.
     */
    override fun positiveClick() {
        val clip = getCurrentVideoClip()
        if (clip != null) presenter.toggleProtect(clip)
    }

    /**
     * Looks up the finished download by id, closes the cursor through use, and converts the stored
     * local file URI into a shareable URI. A missing row or a missing local URI yields null.
     */
    private fun getLocalUriForDownloadId(context: Context, downloadId: Long): Uri? {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().apply { setFilterById(downloadId) }
        dm.query(query)?.use {
            if (!it.moveToFirst()) return null
            val downloadUri = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) ?: return null
            val downloadedFile = File(Uri.parse(downloadUri).path)
            return getUriForFile(context, downloadedFile)
        }
        return null
    }

    /**
     * From API 21 on, the URI comes from the app's FileProvider authority; older versions get a
     * plain file URI.
     */
    private fun getUriForFile(context: Context, downloadedFile: File) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FileProvider.getUriForFile(context, "com.selrono.controlapp.pro.fileprovider", downloadedFile)
            } else {
                Uri.fromFile(downloadedFile)
            }

    private fun startIntentForVideoShare(clipUri: Uri?) {
        // Sends the clip as a video/mp4 stream through a chooser, so the user picks the target
        // app.
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, clipUri)
            type = "video/mp4"
        }
        context?.startActivity(Intent.createChooser(sendIntent, getString(R.string.share_video_via_dialog)))
    }

    private fun dismissShareDialog() {
        // Clearing the field makes a second call a no-op.
        shareMessageDialogFragment?.dismiss()
        shareMessageDialogFragment = null
    }

    fun showProtectStatusUpdateError(videoClip: VideoClip) {
        MessageDialogFragment.newInstance(activity,
                getString(R.string.error),
                getString(R.string.error_protecting_clip))
    }

    /**
     * Called after the protect state changes so the warning and the lock icon match the clip.
     */
    fun updateProtectedStatus() {
        updateExpiryWarning()
        updateRightIcon()
    }

    fun showProtectConfirmation() {
        // Passes the current protected state so the dialog can offer the matching action.
        ProtectConfirmationDialog.newInstance(activity!!, this, getCurrentVideoClip()?.protected == true)
    }

    fun showProgressDialog() {
        AppUtils.showLoader(activity)
    }

    fun dismissProgressDialog() {
        AppUtils.hideLoader(activity)
    }

    private fun showPlaybackErrorDialog() {
        MessageDialogFragment.newInstance(activity,
                MessageDialogFragment::class.java,
                resources.getString(R.string.internal_error),
                resources.getString(R.string.error_msg_connection_failed))
    }

    /**
     * Share confirm dialog whose positive button is labelled as a download. The button disables
     * itself after the first tap, so one dialog starts at most one download while it stays open.
     */
    class ShareVideoMessageFragment : MessageDialogFragment() {

        private var progress: ProgressBar? = null

        companion object {
            @JvmStatic
            fun newInstance(activity: Activity?, title: String, message: String): ShareVideoMessageFragment {
                // The cast relies on the base factory creating an instance of the class it is
                // given.
                return MessageDialogFragment.newInstance(activity, ShareVideoMessageFragment::class.java, title, message)
                        as ShareVideoMessageFragment
            }
        }

        override fun onStart() {
            super.onStart()
            // Looked up in onStart, when the dialog's view exists.
            progress = view?.findViewById(com.selrono.controlapp.pro.R.id.progressIndicator) as ProgressBar?
        }

        override fun getButtonLabel(): String {
            return getString(R.string.share_video_download)
        }

        override fun getLinkLabel(): String {
            return getString(R.string.cancel)
        }

        override fun onPositive(view: Button) {
            messageDialogFragmentClickListener.positiveClick()
            view.isEnabled = false
        }

        override fun onNegative(view: TextView) {
            super.onNegative(view)
            messageDialogFragmentClickListener.negativeClick()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    companion object {
        /**
         * Request code shared by requestPermissions and onRequestPermissionsResult.
         */
        private const val STORAGE_PERMISSION_ID = 101
        private const val TAG = "EntryPlayerFragment"
        /**
         * Argument keys read in getSelectedClipIndex and onViewCreated.
         */
        const val CURRENT_VIDEO_CLIP = "CurrentVideoClip"
        const val IS_EDITABLE = "isEditable"
    }
}
