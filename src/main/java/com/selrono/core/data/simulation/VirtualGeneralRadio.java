/*
 * Simulates an AM, FM or combined AM/FM radio for demo use, holding the tuned frequency, current
 * band and presets in memory and answering station queries from maps loaded from a demo data map.
 * initDemoServiceData fills the station maps and presets, after which the getters look up the
 * station at the current frequency and fall back to fixed demo text when none is stored. Tuning
 * enters through setters, up/down stepping, presets or a digit buffer; all of them end in
 * setAMRadioFrequency(int) or setFMRadioFrequency(int, int), which clamp to the band range and
 * switch the current band. Digit entry needs pressNumberButton calls followed by pressNumberEnter,
 * which parses and then clears the buffer.
 */
package com.selrono.core.data.simulation;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  This class simulates Radio.
 */

public class VirtualGeneralRadio {
    /**
     * Codes used both for the fixed radio type and for the band currently tuned; a MULTIBAND radio
     * is always tuned to either AM or FM.
     */
    public static final int AM = 0;
    public static final int FM = 1;
    public static final int MULTIBAND = 2;

    /**
     * Passed instead of an empty preset slot; as AM it parses to -1 and clamps to the AM minimum,
     * while the FM string parser rejects it and leaves the frequency unchanged.
     */
    private static final String NULL_STR = "-1";

    /**
     * AM frequencies are whole numbers from 530 to 1710; FM is held as a whole part from 88 to 107
     * plus a single tenths digit, with 1 and 9 used as the tenths values when clamping to the
     * bottom or top.
     */
    private static final int FREQUENCY_MAX_AM = 1710;
    private static final int FREQUENCY_MIN_AM = 530;
    private static final int FREQUENCY_WHOLE_MAX_FM = 107;
    private static final int FREQUENCY_WHOLE_MIN_FM = 88;
    private static final int FREQUENCY_PART_MAX_FM = 9;
    private static final int FREQUENCY_PART_MIN_FM = 1;

    /**
     * Step unit: AM moves by ten times this value, FM by two tenths.
     */
    private static final int FREQUENCY_PART_INTERVAL = 1;

    private static final String TAG = "VirtualGeneralRadio";

    /**
     * Fixed at construction; currentRadioMode is the band actually tuned and only changes
     * independently for MULTIBAND.
     */
    private int radioType;
    private int currentRadioMode;

    /**
     * FM frequency kept as two ints, so 99.3 is whole 99 and part 3; the station map key is
     * rebuilt from them as "99.3".
     */
    private int currentFrequencyWhole_FM;
    private int currentFrequencyPart_FM;
    private int currentFrequency_AM;
    /**
     * Presets run from minPresetNumber to maxPresetNumber, 1 to 6, and index presetList directly.
     */
    private int currentPresetNumber;
    private int maxPresetNumber;
    private int minPresetNumber;

    /**
     * Digits typed so far for direct frequency entry, capped at eight characters by
     * pressNumberButton.
     */
    private StringBuffer frequencyInputBuffer;
    // store syntactically correct values that were selected offline as preset number to value

    private String[] presetList;

    /**
     * Scratch reference; each station loop assigns a new map to it before filling, so stored
     * entries are never shared.
     */
    private Map<String, Object> radioStationInfo;
    /**
     * FM stations keyed by the normalized "whole.tenth" string; AM stations keyed by the integer
     * frequency.
     */
    private Map<String, Map<String, Object>> fmRadioStationMap;
    private Map<Integer, Map<String, Object>> amRadioStationMap;

    /**
     * Starts tuned to FM 99.3 or AM 1095 with preset 1; a MULTIBAND radio begins in FM mode, while
     * a single-band radio's mode equals its type.
     */
    public VirtualGeneralRadio(int type) {
        currentFrequencyWhole_FM = 99;
        currentFrequencyPart_FM = 3;
        currentFrequency_AM = 1095;
        currentPresetNumber = 1;
        radioType = type;

        minPresetNumber = 1;
        maxPresetNumber = 6;

        if (type == MULTIBAND) {
            currentRadioMode = FM;
        } else {
            currentRadioMode = radioType;
        }

        frequencyInputBuffer = new StringBuffer();
        amRadioStationMap = new HashMap<Integer, Map<String, Object>>();
        fmRadioStationMap = new HashMap<String, Map<String, Object>>();

        // presets are numbered from 1, so index 0 stays unused
        presetList = new String[maxPresetNumber + 1];
    }

