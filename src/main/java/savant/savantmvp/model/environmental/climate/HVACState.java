/*
 * Parses a state string case-insensitively into HVACState: "cooling" or "HEATING" match their
 * constants, and null, empty or any other text falls back to IDLE.
 */
package savant.savantmvp.model.environmental.climate;

public enum HVACState {
    IDLE,
    COOLING,
    HEATING;

    public static HVACState fromString(final String value) {
        if(COOLING.toString().equalsIgnoreCase(value)) {
            return COOLING;
        } else if(HEATING.toString().equalsIgnoreCase(value)) {
            return HEATING;
        } else {
            return IDLE;
        }
    }
}
