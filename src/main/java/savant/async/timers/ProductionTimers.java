/*
 * Builds timers from RxJava's Observable factories in milliseconds on their default scheduler.
 */
package savant.async.timers;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * Timers that run on RxJava's computation scheduler.
 */
public class ProductionTimers implements Timers {

    @Override
    public Observable<Long> timer(long delayMillis) {
        // Ticks arrive on a computation thread, so UI work needs observeOn to the main thread.
        return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<Long> interval(long initialDelayMillis, long periodMillis) {
        return Observable.interval(initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
    }
}
