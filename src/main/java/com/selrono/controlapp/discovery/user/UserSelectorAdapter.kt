/*
 * Binds user list items into rows that show the name, user type, a loading indicator, a lock
 * marker and an avatar, and passes row clicks to the listener with the bound item. Rows are
 * matched across list updates by user id. The avatar is loaded only when the row's image view is
 * tagged with a different user id, so rebinding the same user does not reload it. Local users get
 * a default icon. Other users get a received file, else a profile URL, else an initials badge,
 * else a transparent image.
 */
package com.selrono.controlapp.discovery.user

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.core.data.user.SavantUser
import com.selrono.effects.RoundedImageTransformation
import com.selrono.images.SavantImageObserver
import com.squareup.picasso.Picasso
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.user_selector_list_item.view.*

class UserSelectorAdapter(fragment: Fragment, private val listener: UserSelectorListener) : MviListAdapter<UserListItem>(
        fragment
) {

    override val detectMoves: Boolean = true

    // Two items are the same row when their user ids match, even if their name, lock or loading
    // state differ.
    override fun areItemsTheSame(oldItem: UserListItem, newItem: UserListItem): Boolean {
        return oldItem.savantUser.id == newItem.savantUser.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out UserListItem> {
        return UserSelectorListViewHolder(parent.inflate(R.layout.user_selector_list_item))
    }

    inner class UserSelectorListViewHolder(itemView: View) : MviListViewHolder<UserListItem>(itemView) {

        init {
            itemView.setOnClickListener {
                // If no item is bound to the row yet, the click is ignored.
                boundItem?.apply {
                    listener.onUserClicked(this)
                }
            }
        }

        override fun onBind(item: UserListItem) {
            containerView.titleTextView.text = item.fullName
            containerView.userTypeTextView.text = UserSelectorViewUtils.getTextForUserType(context, item.userType)
            bindLoader(item)
            bindUserImage(item.savantUser)
            bindLockImage(item)
        }

        private fun bindUserImage(user: SavantUser) {
            // The tag holds the id of the user last loaded into this view. A recycled row bound to
            // a different user fails this check and reloads its avatar.
            if (containerView.avatarImageView.tag != user.id) {
                val cornerRadius = resources.getDimensionPixelSize(R.dimen.row0025)
                val transformation = RoundedImageTransformation(0, cornerRadius)
                if (user.userType == SavantUser.UserType.LOCAL) {
                    Picasso.get()
                            .load(R.drawable.ic_default_user_icon_96)
                            .fit()
                            .centerCrop()
                            .transform(transformation)
                            .into(containerView.avatarImageView)
                } else {
                    // The callback gets a file or null. On null, the profile URL is used, then the
                    // initials, in that order.
                    SavantImageObserver.subscribe(this, user) { file ->
                        var imageTransformation = transformation
                        val requestCreator = when {
                            file != null -> Picasso.get().load(file)
                            user.profilePicUrl != null -> Picasso.get().load(user.profilePicUrl)
                            else -> {
                                val initials = user.initials
                                if (initials.isNotBlank()) {
                                    // With initials, a transformation built from the initials and
                                    // the body text size replaces the plain rounded one and is
                                    // applied over the initials background.
                                    imageTransformation = RoundedImageTransformation(
                                            0,
                                            resources.getDimensionPixelSize(R.dimen.row0025),
                                            user.initials,
                                            resources.getDimensionPixelSize(R.dimen.body)
                                    )
                                    Picasso.get().load(R.drawable.avatar_initials_background)
                                } else {
                                    Picasso.get().load(R.drawable.transparent)
                                }
                            }
                        }

                        requestCreator
                                .fit()
                                .centerCrop()
                                .transform(imageTransformation)
                                .into(containerView.avatarImageView)

                    }
                }
            }
            // The tag is set after whichever branch ran, so the next bind for the same user skips
            // loading.
            containerView.avatarImageView.tag = user.id
        }

        private fun bindLoader(item: UserListItem) {
            if (item.isLoading) {
                // The timer is started only if it is stopped, so repeated binds while loading do
                // not restart it.
                containerView.progressIndicator.startTimerIfStopped(2000)
            } else {
                containerView.progressIndicator.cancelTimer()
                // When not loading, the indicator is stopped and shown at full progress.
                containerView.progressIndicator.setProgress(1f)
            }
        }

        private fun bindLockImage(userListItem: UserListItem) {
            containerView.lockContainer.visibility = if (userListItem.showLock) View.VISIBLE else View.GONE
        }

    }

}