    /**
     * Loads station and preset data according to the radio type: AM or FM use their own section's
     * presets, while MULTIBAND loads both station lists but takes presets only from the
     * "MultibandRadio" section.
     */
    public void initDemoServiceData(Map<Object, Object> data) {

        Map<Object, Object> presets = null;

        // A missing section leaves its station map empty and presets null, so the getters then
        // return their demo placeholders.
        switch (radioType) {
            case AM: {
                Map<String, Object> amRadio = (Map<String, Object>) data.get("AMRadio");
                if (amRadio != null) {
                    presets = (Map<Object, Object>) amRadio.get("Presets");
                    initDemoServiceData_AM(amRadio);
                }
                break;
            }
            case FM: {

                Map<String, Object> fmRadio = (Map<String, Object>) data.get("FMRadio");
                if (fmRadio != null) {
                    presets = (Map<Object, Object>) fmRadio.get("Presets");
                    initDemoServiceData_FM(fmRadio);
                }
                break;
            }
            case MULTIBAND: {
                Map<String, Object> amRadio = (Map<String, Object>) data.get("AMRadio");
                if (amRadio != null) {
                    initDemoServiceData_AM(amRadio);
                }
                Map<String, Object> fmRadio = (Map<String, Object>) data.get("FMRadio");
                if (fmRadio != null) {
                    initDemoServiceData_FM(fmRadio);
                }
                Map<Object, Object> multibandRadio = (Map<Object, Object>) data.get("MultibandRadio");
                if (multibandRadio != null) {
                    presets = (Map<Object, Object>) multibandRadio.get("Presets");
                }
                break;
            }
        }

        // Preset keys are numeric strings used directly as array indexes, so they are expected to
        // lie in 1 to 6; values are stored unparsed and parsed only when setPreset applies them to
        // the current band.
        if (presets != null) {
            // preset number -> frequency string
            for (Map.Entry<Object, Object> entry : presets.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                int presetKey = Integer.parseInt(key);
                presetList[presetKey] = value;
            }
        }
    }

    /**
     * Each entry's "Frequency" string is parsed to an int that is both stored in the station info
     * and used as the map key, so a later entry with the same frequency replaces an earlier one.
     */
    public void initDemoServiceData_AM(Map<String, Object> amRadioData) {
        Map<Object, Object> amRadioStationList = (Map<Object, Object>) amRadioData.get("RadioStationList");

        for (Map.Entry<Object, Object> entry : amRadioStationList.entrySet()) {
            radioStationInfo = new HashMap<String, Object>();
            Map<Object, Object> tuningParams = (Map<Object, Object>) entry.getValue();
            radioStationInfo.put("ArtistName", tuningParams.get("ArtistName"));
            radioStationInfo.put("CategoryName", tuningParams.get("CategoryName"));
            radioStationInfo.put("StationName", tuningParams.get("StationName"));
            radioStationInfo.put("Frequency", Integer.parseInt((String)tuningParams.get("Frequency")));
            radioStationInfo.put("SongTitle", tuningParams.get("SongTitle"));

            amRadioStationMap.put(Integer.parseInt((String) tuningParams.get("Frequency")), radioStationInfo);
        }
    }

