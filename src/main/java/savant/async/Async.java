package savant.async;

import savant.async.schedulers.AsyncSchedulers;
import savant.async.schedulers.ProductionSchedulers;
import savant.async.timers.ProductionTimers;
import savant.async.timers.Timers;

/**
 * Bundles the schedulers and timers one component hands out, so that both come from the same
 * place and one Async shares them.
 */
public class Async {
    public final AsyncSchedulers schedulers;
    public final Timers timers;

    public Async() {
        schedulers = new ProductionSchedulers();
        timers = new ProductionTimers();
    }
}
