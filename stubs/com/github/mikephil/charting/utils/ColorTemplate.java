/*
 * Stand-in for MPAndroidChart's ColorTemplate: a plain palette and the holo blue colour.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 240, 240), Color.rgb(150, 210, 210), Color.rgb(130, 180, 190),
            Color.rgb(110, 170, 175), Color.rgb(40, 110, 130)
    };

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
