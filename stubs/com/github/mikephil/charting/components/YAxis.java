/*
 * Stand-in for MPAndroidChart's YAxis: its label switch is a no-op, as the stand-in charts draw
 * nothing.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public void setDrawLabels(boolean enabled) {
    }
}
