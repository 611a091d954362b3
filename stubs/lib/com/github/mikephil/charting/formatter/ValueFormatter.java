// Stand-in for MPAndroidChart (charting.formatter.ValueFormatter), written from the app's calls:
// turns axis and marker values into text. The base class prints the number with at most two
// decimals.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("#,##0.##");

    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
