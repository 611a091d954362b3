// Stand-in for MPAndroidChart (charting.data.PieEntry), written from the app's calls: one slice
// value.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
