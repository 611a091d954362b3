/*
 * Bridges over-the-air update events from the Otto bus into RxJava streams. The two @Subscribe
 * handlers push each delivered event into a BehaviorSubject, and the observe methods return those
 * subjects prefixed with a snapshot read from the shared platform OTA object. Every accessor and
 * public method calls panelSafeGuard before touching the platform.
 */
package savant.savantmvp.model.ota;

import com.selrono.platform.SavantPlatform;
import com.selrono.platform.ota.OTA;
import com.selrono.platform.ota.Session.OTAStateEvent;
import com.selrono.platform.ota.Session.State;
import com.selrono.platform.ota.events.OTADownloadEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class ProductionOTAModel extends OTAModel {
    /**
     * Holds the latest state so isDownloadCompleted can read it synchronously; its value is null
     * until the first bus event arrives.
     */
    private BehaviorSubject<State> otaStateSub = BehaviorSubject.create();
    private BehaviorSubject<OTADownloadEvent> downloadSubject = BehaviorSubject.create();

    public ProductionOTAModel(Bus bus, boolean started) {
        super(bus, started);
    }

    private OTA getOTA() {
        panelSafeGuard();
        return SavantPlatform.shared().ota;
    }

    private boolean isDownloadCompleted() {
        panelSafeGuard();
        // states past 4 mean the package download has finished
        return otaStateSub.getValue() != null && otaStateSub.getValue().current > 4;
    }

    // MARK: - Public

    public float getDownloadProgress() {
        panelSafeGuard();
        return getOTA().downloader.getProgress();
    }

    @Override
    public void grantPermission() {
        panelSafeGuard();
        getOTA().grantPermission(true);
    }

    @Override
    public Observable<State> observeOTAStateUpdates() {
        panelSafeGuard();
        // Prepends the session's current state so subscribers get a value before any bus event; if
        // the subject already holds a state, it is emitted right after, so two initial items can
        // arrive.
        return otaStateSub.startWith(getOTA().session.state);
    }

    @Override
    public Observable<OTADownloadEvent> observeDownloadUpdates() {
        panelSafeGuard();
        // Builds a starting event with status 3 when the cached state says the download finished,
        // otherwise 1, plus the downloader's current progress and zeroed remaining fields.
        return downloadSubject.startWith(new OTADownloadEvent(isDownloadCompleted() ? 3 : 1, getDownloadProgress(), 0, 0, 0.0F));
    }

    // MARK: - Subscribed

    @Subscribe
    public void onOTAStateUpdateEvent(OTAStateEvent event) {
        otaStateSub.onNext(event);
    }

    @Subscribe
    public void onOTAPackageDownloadEvent(OTADownloadEvent event) {
        downloadSubject.onNext(event);
    }
}