    /**
     * Builds FM station entries whose key and stored "Frequency" share the same one-decimal form,
     * so lookups from the current whole and part values find them.
     */
    public void initDemoServiceData_FM(Map<String, Object> fmRadioData) {
        Map<Object, Object> fmRadioStationList = (Map<Object, Object>) fmRadioData.get("RadioStationList");

        for (Map.Entry<Object, Object> entry : fmRadioStationList.entrySet()) {
            radioStationInfo = new HashMap<String, Object>();
            Map<Object, Object> tuningParams = (Map<Object, Object>) entry.getValue();

            // parse two-part frequency number
            Pattern regex = Pattern.compile("(\\d+)\\D(\\d+)");
            // Needs digits, any single non-digit separator, then digits; text that does not match
            // is logged and that station is skipped.
            Matcher m = regex.matcher((CharSequence) tuningParams.get("Frequency"));
            if (m.matches()) {
                // Reduces the fractional digits to their leading digit, e.g. "99.30" gives 30,
                // then 3, producing key "99.3".
                int freqPart = Integer.parseInt(m.group(2));
                while (freqPart >= 10) {
                    freqPart /= 10;
                }

                final String frequency = m.group(1) + '.' + freqPart;

                radioStationInfo.put("ArtistName", tuningParams.get("ArtistName"));
                radioStationInfo.put("CategoryName", tuningParams.get("CategoryName"));
                radioStationInfo.put("StationName", tuningParams.get("StationName"));
                radioStationInfo.put("Frequency", frequency);
                radioStationInfo.put("SongTitle", tuningParams.get("SongTitle"));

                fmRadioStationMap.put(frequency, radioStationInfo);

            } else {
                Log.e("DEMO Radio", "Freq not matched :" + (String) tuningParams.get("Frequency"));
            }
        }
    }

    public void setDefaultStates(Map<Object, Object> map) {

    }

