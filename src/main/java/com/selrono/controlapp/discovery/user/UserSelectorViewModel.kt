/*
 * Runs the user picker. The repository's user list is filtered, labelled and sorted into list
 * items that are held in state. Tapping a user starts a local or cloud connection, marks that row
 * as loading and sets loginDisabled. Three home event streams, subscribed in init, undo this by
 * clearing the loading rows and re-enabling login. They also send a one-shot Message when auth
 * fails, when a download event of type 3 arrives, or when connection failures go past five. Every
 * subscription is disposed when the view model is cleared.
 */
package com.selrono.controlapp.discovery.user

import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent
import com.selrono.control.events.systemstatus.HomeDownloadEvent
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.user.SavantUser
import com.selrono.data.facade.SavantContextFacade
import com.selrono.data.home.HomeRepository
import com.selrono.data.users.UserRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems

import javax.inject.Provider

class UserSelectorViewModel(
    initialState: UserSelectorViewState,
    arguments: UserSelectorArgs,
    private val context: SavantContextFacade,
    private val userRepository: UserRepository,
    private val homeRepository: HomeRepository
) : BaseViewModelArgs<UserSelectorViewState, UserSelectorArgs>(initialState, arguments) {

    /**
     * Only loginUser sets this to true, and only enableLogin sets it back to false; other code can
     * read it but not change it.
     */
    var loginDisabled: Boolean = false
        private set

    init {
        observeHomeAuthChallengeEvents()
        observeHomeDownloadEvent()
        observeHomeConnectionFailureEvent()

        // Each emission replaces the whole users list and ends the initial loading state that
        // UserSelectorViewState starts with.
        userRepository.observeUserList()
                .map { users -> users.mapToUserListItems() }
                .subscribe { items -> setState { copy(loading = false, users = items) } }
                .disposeOnClear()
    }

    fun loginUser(user: SavantUser) {
        // LOCAL users connect with just their id; every other user type hands the whole user
        // object to the cloud path.
        when (user.userType) {
            SavantUser.UserType.LOCAL -> {
                connectLocalUser(user.id)
            }
            else -> {
                connectCloudUser(user)
            }
        }

        // Only the row whose user id matches gets the loading mark; every other row is copied
        // unchanged.
        setState {
            copy(
                    users = users.updateItems(
                            predicate = { item -> item.savantUser.id == user.id },
                            update = { item -> item.copy(isLoading = true) }
                    )
            )
        }

        loginDisabled = true
    }

    fun cancelHomeConnect() {
        homeRepository.cancelHomeConnect()
    }

    /**
     * mapToUserListItems uses this to decide showLock: LOCAL users use the authentication flag,
     * and all other types use pinAuthRequired.
     */
    fun needsAuthentication(user: SavantUser): Boolean {
        return when (user.userType) {
            SavantUser.UserType.LOCAL -> user.authentication
            else -> user.pinAuthRequired
        }
    }

    fun logout() {
        context.logout()
    }

    private fun connectLocalUser(userId: String) {
        userRepository.connectLocalUser(userId, "")
    }

    private fun connectCloudUser(savantUser: SavantUser) {
        userRepository.connectCloudUser(savantUser, "")
    }

    private fun observeHomeAuthChallengeEvents() {
        homeRepository.observeHomeAuthChallengeEvent()
                .subscribe { event: HomeAuthChallengeEvent ->
                    if (event.errorCode != 0) {
                        enableLogin()
                        sendMessage(Message.HomeAuthFailed)
                    }
                }
                .disposeOnClear()

    }

    private fun observeHomeDownloadEvent() {
        homeRepository.observeHomeDownload()
                .subscribe { event: HomeDownloadEvent ->
                    when (event.type) {
                        3 -> {
                            enableLogin()
                            sendMessage(Message.HomeDownloadFailed)
                        }
                    }
                }
                .disposeOnClear()
    }

    private fun observeHomeConnectionFailureEvent() {
        homeRepository.observeConnectionFailureEvent()
                .subscribe { event: HomeConnectionFailureEvent ->
                    when (event.failCount > 5) {
                        true -> {
                            enableLogin()
                            sendMessage(Message.HomeConnectionFailed)
                        }
                        else -> {}
                    }
                }
                .disposeOnClear()
    }

    /**
     * Clears the loading mark on every flagged row, not just the tapped one, because the event
     * handlers have no user id to match against.
     */
    private fun enableLogin() {
        loginDisabled = false
        setState {
            copy(
                    users = users.updateItems(
                            predicate = { item -> item.isLoading },
                            update = { item -> item.copy(isLoading = false) }
                    )
            )
        }
    }

    private fun List<SavantUser>.mapToUserListItems(): List<UserListItem> {
        return asSequence()
                // Hide the built-in local and default users
                .filter { user -> user.id != LOCAL_USER_ID && user.id != SAVANT_USER_ID}
                .map { user ->
                    UserListItem(
                            savantUser = user,
                            fullName = when (user.fullname.isNotEmpty()) {
                                // A full name that is empty falls back to the id, or to an empty
                                // string if the id is null.
                                true -> user.fullname
                                else -> user.id ?: ""
                            },
                            userType = user.userType,
                            showLock = needsAuthentication(user)
                    )
                }
                .sortedBy { it.savantUser.firstName }
                .sortedBy { it.savantUser.userType }
                .sortedBy { it.savantUser.type }
                .toList()
    }

    sealed class Message {
        object HomeAuthFailed : Message()
        object HomeDownloadFailed : Message()
        object HomeConnectionFailed : Message()
    }

    class Factory(
            private val context: Provider<SavantContextFacade>,
            private val userRepository: Provider<UserRepository>,
            private val homeRepository: Provider<HomeRepository>
    ) : InjectableViewModelFactory<UserSelectorViewModel, UserSelectorViewState, UserSelectorArgs> {
        /**
         * arguments must not be null, or the !! throws before the view model is built; each create
         * call takes fresh instances from the providers.
         */
        override fun create(initialState: UserSelectorViewState, arguments: UserSelectorArgs?): UserSelectorViewModel {
            return UserSelectorViewModel(
                    initialState,
                    arguments!!,
                    context.get(),
                    userRepository.get(),
                    homeRepository.get()
            )
        }

    }

    companion object {
        private const val LOCAL_USER_ID = "Local User"
        private const val SAVANT_USER_ID = "__default__"
    }

}
