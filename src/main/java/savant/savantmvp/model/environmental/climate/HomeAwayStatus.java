/*
 * Parses home or away text case-insensitively into HomeAwayStatus.
 */
package savant.savantmvp.model.environmental.climate;

import android.util.Log;

public enum HomeAwayStatus {
    HOME,
    AWAY;

    public static final HomeAwayStatus fromString(String value) {
        if(HOME.name().equalsIgnoreCase(value)) {
            return HOME;
        } else if(AWAY.name().equalsIgnoreCase((value))) {
            return AWAY;
        } else {
            // Unrecognised text, including null, is logged as an error and read as AWAY, whereas
            // GlobalClimateStates reads a missing value as HOME.
            Log.e(HomeAwayStatus.class.getSimpleName(), "Cannot parse value : " + value);
            return AWAY;
        }
    }
}
