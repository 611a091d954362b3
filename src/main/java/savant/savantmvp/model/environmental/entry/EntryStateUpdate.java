/*
 * Pairs one raw state update with the EntryLoad it belongs to and the value EntryGroupModel
 * decoded from it.
 */
package savant.savantmvp.model.environmental.entry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrono.core.connection.SavantMessages;

import savant.savantmvp.model.environmental.EnvironmentalStateUpdate;

public final class EntryStateUpdate extends EnvironmentalStateUpdate {

    private final EntryLoad load;
    private final Object data;

    EntryStateUpdate(SavantMessages.StateUpdate update, EntryLoad load, Object data) {
        super(update, load.getEntity());
        this.load = load;
        this.data = data;
    }

    @NonNull
    public EntryLoad getEntryLoad() {
        return load;
    }

    /**
     * Unchecked cast to the caller's expected type; a wrong type throws ClassCastException where
     * the result is used.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public int getType() {
        return getEntryLoad().entity.typeFromState(getState());
    }
}
