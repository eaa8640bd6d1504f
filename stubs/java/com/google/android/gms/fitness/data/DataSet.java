/*
 * Stand-in for Google Fit's DataSet: the data points of one data type (here the step count).
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final List<DataPoint> points = new ArrayList<DataPoint>();

    /**
     * Adds a point holding the given value.
     */
    public void add(int value) {
        points.add(new DataPoint(value));
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
