/*
 * Stand-in for MPAndroidChart's ViewPortHandler: only named in the ValueFormatter signature.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
