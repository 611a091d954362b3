/*
 * Wraps one custom-screen button: it picks the title to show from the current toggle state, sends
 * the matching press, hold or release message through the home model, and reports toggle changes
 * by watching the button's single state. Observation must be started before state updates arrive;
 * each update changes the stored value that the title getters read.
 */
package savant.savantmvp.model.customscreens;

import android.text.TextUtils;

import com.selrono.core.data.customscreens.items.Button;
import com.selrono.core.state.StateManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.ResourceObserver;

import java.util.HashSet;
import java.util.Set;

import savant.savantmvp.model.sdk.HomeModel;

public class ButtonModel extends ElementModel<Button> implements StateManager.ContentStateProvider {

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final Set<String> states = new HashSet<>();
    /**
     * Last value received from the observed state; false until the first update.
     */
    private boolean stateValue;

    ButtonModel(Button button, HomeModel homeModel) {
        super(button, homeModel);
        initStates();
    }

    /**
     * A missing or empty state name leaves the set empty, so observing watches no states.
     */
    private void initStates() {
        final String state = getStateName();
        if (!TextUtils.isEmpty(state)) {
            states.add(state);
        }
    }

    private String getStateName() {
        return element.properties.state;
    }

    public String getButtonText() {
        if(getToggleState() && !TextUtils.isEmpty(element.properties.toggleTitle)) {
            return element.properties.toggleTitle;
        }
        return element.properties.title;
    }

    /**
     * Returns the title the button would show in the opposite toggle state, for example the plain
     * title while toggled.
     */
    public String getToggledButtonText() {
        if(!getToggleState() && !TextUtils.isEmpty(element.properties.toggleTitle)) {
            return element.properties.toggleTitle;
        }
        return element.properties.title;
    }

    public void sendPressRequest(boolean toggleState) {

        if(toggleState) {
            homeModel.sendMessage(element.properties.togglePressRequest);
        } else {
            homeModel.sendMessage(element.properties.pressRequest);
        }
    }





    public void sendHoldRequest(boolean toggleState) {
        if(toggleState) {
            homeModel.sendMessage(element.properties.toggleHoldRequest);
        } else {
            homeModel.sendMessage(element.properties.holdRequest);
        }
    }

    public void sendReleaseRequest(boolean toggleState) {
        if(toggleState) {
            homeModel.sendMessage(element.properties.toggleReleaseRequest);
        } else {
            homeModel.sendMessage(element.properties.releaseRequest);
        }
    }

    private boolean getInvertState() {
        return element.properties.invertState != null ? element.properties.invertState : false;
    }

    public boolean getToggleState() {
        // Acts as an exclusive-or: with invertState true and a received false, the button counts
        // as toggled.
        return getInvertState() != stateValue;
    }

    public int getHoldDelay() {
        if(element.properties.holdDelay == null) return 250;

        return delayToInt(element.properties.holdDelay);
    }

    public int getHoldRepeatInterval() {
        if(element.properties.holdRepeatInterval == null) return 200;
        return delayToInt(element.properties.holdRepeatInterval);
    }

    public boolean sendReleaseAfterHold() {
        if(element.properties.sendReleaseAfterHold == null) return false;
        return element.properties.sendReleaseAfterHold;
    }

    /**
     * Scales by 1000 and truncates, so 0.25 becomes 250, matching the scale of the default delays.
     */
    private int delayToInt(Float time) {
        return (int) (time * 1000);
    }

    private boolean update (boolean state) {
        this.stateValue = state;
        return getToggleState();
    }

    /**
     * Adds this as a content-state provider before subscribing so its state is tracked; each
     * emission updates stateValue and passes on the derived toggle state. Calling this twice keeps
     * both subscriptions until stop.
     */
    public void startObservingToggleValue(ResourceObserver<Boolean> observer) {
        homeModel.addContentStates(this);

        final Disposable subscription = homeModel.observeStates(getStates())
                .map(content -> update(content.getBoolValue()))
                .subscribeWith(observer);

        subscriptions.add(subscription);
    }

    public void stopObservingToggleValue() {
        homeModel.removeContentStates(this);
        subscriptions.clear();
    }

    @Override
    public Set<String> getStates() {
        return states;
    }
}
