/*
 * Stand-in for Google Fit's DataType, reduced to the step count the app reads.
 */
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType();

    private DataType() {
    }
}
