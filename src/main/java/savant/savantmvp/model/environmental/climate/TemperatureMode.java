/*
 * Maps integer mode codes to TemperatureMode: 0 gives MODE_OFF, 13 MODE_AUTO, 14 MODE_COOL and 15
 * MODE_HEAT, and any other code also yields MODE_OFF.
 */
package savant.savantmvp.model.environmental.climate;

public enum TemperatureMode {
    MODE_AUTO,
    MODE_COOL, 
    MODE_HEAT,
    MODE_OFF;

    public static TemperatureMode fromInt(int state)
    {
        switch(state) {
            case  0: return MODE_OFF;
            case 13: return MODE_AUTO;
            case 14: return MODE_COOL;
            case 15: return MODE_HEAT;
        }
        //returning 'OFF' as default
        return MODE_OFF;
    }
}
