/*
 * Hands out RxJava's shared schedulers for each role in AsyncSchedulers, with the main thread
 * taken from RxAndroid.
 */
package savant.async.schedulers;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The RxJava schedulers used while the app runs.
 */
public class ProductionSchedulers implements AsyncSchedulers {

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler immediate() {
        // Trampoline runs work on the calling thread but queues nested work until the current task
        // returns.
        return Schedulers.trampoline();
    }

    @Override
    public Scheduler from(Executor executor) {
        // Each call wraps the executor in a new Scheduler.
        return Schedulers.from(executor);
    }
}
