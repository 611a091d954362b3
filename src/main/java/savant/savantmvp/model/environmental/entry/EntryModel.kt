/*
 * Keeps the home's entry loads live while the home connection holds. When the app supports entry
 * and the home becomes ready, it loads the entry entities on the io scheduler, wraps them in an
 * EntryGroupModel and, on the main thread, relays that group's updates into one shared stream. It
 * then publishes the load count, starts the group and derives the vendor set. A connection
 * failure, auth challenge or transport failure stops the group, and the next home-ready event
 * builds a new one.
 */
package savant.savantmvp.model.environmental.entry

import com.selrono.core.data.SavantEntities
import com.selrono.core.data.service.Service
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import savant.async.schedulers.AsyncSchedulers
import savant.savantmvp.model.AutoStartModel
import savant.savantmvp.model.environmental.camera.CameraLoad
import savant.savantmvp.model.sdk.EntityScope
import savant.savantmvp.model.sdk.HomeModel
import savant.savantmvp.model.sdk.analytics.AppInfo

class EntryModel(private val homeModel: HomeModel,
                 private val schedulers: AsyncSchedulers,
                 private val appInfo: AppInfo
) : AutoStartModel {

    enum class EntryVendor { NN, RING }

    private val homeEntryStates: PublishSubject<EntryStateUpdate> = PublishSubject.create()

    /**
     * Holds -1 until a group has been loaded; as a BehaviorSubject it replays the latest count to
     * late subscribers.
     */
    private val homeEntryCount: BehaviorSubject<Int> = BehaviorSubject.createDefault(-1)

    private var homeEntryGroupModel: EntryGroupModel? = null
    private var homeEntryGroupDisposable: Disposable? = null

    private var vendors: Set<EntryVendor> = setOf()

    private val disposables = CompositeDisposable()

    override fun onStart() {
        // Without entry support nothing is subscribed, so the count stays -1 and no entry states
        // are ever emitted.
        if (!appInfo.hasEntrySupport) return

        disposables.add(homeModel.observeHomeReady()
                .switchMap {
                    // switchMap drops a fetch still in flight if the home becomes ready again; a
                    // null scope means the default entry service.
                    fetchLoadGroup(null).toObservable()
                }
                .observeOn(schedulers.mainThread())
                .subscribe(this::startHomeStateUpdates))

        disposables.add(Observable.merge(homeModel.observeHomeConnectionFailureEvent(),
                homeModel.observeHomeAuthChallengeEvent(),
                homeModel.observeTransportFailure())
                .observeOn(schedulers.mainThread())
                .subscribe { stopHomeStateUpdates() })
    }

    override fun dispose() {
        stopHomeStateUpdates()
        // clear disposes the subscriptions but leaves the composite usable, so onStart can
        // subscribe again.
        disposables.clear()
    }

    fun observeHomeEntryStates(): Observable<EntryStateUpdate> = homeEntryStates

    fun observeHomeEntryCount(): Observable<Int> = homeEntryCount

    fun fetchLoadGroup(serviceScope: Service?): Single<EntryGroupModel> {
        return Single.fromCallable {
            fetchEntryLoads(serviceScope)
        }.map {
            EntryGroupModel(homeModel, schedulers, it)
        }.subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
    }

    fun getSupportedVendors(): Set<EntryVendor> {
        return vendors
    }

    private fun fetchEntryLoads(service: Service?): List<EntryLoad> {
        val scope = EntityScope(null, null, service ?: Service.fromServiceID("SVC_ENV_ENTRY"))
        return homeModel.getEntities(scope).map {
            EntryLoad(it, CameraLoad.newCameraLoadForComponent(it.service, homeModel), homeModel)
        }
    }

    private fun startHomeStateUpdates(homeEntryGroupModel: EntryGroupModel) {
        // Stops and unsubscribes any previous group first, so two groups never feed
        // homeEntryStates at once.
        stopHomeStateUpdates()
        this.homeEntryGroupModel = homeEntryGroupModel
        homeEntryGroupDisposable = homeEntryGroupModel.observeEntryUpdates()
                .subscribe(homeEntryStates::onNext)
        homeEntryCount.onNext(homeEntryGroupModel.getEntryLoads().size)
        homeEntryGroupModel.start()
        // Entities with "OAuth2" authentication count as RING and every other EntryEntity as NN;
        // with three loads, two of them OAuth2, the set is {RING, NN}.
        vendors = mutableSetOf<EntryVendor>().apply {
            homeEntryGroupModel.getEntryLoads().map { it.entity }.filterIsInstance<SavantEntities.EntryEntity>().forEach { entryEntity ->
                if (entryEntity.authentication == "OAuth2") add(EntryVendor.RING)
                else add(EntryVendor.NN)
            }
        }
    }

    private fun stopHomeStateUpdates() {
        homeEntryGroupModel?.stop()
        homeEntryGroupDisposable?.dispose()
        this.homeEntryGroupModel = null
        this.homeEntryGroupDisposable = null
        // Only the vendors are reset here; the last published count is kept.
        vendors = setOf()
    }
}
