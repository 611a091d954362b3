/*
 * Produces a label's display text: static labels show their title, while dynamic labels fill a
 * format string with the latest values of the states they watch. Values start at each state's
 * default, are replaced as state updates arrive through the home model, and the text is rebuilt
 * after each update.
 */
package savant.savantmvp.model.customscreens;

import androidx.collection.ArrayMap;

import com.selrono.core.data.customscreens.items.Label;
import com.selrono.core.state.StateManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.ResourceObserver;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import savant.savantmvp.model.sdk.HomeModel;

public class LabelModel extends ElementModel<Label> implements StateManager.ContentStateProvider {

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final ArrayMap<String, String> stateValueMap = new ArrayMap<>();
    private final Set<String> states = new HashSet<>();

    private final String formatString;

    LabelModel(Label label, HomeModel homeModel) {
        super(label, homeModel);
        // Escaping percent signs first keeps literal % out of format parsing and leaves the
        // inserted %s intact; for example "Level (__BO$__)%" becomes "Level %s%%" and then formats
        // to "Level 40%".
        final String rawFormatString = label.properties.formatString;
        formatString = rawFormatString == null
                ? null
                : rawFormatString.replace("%", "%%").replace("(__BO$__)", "%s");

        if(isDynamic()) {
            initStates();
        }
    }

    /**
     * A state name listed twice keeps one map entry, so both placeholders show the same value.
     */
    private void initStates() {
        final List<Label.State> states = element.properties.states;

        if(states != null) {

            for (int i = 0, j = states.size(); i < j; i++) {
                final Label.State state = states.get(i);

                this.states.add(state.state);
                stateValueMap.put(state.state, state.defaultValue);
            }
        }
    }

    /**
     * Values are passed in the order of the states list, so the Nth placeholder takes the Nth
     * listed state's current value.
     */
    public String getLabelText() {
        final List<Label.State> states = element.properties.states;

        if(isDynamic() && formatString != null) {
            if(states != null) {
                final String[] formatStrings = new String[states.size()];

                for (int i = 0, j = states.size(); i < j; i++) {
                    formatStrings[i] = stateValueMap.get(states.get(i).state);
                }

                return String.format(Locale.getDefault(), formatString, (Object[]) formatStrings);

            } else {
                // no states to fill in, so the raw format string is returned
                return element.properties.formatString;
            }

        } else {
            return element.properties.title;
        }
    }

    public boolean isDynamic() {
        return element.type == Label.LabelType.DYNAMIC;
    }

    /**
     * Values for states not listed in the label are ignored.
     */
    public void update(String state, String value) {
        if(stateValueMap.containsKey(state)) {
            stateValueMap.put(state, value);
        }
    }

    /**
     * Registration comes first so the watched states are tracked; each update is stored before the
     * whole text is rebuilt and emitted. Static labels do nothing.
     */
    public void startObservingDynamicText(ResourceObserver<String> observer) {
        if(isDynamic()) {
            homeModel.addContentStates(this);

            final Disposable subscription = homeModel.observeStates(getStates())
                    .doOnNext(content -> update(content.state, content.getStringValue()))
                    .map(content -> getLabelText())
                    .subscribeWith(observer);

            subscriptions.add(subscription);
        }
    }

    public void stopObservingDynamicText() {
        if(isDynamic()) {
            homeModel.removeContentStates(this);
            subscriptions.clear();
        }
    }

    @Override
    public Set<String> getStates() {
        return states;
    }
}
