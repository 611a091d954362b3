package savant.async.schedulers;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;

/**
 * The schedulers that models, presenters and latchers subscribe and observe on.
 */
public interface AsyncSchedulers {
    /** Blocking work: disk, database and network. */
    Scheduler io();

    /** CPU-bound work. */
    Scheduler computation();

    /** The Android main (UI) thread. */
    Scheduler mainThread();

    /** Runs the work on the calling thread. */
    Scheduler immediate();

    /** Runs the work on the given executor. */
    Scheduler from(Executor executor);
}
