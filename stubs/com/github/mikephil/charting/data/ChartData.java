/*
 * Stand-in for MPAndroidChart's ChartData (2.x API): keeps the x labels and the data set of a
 * chart. The value styling calls are no-ops, as the stand-in charts draw nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> xVals;
    private final List<T> dataSets = new ArrayList<>();

    public ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public Entry getEntryForHighlight(Highlight highlight) {
        T dataSet = getDataSetByIndex(highlight.getDataSetIndex());
        return dataSet == null ? null : dataSet.getEntryForXIndex(highlight.getXIndex());
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
