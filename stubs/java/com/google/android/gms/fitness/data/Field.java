/*
 * Stand-in for Google Fit's Field of a data point, reduced to the step count.
 */
package com.google.android.gms.fitness.data;

public class Field {
    public static final Field FIELD_STEPS = new Field();

    private Field() {
    }
}
