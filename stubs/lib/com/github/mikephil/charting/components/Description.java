// Stand-in for MPAndroidChart (charting.components.Description), written from the app's calls: a
// caption drawn at the chart's bottom right.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
