/*
 * Wraps a state update together with the entity it concerns, and reads the update's loosely typed
 * value as a string, boolean, float or clamped int. getFlooredInt and parseValueToFloat both
 * branch on the runtime type of the raw value. Both return Integer.MIN_VALUE for a null value, an
 * unparsable string or an unhandled type, so callers must test for that sentinel.
 */
package savant.savantmvp.model.environmental;

import android.text.TextUtils;

import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;

public class EnvironmentalStateUpdate {

    private final SavantMessages.StateUpdate stateUpdate;
    private final SavantEntities.Entity entity;

    public EnvironmentalStateUpdate(SavantMessages.StateUpdate update, SavantEntities.Entity e) {
        stateUpdate = update;
        entity = e;
    }

    public int getHVACStateType() {
        return entity.typeFromState(getState());
    }

    public SavantEntities.Entity getEntity() {
        return entity;
    }

    /**
     * A null state name becomes an empty string, so getHVACStateType never passes null to
     * typeFromState.
     */
    public String getState() {
        if (stateUpdate.state != null)
            return stateUpdate.state;

        return "";
    }

    public Boolean getBoolValue() {
        return stateUpdate.getBoolValue();
    }

    public String getStringValue() {
        return stateUpdate.getStringValue();
    }

    public Float getFloatValue() { return stateUpdate.getFloatValue(); }

    /**
     * The int cast truncates toward zero, so "-2.7" gives -2 and a Double 71.9 gives 71; a float
     * too large for int saturates at Integer.MAX_VALUE.
     */
    public int getFlooredInt() {
        if (stateUpdate.value == null) return Integer.MIN_VALUE;
        if (stateUpdate.value instanceof String) {
            return (int) parseValueToFloat();
        }
        if (stateUpdate.value instanceof Float) {
            return ((Float) stateUpdate.value).intValue();
        }
        if (stateUpdate.value instanceof Double) {
            return ((Double) stateUpdate.value).intValue();
        }
        if (stateUpdate.value instanceof Integer) {
            return (Integer) stateUpdate.value;
        }
        if (stateUpdate.value instanceof Long) {
            return longToInt((Long) stateUpdate.value);
        }
        return Integer.MIN_VALUE;
    }

    private float parseValueToFloat() {
        if (stateUpdate.value == null) {
            return (float) Integer.MIN_VALUE;
        }
        if (stateUpdate.value instanceof String) {
            String value = SavantEntities.HVACEntity.formatHVACValue((String) stateUpdate.value);
            if (!TextUtils.isEmpty(value)) {
                // Keeps only digits, minus signs and dots, so a value such as "72.5°F" becomes
                // "72.5". Text left empty or malformed, such as "-" or "1.2.3", makes parseFloat
                // throw and yields the sentinel.
                value = value.replaceAll("[^-0-9.]", "");
                try {
                    return Float.parseFloat(value);
                } catch (Exception e) {
                    return (float) Integer.MIN_VALUE;
                }
            }
            return (float) Integer.MIN_VALUE;
        }
        if (stateUpdate.value instanceof Float) {
            return (Float) stateUpdate.value;
        }
        if (stateUpdate.value instanceof Double) {
            return ((Double) stateUpdate.value).floatValue();
        }
        if (stateUpdate.value instanceof Integer) {
            return ((Integer)stateUpdate.value).floatValue();
        }
        if (stateUpdate.value instanceof Long) {
            return (float)longToInt((Long) stateUpdate.value);
        }
        return (float) Integer.MIN_VALUE;
    }

    /**
     * Clamps into int range before narrowing, so 5000000000L gives 2147483647 rather than the
     * wrapped value a bare cast would produce.
     */
    private static int longToInt(long in) {
        return (int)Math.max(Integer.MIN_VALUE, (Math.min(in, Integer.MAX_VALUE)));
    }
}
