// Stand-in for the unserved nucleus5 MVP library (RxPresenter), written from the app's callers:
// a presenter that keeps RxJava subscriptions for the lifetime of the presenter (add/remove) and
// "restartables": observables registered under an id, started and stopped by id, whose values are
// handed to the attached view on the main thread.
package nucleus5.presenter;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

/**
 * @param <View> the type of view the presenter works with
 */
public class RxPresenter<View> extends Presenter<View> {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Map<Integer, Restartable<?>> restartables = new HashMap<>();

    /**
     * Keeps {@code disposable} until the presenter is destroyed; a null one is ignored.
     */
    public void add(Disposable disposable) {
        if (disposable != null) disposables.add(disposable);
    }

    /**
     * Disposes {@code disposable} and forgets it.
     */
    public void remove(Disposable disposable) {
        if (disposable != null) disposables.remove(disposable);
    }

    /**
     * Registers under {@code restartableId} an observable that {@link #start} subscribes to. The
     * latest value it emitted is handed to the view each time a view attaches, and every new value
     * to the attached view, until {@link #stop}. Errors go to {@code onError}.
     */
    public <T> void restartableLatestCache(int restartableId, Factory<Observable<T>> observableFactory,
                                           BiConsumer<View, T> onNext, BiConsumer<View, Throwable> onError) {
        register(restartableId, new Restartable<>(observableFactory, onNext, onError, false));
    }

    public <T> void restartableLatestCache(int restartableId, Factory<Observable<T>> observableFactory,
                                           BiConsumer<View, T> onNext) {
        restartableLatestCache(restartableId, observableFactory, onNext, null);
    }

    /**
     * As {@link #restartableLatestCache}, but only the first value is used: it is handed to a view
     * once, as soon as one is attached, and the restartable then stops.
     */
    public <T> void restartableFirst(int restartableId, Factory<Observable<T>> observableFactory,
                                     BiConsumer<View, T> onNext, BiConsumer<View, Throwable> onError) {
        register(restartableId, new Restartable<>(observableFactory, onNext, onError, true));
    }

    public <T> void restartableFirst(int restartableId, Factory<Observable<T>> observableFactory,
                                     BiConsumer<View, T> onNext) {
        restartableFirst(restartableId, observableFactory, onNext, null);
    }

    /**
     * (Re)starts the restartable registered under {@code restartableId}: any running subscription
     * and cached value are dropped and the observable is made and subscribed to anew.
     */
    public void start(int restartableId) {
        Restartable<?> restartable = restartables.get(restartableId);
        if (restartable == null) {
            throw new IllegalArgumentException("No restartable is registered under the id " + restartableId);
        }
        restartable.start();
    }

    /**
     * Stops the restartable registered under {@code restartableId}; nothing more reaches the view
     * from it until it is started again.
     */
    public void stop(int restartableId) {
        Restartable<?> restartable = restartables.get(restartableId);
        if (restartable != null) restartable.stop();
    }

    @Override
    protected void onTakeView(View view) {
        super.onTakeView(view);
        for (Restartable<?> restartable : new ArrayList<>(restartables.values())) {
            restartable.deliverCached();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Restartable<?> restartable : restartables.values()) restartable.stop();
        restartables.clear();
        disposables.dispose();
    }

    private void register(int restartableId, Restartable<?> restartable) {
        Restartable<?> previous = restartables.put(restartableId, restartable);
        if (previous != null) previous.stop();
    }

    private void deliver(BiConsumer<View, Throwable> onError, Throwable error) {
        View view = getView();
        try {
            if (onError != null) {
                if (view != null) onError.accept(view, error);
            } else {
                throw new IllegalStateException("A restartable failed and has no error handler", error);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private final class Restartable<T> {
        private final Factory<Observable<T>> observableFactory;
        private final BiConsumer<View, T> onNext;
        private final BiConsumer<View, Throwable> onError;
        private final boolean firstOnly;

        private Disposable subscription;
        private boolean hasValue;
        private T value;

        Restartable(Factory<Observable<T>> observableFactory, BiConsumer<View, T> onNext,
                    BiConsumer<View, Throwable> onError, boolean firstOnly) {
            this.observableFactory = observableFactory;
            this.onNext = onNext;
            this.onError = onError;
            this.firstOnly = firstOnly;
        }

        void start() {
            stop();
            Observable<T> source = observableFactory.create();
            if (firstOnly) source = source.take(1);
            subscription = source
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::receive, error -> deliver(onError, error));
        }

        void stop() {
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
            hasValue = false;
            value = null;
        }

        private void receive(T newValue) throws Exception {
            value = newValue;
            hasValue = true;
            deliverCached();
        }

        void deliverCached() {
            View view = getView();
            if (!hasValue || view == null) return;
            T delivered = value;
            if (firstOnly) stop();
            try {
                onNext.accept(view, delivered);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
