/*
 * Base for models that supply content states: it listens on the bus for the home becoming ready
 * and then re-adds itself to the global state manager, but only after an earlier registerStates
 * call found that manager present.
 */
package savant.savantmvp.model.common;

import com.selrono.Savant;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.core.state.StateManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Set;

@Deprecated
public abstract class AbstractSavantModel implements StateManager.ContentStateProvider {

    /**
     * Set only when registration reached a non-null state manager, so a home-ready event before
     * that adds nothing.
     */
    private boolean hadRegisteredStates = false;

    private Object eventListenerDelegate = new Object() {
        @Subscribe
        public void onHomeReady(HomeReadyEvent event) {
            reRegisterStates();
        }
    };

    public AbstractSavantModel(Bus bus) {
        bus.register(eventListenerDelegate);
        bus.register(this);
    }

    public void registerStates() {
        final StateManager states = Savant.states;
        if (states != null) {
            states.addContentStates(this);
            hadRegisteredStates = true;
        }
    }

    public void reRegisterStates() {
        if (hadRegisteredStates) {
            registerStates();
        }
    }

    @Override
    public Set<String> getStates() {
        return null;
    }
}
