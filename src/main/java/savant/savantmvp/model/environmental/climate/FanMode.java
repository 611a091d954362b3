/*
 * Maps an integer fan-mode type to FanMode: only code 11 gives MODE_FAN_ON, and every other value
 * gives MODE_FAN_AUTO.
 */
package savant.savantmvp.model.environmental.climate;

public enum FanMode {
    MODE_FAN_AUTO,
    MODE_FAN_ON;

    public static FanMode fromInt(int type) {
        switch(type) {
            case 11: return MODE_FAN_ON;
        }
        //returning auto as default
        return MODE_FAN_AUTO;
    }
}
