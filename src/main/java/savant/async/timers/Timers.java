package savant.async.timers;

import io.reactivex.Observable;

/**
 * Delays and periodic ticks, in milliseconds.
 */
public interface Timers {
    /** Emits 0 once after the delay, then completes. */
    Observable<Long> timer(long delayMillis);

    /** Emits 0, 1, 2, ... the first after initialDelayMillis, then every periodMillis. */
    Observable<Long> interval(long initialDelayMillis, long periodMillis);
}
