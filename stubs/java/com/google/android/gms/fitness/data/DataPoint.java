/*
 * Stand-in for Google Fit's DataPoint, reduced to a data type with one field (the step count).
 */
package com.google.android.gms.fitness.data;

public class DataPoint {
    private final Value value;

    DataPoint(int value) {
        this.value = new Value(value);
    }

    public Value getValue(Field field) {
        return value;
    }
}
