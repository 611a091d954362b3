/*
 * Builds simulated thermostat history replies for two DIS request types. route picks a builder by
 * request name: stage history is random on/off samples, while HVAC history is built from fixed
 * step and sine-wave curves, 288 samples per series. The stage lists in the HVAC reply come from
 * comparing indoor temperature with the heat and cool set points. The fan relay series reruns that
 * same derivation, so fan samples line up with the stage samples in one reply. Each reply is a
 * single DISResults that echoes the request name and app and maps the public key constants to
 * integer lists.
 */
package com.selrono.core.data.simulation;

import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualHvacHistory {

    /**
     * Keys of the results map; each maps to a list of integer samples, and the stage and fan keys
     * hold 0 for off and 1 for on.
     */
    public static final String TEMP_INDOOR = "indoorTemp";
    public static final String HUMIDITY_INDOOR = "indoorHumidity";
    public static final String FAN_RELAY = "fanRelay";
    public static final String TEMP_OUTDOOR = "outdoorTemp";
    public static final String COOL_POINT = "coolPoint";
    public static final String HEAT_POINT = "heatPoint";
    public static final String HEAT_STAGE_1 = "heatStage1";
    public static final String HEAT_STAGE_2 = "heatStage2";
    public static final String HEAT_STAGE_3 = "heatStage3";
    public static final String COOL_STAGE_1 = "coolStage1";
    public static final String COOL_STAGE_2 = "coolStage2";

    /**
     * Returns null, not an empty list, when the request name is null or matches neither history
     * type.
     */
    public List<SavantMessages.MessageBase> route(SavantMessages.DISRequest request) {
        if (request.request != null) {
            if (request.request.equals("fetchStageHistory")) {
                return fetchStateHistory(request);
            } else if (request.request.equals("fetchHvacHistory")) {
                return fetchHvacHistory(request);
            }
        }
        return null;
    }

    /**
     * Unlike the HVAC reply, this one carries only the five stage lists, with no set point,
     * temperature, humidity or fan series.
     */
    private List<SavantMessages.MessageBase> fetchStateHistory(SavantMessages.DISRequest request) {
        List<SavantMessages.MessageBase> response = new ArrayList<>();

        SavantMessages.DISResults disResults = new SavantMessages.DISResults();
        disResults.request = request.request;
        disResults.app = request.app;

        // 1008 samples per stage, a different length from the 288 used by every HVAC history
        // series.
        Map<Object, Object> stageHistory = buildRandomStageData(1008);
        disResults.results = stageHistory;
        response.add(disResults);

        return response;
    }

    /**
     * Each sample draws r from 0, 1 or 2 by rounding a uniform value in [0, 2): below 0.5 gives 0,
     * from 0.5 up to 1.5 gives 1, and the rest give 2, so heating comes up about half the time and
     * cooling and idle about a quarter each.
     */
    @SuppressWarnings("unchecked")
    private Map<Object, Object> buildRandomStageData(int minuteSamples) {
        Map<Object, Object> results = new HashMap<>();
        List<Integer> h1 = new ArrayList<>();
        List<Integer> h2 = new ArrayList<>();
        List<Integer> h3 = new ArrayList<>();
        List<Integer> c1 = new ArrayList<>();
        List<Integer> c2 = new ArrayList<>();

        for(int x = 1; x <= minuteSamples; x++) {
            int r = Math.round((float)Math.random()* 2);
            int h = r == 1? 1 : 0;
            int c = r == 2 ? 1 : 0;
            // All three heat stages share one value and both cool stages share another, and r
            // can't be 1 and 2 at once, so no sample has heating and cooling on together.
            h1.add(h);
            h2.add(h);
            h3.add(h);
            c1.add(c);
            c2.add(c);
        }
        results.put(HEAT_STAGE_1, h1);
        results.put(HEAT_STAGE_2, h2);
        results.put(HEAT_STAGE_3, h3);
        results.put(COOL_STAGE_1, c1);
        results.put(COOL_STAGE_2, c2);
        return results;
    }

    /**
     * Derives stage on/off lists from the set point and indoor temperature series by a fixed set
     * of thresholds, with no randomness, so repeated calls return equal lists.
     */
    @SuppressWarnings("unchecked")
    private Map<Object, Object> buildSimpleStageData() {
        Map<Object, Object> results = new HashMap<>();

        List<Integer> coolPoints = buildCoolPointData();
        List<Integer> heatPoints = buildHeatPointData();
        List<Integer> indoorTemps = buildIndoorTempData();

        List<Integer> h1 = new ArrayList<>();
        List<Integer> h2 = new ArrayList<>();
        List<Integer> h3 = new ArrayList<>();
        List<Integer> c1 = new ArrayList<>();
        List<Integer> c2 = new ArrayList<>();

        int heatPoint = 68;
        int coolPoint = 72;
        int indoorTemp = 70;

        // Index x of each input list is read for x from 1 to 288, so index 0 is never used, stage
        // sample k uses inputs at index k + 1, and on the last pass the 288-long lists fail the
        // size guard and the previous values carry over.
        for(int x = 1; x <= 12 * 24; x++) {
            if (heatPoints.size() > x) {
                heatPoint = heatPoints.get(x);
                // A zero reading falls back to the starting default; the generators shown here
                // never yield 0, so these fallbacks only matter for other input lists.
                if (heatPoint == 0) {
                    heatPoint = 68;
                }
            }
            if (coolPoints.size() > x) {
                coolPoint = coolPoints.get(x);
                if (coolPoint == 0) {
                    coolPoint = 72;
                }
            }
            if (indoorTemps.size() > x) {
                indoorTemp = indoorTemps.get(x);
                if (indoorTemp == 0) {
                    indoorTemp = 70;
                }
            }
            // indoorTemp < heatPoint + 1 means the indoor temperature is at or below the heat point.
            // Heat is tested first, so it wins if the heat point ever reaches the cool point.
            if (indoorTemp < (heatPoint + 1)) {
                // run heat stage
                c1.add(0);
                c2.add(0);
                h1.add(1);
                // The gap below the heat point picks the extra stages: a gap of 1 runs stage 1
                // only, 2 adds stage 2, and any other gap, including 0 or 3 and more, runs all
                // three. Example: heat point 68 with indoor 66 gives 2, so stages 1 and 2 run.
                switch (heatPoint - indoorTemp) {
                    case 2:
                        h2.add(1);
                        h3.add(0);
                        break;
                    case 1:
                        h2.add(0);
                        h3.add(0);
                        break;
                    default:
                        h2.add(1);
                        h3.add(1);
                        break;
                }
            } else if (indoorTemp > (coolPoint - 1)) {  // run cool stage
                h1.add(0);
                h2.add(0);
                h3.add(0);
                c1.add(1);
                // This value is 1 at the cool point and 2 one degree above, both running stage 1
                // only; from two degrees above it is 3 or more and stage 2 joins. Example: cool
                // point 72 with indoor 74 gives 3, so both cool stages run.
                switch (indoorTemp - coolPoint + 1) {
                    case 2:
                    case 1:
                        c2.add(0);
                        break;
                    default:
                        c2.add(1);
                        break;
                }
            } else {  // all stages off
                h1.add(0);
                h2.add(0);
                h3.add(0);
                c1.add(0);
                c2.add(0);
            }
        }
        results.put(HEAT_STAGE_1, h1);
        results.put(HEAT_STAGE_2, h2);
        results.put(HEAT_STAGE_3, h3);
        results.put(COOL_STAGE_1, c1);
        results.put(COOL_STAGE_2, c2);
        return results;
    }

    /**
     * The fan is on whenever heat or cool stage 1 runs, plus a fixed duty pattern; because the
     * stage data is deterministic, this recomputation matches the stage lists returned beside it.
     */
    private List<Integer> buildFanRelayData() {
        List<Integer> fanRelay = new ArrayList<>();
        Map<Object, Object> stageResults = new HashMap<>(buildSimpleStageData());
        List<Integer> heatStage1 = (List<Integer>)stageResults.get(HEAT_STAGE_1);
        List<Integer> coolStage1 = (List<Integer>)stageResults.get(COOL_STAGE_1);
        for(int x = 0; x <  12 * 24; x++) {
            // Since 15 divides 45, x % 15 equals x % 45 exactly when x % 45 is below 15, forcing
            // the fan on for the first 15 samples of every 45: 0-14, 45-59, 90-104 and so on.
            if (x % 15 == x % 45) {
                fanRelay.add(1);
            } else if (heatStage1.get(x) == 1 || coolStage1.get(x) == 1) {
                fanRelay.add(1);
            } else {
                fanRelay.add(0);
            }
        }
        return fanRelay;
    }

    /**
     * Step profile stored at index x - 1: 55 for x below 25, 68 for x from 25 to 99, 72 for 100 to
     * 124, and 55 again from 125 to 288.
     */
    private List<Integer> buildHeatPointData() {
        List<Integer> heatPoints = new ArrayList<>();
        for(int x = 1; x <= 12 * 24; x++) {
            int pt = 55;
            if (x >= 25) {
                if (x < 100) {
                    pt = 68;
                } else if (x < 125) {
                    pt = 72;
                }
            }
            heatPoints.add(pt);
        }
        return heatPoints;
    }

    private List<Integer> buildHumidityData() {
        List<Integer> humidity = new ArrayList<>();
        for(int x = 1; x <= 12 * 24; x++) {
            // The cosine term is added inside the sine's argument, bending the wave's shape;
            // values stay within 47 to 63 and repeat every 180 samples, since each step advances 2
            // degrees.
            int n = (int)Math.round(8 * Math.sin(Math.toRadians(2*x) + Math.cos(Math.toRadians(2*x)))) + 55;
            humidity.add(n);
        }
        return humidity;
    }

    /**
     * Cool points step through 70, 58, 68 and 75 by index, and each is then raised to at least the
     * heat point at the same index plus 4, so the cool point always sits 4 or more above the heat
     * point. Example: index 50 starts at 58, its heat point is 68, so 72 is stored.
     */
    private List<Integer> buildCoolPointData() {
        List<Integer> lowSet = new ArrayList<>();
        List<Integer> heatPoint = buildHeatPointData();
        for(int x = 0; x < 12 * 24; x++) {
            int pt  = 75;
            if (x<35) {
                pt = 70;
            } else if (x < 90) {
                pt = 58;
            } else if (x < 140) {
                pt = 68;
            }

            int hp = heatPoint.get(x) + 4;
            if (hp > pt) {
                pt = hp;
            }
            lowSet.add(pt);
        }
        return lowSet;
    }

    /**
     * Indoor curve stays within 61 to 75 and repeats every 120 samples at 3 degrees per step; it
     * is public and also feeds the stage derivation.
     */
    public List<Integer> buildIndoorTempData() {
        List<Integer> indoor = new ArrayList<>();
        for(int x = 1; x <= 12 * 24; x++) {
            int n = (int)Math.round(7 * Math.sin(Math.toRadians(3*x) + Math.cos(Math.toRadians(3*x)))) + 68;
            indoor.add(n);
        }
        return indoor;
    }

    /**
     * Combines the derived stage lists with six more series under the key constants, each 288
     * long; the stage data is built twice, here and inside the fan relay builder, and both runs
     * give equal lists.
     */
    @SuppressWarnings("unchecked")
    private List<SavantMessages.MessageBase> fetchHvacHistory(SavantMessages.DISRequest request) {
        List<SavantMessages.MessageBase> response = new ArrayList<>();

        SavantMessages.DISResults disResults = new SavantMessages.DISResults();
        disResults.request = request.request;
        disResults.app = request.app;

        Map<Object, Object> hvacHistory = new HashMap<>(buildSimpleStageData());
        List<Integer> coolPoints = buildCoolPointData();
        List<Integer> heatPoints = buildHeatPointData();
        List<Integer> humidity = buildHumidityData();
        List<Integer> fanRelayPoints = buildFanRelayData();
        List<Integer> indoorTemps = buildIndoorTempData();
        List<Integer> outdoorTemps = new ArrayList<>();
        for(int x = 1; x <= 12 * 24; x++) {
            // Outdoor curve uses a 2 degree step in the sine and a 3 degree step in the inner
            // cosine, staying within 52 to 68.
            int n = (int)Math.round(8 * Math.sin(Math.toRadians(2*x) + Math.cos(Math.toRadians(3*x)))) + 60;
            outdoorTemps.add(n);
        }

        hvacHistory.put(COOL_POINT, coolPoints);
        hvacHistory.put(HEAT_POINT, heatPoints);
        hvacHistory.put(HUMIDITY_INDOOR, humidity);
        hvacHistory.put(FAN_RELAY, fanRelayPoints);
        hvacHistory.put(TEMP_INDOOR, indoorTemps);
        hvacHistory.put(TEMP_OUTDOOR, outdoorTemps);

        disResults.results = hvacHistory;
        response.add(disResults);

        return response;
    }

}
