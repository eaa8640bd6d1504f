/*
 * Stand-in for Google Fit's Value of a data point's field, reduced to whole numbers.
 */
package com.google.android.gms.fitness.data;

public class Value {
    private final int value;

    Value(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