    /**
     * Each current-station getter follows the same path: look up the station for the current band,
     * return the stored field, or return a demo placeholder when no station exists at that
     * frequency.
     */
    public String getCurrentArtistName() {
        switch (currentRadioMode) {
            case AM: {
                if (amRadioStationMap.get(currentFrequency_AM) != null) {
                    return (String) amRadioStationMap.get(currentFrequency_AM).get("ArtistName");
                }
                break;
            }
            case FM: {
                // Key rebuilt as whole + "." + part, e.g. 101 and 1 give "101.1", matching the
                // keys made in initDemoServiceData_FM.
                if (fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM) != null) {
                    return (String) fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM).get("ArtistName");
                }
            }
        }

        return "Demo - Artist Name";
    }

    public String getCurrentCategoryName() {
        switch (currentRadioMode) {
            case AM: {
                if (amRadioStationMap.get(currentFrequency_AM) != null) {
                    return (String) amRadioStationMap.get(currentFrequency_AM).get("CategoryName");
                }
                break;
            }
            case FM: {
                if (fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM) != null) {
                    return (String) fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM).get("CategoryName");
                }
            }
        }

        return "Demo - Category Name";
    }

    public String getCurrentChannelName() {
        switch (currentRadioMode) {
            case AM: {
                if (amRadioStationMap.get(currentFrequency_AM) != null) {
                    return (String) amRadioStationMap.get(currentFrequency_AM).get("StationName");
                }
                break;
            }
            case FM: {
                if (fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM) != null) {
                    return (String) fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM).get("StationName");
                }
            }
        }

        return "Demo - Channel Name";
    }

    public String getCurrentChannelNumber() {
        switch (currentRadioMode) {
            case AM: {
                if (amRadioStationMap.get(currentFrequency_AM) != null) {
                    // AM entries store the frequency as an Integer, hence toString; FM entries
                    // already store it as a string.
                    return amRadioStationMap.get(currentFrequency_AM).get("Frequency").toString();
                }
                break;
            }
            case FM: {
                if (fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM) != null) {
                    return (String) fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM).get("Frequency");
                }
            }
        }

        return "Demo - Channel Number";
    }

    public String getCurrentSongTitle() {
        switch (currentRadioMode) {
            case AM: {
                if (amRadioStationMap.get(currentFrequency_AM) != null) {
                    return (String) amRadioStationMap.get(currentFrequency_AM).get("SongTitle");
                }
                break;
            }
            case FM: {
                if (fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM) != null) {
                    return (String) fmRadioStationMap.get(currentFrequencyWhole_FM + "." + currentFrequencyPart_FM).get("SongTitle");
                }
            }
        }

        return "Demo - Song Title";
    }

    public String getCurrentAMFrequency() {
        return Integer.toString(currentFrequency_AM);
    }

    public String getCurrentFMFrequency() {
        return getCurrentFMFrequencyWhole() + '.' + getCurrentFMFrequencyPart();
    }

    public String getCurrentFMFrequencyWhole() {
        return Integer.toString(currentFrequencyWhole_FM);
    }

    public String getCurrentFMFrequencyPart() {
        return Integer.toString(currentFrequencyPart_FM);
    }

    /**
     * Any mode other than AM is reported in FM form, e.g. "99.3".
     */
    public String getMultibandFrequency() {
        if (currentRadioMode == AM) {
            return getCurrentAMFrequency();
        } else {
            return getCurrentFMFrequencyWhole() + '.' + getCurrentFMFrequencyPart();
        }
    }

    /**
     * Ignored on an FM-only radio; otherwise clamps, e.g. 2000 becomes 1710 and 100 becomes 530,
     * and switches the band to AM.
     */
    public void setAMRadioFrequency(int frequency) {
        if (radioType == AM || radioType == MULTIBAND) {
            if (frequency < FREQUENCY_MIN_AM) {
                currentFrequency_AM = FREQUENCY_MIN_AM;
            } else if (frequency > FREQUENCY_MAX_AM) {
                currentFrequency_AM = FREQUENCY_MAX_AM;
            } else {
                currentFrequency_AM = frequency;
            }
            currentRadioMode = AM;
        }
    }

    /**
     * String entry point for AM; null, empty or non-integer input is only logged and leaves the
     * state unchanged.
     */
    public void setAMRadioFrequency(String frequencyStr) {
        if (frequencyStr != null && !frequencyStr.isEmpty()) {
            try {
                setAMRadioFrequency(Integer.parseInt(frequencyStr));
            } catch (NumberFormatException e) {
                Log.d(TAG, "Input String doesn't match AM radio format : " + frequencyStr);
            }
        } else {
            Log.d(TAG, "AM Frequency String is null or empty");
        }
    }

    /**
     * Ignored on an AM-only radio; an out-of-range whole part clamps to 107.9 or 88.1, while an
     * in-range whole part is stored with the given tenths value as is. The band switches to FM.
     */
    public void setFMRadioFrequency(int frequencyWhole, int frequencyPart) {
        if (radioType == FM || radioType == MULTIBAND) {
            if (frequencyWhole > FREQUENCY_WHOLE_MAX_FM) {
                currentFrequencyWhole_FM = FREQUENCY_WHOLE_MAX_FM;
                currentFrequencyPart_FM = FREQUENCY_PART_MAX_FM;
                Log.d(TAG, "Input frequency is not in FM radio range : " + frequencyWhole + '.' +
                frequencyPart);
            } else if (frequencyWhole < FREQUENCY_WHOLE_MIN_FM) {
                currentFrequencyWhole_FM = FREQUENCY_WHOLE_MIN_FM;
                currentFrequencyPart_FM = FREQUENCY_PART_MIN_FM;
                Log.d(TAG, "Input frequency is not in FM radio range : " + frequencyWhole + '.' +
                frequencyPart);
            } else {
                currentFrequencyWhole_FM = frequencyWhole;
                currentFrequencyPart_FM = frequencyPart;
            }
            currentRadioMode = FM;
        }
    }

    public void setFMRadioFrequency(String frequencyStr) {
        // Actually, frequencyPart should be checked its string length is one (1).
        // But to prevent operation trouble. Allow more length with strip some high digits.
        Pattern regex = Pattern.compile("(\\d+)\\.*(\\d*)");
        // Group 1 is greedy, so a string without a dot such as "993" becomes whole 993 with no
        // part and clamps to 107.9; "99.35" gives whole 99 and part 35.
        Matcher m = regex.matcher(frequencyStr);
        if (m.matches()) {
            String wholeStr = m.group(1);
            String partStr = m.group(2);

            int intFreqWhole = 0;
            if (wholeStr != null && !wholeStr.isEmpty()) intFreqWhole = Integer.parseInt(wholeStr);

            int intFreqPart = 0;
            if (partStr != null && !partStr.isEmpty()) intFreqPart = Integer.parseInt(partStr);

            // Strip trailing digits
            while (intFreqPart >= 10) {
                intFreqPart = intFreqPart/10;
            }
            setFMRadioFrequency(intFreqWhole, intFreqPart);
        } else {
            Log.d(TAG, "Input String doesn't match FM radio format : " + frequencyStr);
        }
    }

    /**
     * Chooses AM or FM parsing by the shape and size of the input, but only applies it when it
     * matches the band already tuned; toggleBand must be used to change band first.
     */
    public void setMultibandFrequency(String frequencyStr) {
        Pattern regexFM2 = Pattern.compile("(\\d+)\\.(\\d+)");
        Matcher m2 = regexFM2.matcher(frequencyStr);
        Pattern regexAM = Pattern.compile("(\\d+)");
        Matcher m = regexAM.matcher(frequencyStr);
        // A plain integer is read as AM if it is within 530..1710, e.g. "1200", or as an FM whole
        // number if within 88..107, e.g. "99", which tunes 99.0; anything else is logged.
        if (m.matches()) {
            // AM radio or FM radio (Whole frequency number only)
            if (Integer.parseInt(frequencyStr) >= FREQUENCY_MIN_AM &&
                    Integer.parseInt(frequencyStr) <= FREQUENCY_MAX_AM) {
                if (currentRadioMode == AM) {
                    setAMRadioFrequency(frequencyStr);
                } else {
                    Log.d(TAG, "Current Radio Mode is FM but the input frequency is " + frequencyStr);
                }
            } else if (Integer.parseInt(frequencyStr) >= FREQUENCY_WHOLE_MIN_FM &&
                    Integer.parseInt(frequencyStr) <= FREQUENCY_WHOLE_MAX_FM) {
                if (currentRadioMode == FM) {
                    setFMRadioFrequency(frequencyStr);
                } else {
                    Log.d(TAG, "Current Radio Mode is AM but the input frequency is " + frequencyStr);
                }
            } else {
                Log.d(TAG, "Input frequency is not in AM radio range nor in FM radio range : " + frequencyStr);
            }
        } else if (m2.matches()){
            // FM radio
            if (currentRadioMode == FM) {
                setFMRadioFrequency(frequencyStr);
            } else {
                Log.d(TAG, "Current Radio Mode is AM but the input frequency is " + frequencyStr);
            }
        } else {
            Log.d(TAG, "Frequency Input string doesn't match any frequency format : " + frequencyStr);
        }
    }

    /**
     * Only a MULTIBAND radio switches bands; the stored AM and FM frequencies are kept, so
     * switching back returns to the previous station.
     */
    public void toggleBand() {
        if (radioType == MULTIBAND) {
            if (currentRadioMode == AM) {
                currentRadioMode = FM;
            } else {
                currentRadioMode = AM;
            }
        }
    }

    /**
     * Out-of-range numbers are ignored; a valid preset is applied to the current band, with an
     * empty slot replaced by NULL_STR.
     */
    public void setPreset(int presetNo) {
        if (presetNo > 0 && (presetNo) <= maxPresetNumber) {
            currentPresetNumber = presetNo;
            if (currentRadioMode == AM) {
                setAMRadioFrequency(presetList[currentPresetNumber] != null ? presetList[currentPresetNumber] : NULL_STR);
            } else {
                setFMRadioFrequency(presetList[currentPresetNumber] != null ? presetList[currentPresetNumber] : NULL_STR);
            }
        }
    }

    /**
     * Wraps from 6 back to 1; otherwise the incremented number is stored first and then passed to
     * setPreset.
     */
    public void presetUp() {
        if (currentPresetNumber == maxPresetNumber) {
            setPreset(minPresetNumber);
        } else {
            setPreset(++currentPresetNumber);
        }
    }

    /**
     * Wraps from 1 to 6; otherwise decrements and applies the lower preset.
     */
    public void presetDown() {
        if (currentPresetNumber == minPresetNumber) {
            setPreset(maxPresetNumber);
        } else {
            setPreset(--currentPresetNumber);
        }
    }

    /**
     * Single-band radios step their own band; MULTIBAND steps the band currently tuned.
     */
    public void increaseFrequency() {
        if (radioType == AM) {
            increaseAMFrequency();
        } else if (radioType == FM) {
            increaseFMFrequency();
        } else {
            if (currentRadioMode == AM) {
                increaseAMFrequency();
            } else {
                increaseFMFrequency();
            }
        }
    }

    public void increaseAMFrequency() {
        // Steps AM by 10, e.g. 1095 to 1105; at 1705 the result 1715 clamps to 1710.
        setAMRadioFrequency(currentFrequency_AM + FREQUENCY_PART_INTERVAL*10);
    }

    public void increaseFMFrequency() {
        // Steps FM by two tenths, e.g. 99.3 to 99.5; from 99.9 the part becomes 11, which carries
        // as 100.1.
        int calculatedFrequencyPart = currentFrequencyPart_FM + FREQUENCY_PART_INTERVAL * 2;
        boolean overflow = false;
        if (calculatedFrequencyPart/10 > 0) {
            overflow = true;
        }
        if (overflow) {
            calculatedFrequencyPart = calculatedFrequencyPart%10;
            // The carry can push the whole part past 107, e.g. 107.9 gives 108.1, which
            // setFMRadioFrequency clamps back to 107.9.
            setFMRadioFrequency(currentFrequencyWhole_FM + 1, calculatedFrequencyPart);
        } else {
            setFMRadioFrequency(currentFrequencyWhole_FM, calculatedFrequencyPart);
        }
    }

    public void decreaseFrequency() {
        if (radioType == AM) {
            decreaseAMFrequency();
        } else if (radioType == FM) {
            decreaseFMFrequency();
        } else {
            if (currentRadioMode == AM) {
                decreaseAMFrequency();
            } else {
                decreaseFMFrequency();
            }
        }
    }

    public void decreaseAMFrequency() {
        // Steps AM down by 10; at 535 the result 525 clamps to 530.
        setAMRadioFrequency(currentFrequency_AM - FREQUENCY_PART_INTERVAL*10);
    }

    public void decreaseFMFrequency() {
        // Steps FM down by two tenths; from 99.1 the part becomes -1, so it borrows to 98.9, and
        // from 88.1 it borrows to 87.9, which clamps to 88.1.
        int calculatedFrequencyPart = currentFrequencyPart_FM - FREQUENCY_PART_INTERVAL * 2;
        boolean underflow = false;
        if (calculatedFrequencyPart < 0) {
            underflow = true;
        }
        if (underflow) {
            setFMRadioFrequency(currentFrequencyWhole_FM - 1, calculatedFrequencyPart + 10);
        } else {
            setFMRadioFrequency(currentFrequencyWhole_FM, calculatedFrequencyPart);
        }
    }

    /**
     * Any character is accepted into the buffer; validation happens only when pressNumberEnter
     * parses it, and characters beyond eight are dropped with a log message.
     */
    public void pressNumberButton(char num) {

        if (frequencyInputBuffer.length() < 8) {
            frequencyInputBuffer.append(num);
        } else {
            // too long input
            Log.d(TAG, "Input String is too long. Reject input to prevent unexpected behavior.");
        }
    }

    /**
     * Parses the buffer by radio type, so an AM radio expects an integer and an FM radio a whole
     * part with an optional decimal; the buffer is cleared whether or not parsing succeeds.
     */
    public void pressNumberEnter() {
        if (radioType == AM) {
            setAMRadioFrequency(frequencyInputBuffer.toString());
        } else if (radioType == FM) {
            setFMRadioFrequency(frequencyInputBuffer.toString());
        } else {
            setMultibandFrequency(frequencyInputBuffer.toString());
        }
        frequencyInputBuffer.setLength(0);
    }

    /**
     * Discards any partial digit entry so direct frequency input starts empty.
     */
    public void frequencyDirect() {
        frequencyInputBuffer.setLength(0);
    }
}
