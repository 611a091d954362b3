// Stand-in for MPAndroidChart (charting.components.Legend), written from the app's calls: the
// colour key of the data sets, drawn along the chart's bottom left.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
