/*
 * Publishes the current user and the user list as observables, and wraps cloud login, PIN checks
 * and PIN updates as cancellable Singles. Two PublishSubjects carry updates, and each observe
 * method puts a value read from the control facade at subscription time at the front of its
 * stream. Bus events and HomeConnectionModel signals push fresh values into the subjects, so a
 * subscriber gets a snapshot first and then later changes.
 */
package com.selrono.data.users

import android.annotation.SuppressLint

import com.selrono.control.events.states.global.UserListUpdateEvent
import com.selrono.control.events.user.UserListResponseEvent
import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.cloud.resource.user.AccountType
import com.selrono.core.cloud.resource.user.UserRequest
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.user.SavantUser
import com.selrono.data.connection.HomeConnectionModel
import com.selrono.data.facade.SavantControlFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import org.json.JSONObject

@SuppressLint("CheckResult")
class UserRepository(bus: Bus, homeConnectionModel: HomeConnectionModel, private val control: SavantControlFacade) {

    /**
     * A PublishSubject replays nothing to new subscribers, which is why observeUser adds the first
     * value with startWith.
     */
    private val currentUser = PublishSubject.create<SavantUser>()
    private val userList = PublishSubject.create<List<SavantUser>>()

    /**
     * Defer reads control.currentUser again for each subscription, and a null user becomes
     * NO_USER, so this stream never carries null.
     */
    fun observeUser(): Observable<SavantUser> =
            currentUser.startWith(Observable.defer { when (val user = control.currentUser) {
                null -> Observable.just(NO_USER)
                else -> Observable.just(user)
            } })

    fun observeUserList(): Observable<List<SavantUser>> = userList.startWith(Observable.defer { Observable.just(control.userList) })

    private fun requestUserList() {
        control.sendMessage(SavantMessages.UserRequest())
    }

    fun verifyPassword(email: String, password: String): Single<Boolean> {
        // Any success callback resolves to true, whatever the response body holds. A failure
        // becomes an error carrying the server message, unless the subscriber has already
        // disposed.
        return Single.create { e ->
            val call = UserRequest().login(email, password, AccountType.REGULAR_USER.type, control.cloud.clientID, object : ResourceRequest.RequestCallback {
                override fun onSuccess(obj: JSONObject?) {
                    e.onSuccess(true)
                }

                override fun onFailure(code: Int, message: String?) {
                    if (!e.isDisposed) {
                        e.onError(Throwable(message))
                    }
                }
            })
            // Disposing the Single cancels the request that is still in flight.
            e.setCancellable { call.cancel() }
        }
    }

    fun verifyPin(userId: String, pinCode: String): Single<Boolean> {
        // Uses the same callback pattern as verifyPassword, but checks a PIN against a user id.
        return Single.create { e ->
            val call = UserRequest().verifyPinCode(userId, pinCode, object : ResourceRequest.RequestCallback {
                override fun onSuccess(obj: JSONObject?) {
                    e.onSuccess(true)
                }

                override fun onFailure(code: Int, message: String?) {
                    if (!e.isDisposed) {
                        e.onError(Throwable(message))
                    }
                }
            })
            e.setCancellable { call.cancel() }
        }
    }

    fun testCredentials(password: String) = control.testCredentials(password)

    fun removePin(userId: String): Single<Boolean> {
        return updatePin(userId, null)
    }

    fun addPin(userId: String, pin: String): Single<Boolean> {
        return updatePin(userId, pin)
    }

    /**
     * Both addPin and removePin go through here; removePin passes a null pin.
     */
    private fun updatePin(userId: String, pin: String?): Single<Boolean> {
        return Single.create { e ->
            val call = UserRequest().updateRemotePinCode(userId, pin, object : ResourceRequest.RequestCallback {
                override fun onSuccess(obj: JSONObject?) {
                    e.onSuccess(true)
                }

                override fun onFailure(code: Int, message: String?) {
                    if (!e.isDisposed) {
                        e.onError(Throwable(message))
                    }
                }
            })
            e.setCancellable { call.cancel() }
        }
    }

    fun connectLocalUser(userId: String, password: String) {
        control.tryCredentials(userId, password, false)
    }

    /**
     * Uses the email when it is present and falls back to the id when the email is null or empty.
     * The true flag is the only difference from connectLocalUser.
     */
    fun connectCloudUser(user: SavantUser, pin: String) {
        when {
            user.email.isNullOrEmpty() -> control.tryCredentials(user.id, pin, true)
            else -> control.tryCredentials(user.email, pin, true)
        }
    }

    init {
        // Otto finds the @Subscribe methods on this anonymous object by reflection.
        bus.register(object : Any() {
            @Subscribe
            fun onUserListUpdate(@Suppress("UNUSED_PARAMETER") event: UserListUpdateEvent) {
                // Any update notification triggers a new request; the contents of the event are
                // ignored.
                requestUserList()
            }

            @Subscribe
            fun onUserListResponse(event: UserListResponseEvent) {
                userList.onNext(event.users)
                // Re-emits the current user only when it is non-null; unlike the merge handler
                // below, this never pushes NO_USER.
                control.currentUser?.let { currentUser.onNext(it) }
            }
        })

        // Merge these two signals. The user may be authenticated, or we may come up while the user is logged in.
        Observable.merge(homeConnectionModel.observeAuthChallengeEvent(), homeConnectionModel.observeHomeReady()).subscribe {
            // On either signal, both subjects get a fresh snapshot from the facade, and a missing
            // user is emitted as NO_USER.
            userList.onNext(control.userList)
            currentUser.onNext(control.currentUser ?: NO_USER)
        }
    }

    companion object {
        /**
         * A single shared SavantUser that is emitted in place of null when the facade has no
         * current user.
         */
        val NO_USER = SavantUser()
    }

}
