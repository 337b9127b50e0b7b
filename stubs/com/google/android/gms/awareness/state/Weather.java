// Stand-in for Google Play services' Awareness Weather reading: a temperature kept in Celsius
// plus the condition codes, as handed in by a run or test (see Awareness.SnapshotApi.setReading).
package com.google.android.gms.awareness.state;

import java.util.Arrays;

public class Weather {

    public static final int FAHRENHEIT = 1;
    public static final int CELSIUS = 2;

    public static final int CONDITION_UNKNOWN = 0;
    public static final int CONDITION_CLEAR = 1;
    public static final int CONDITION_CLOUDY = 2;
    public static final int CONDITION_FOGGY = 3;
    public static final int CONDITION_HAZY = 4;
    public static final int CONDITION_ICY = 5;
    public static final int CONDITION_RAINY = 6;
    public static final int CONDITION_SNOWY = 7;
    public static final int CONDITION_STORMY = 8;
    public static final int CONDITION_WINDY = 9;

    private final float celsius;
    private final int[] conditions;

    public Weather(float celsius, int... conditions) {
        this.celsius = celsius;
        this.conditions = conditions == null ? new int[0] : conditions.clone();
    }

    /** unit is CELSIUS or FAHRENHEIT. */
    public float getTemperature(int unit) {
        if (unit == CELSIUS) {
            return celsius;
        }
        if (unit == FAHRENHEIT) {
            return celsius * 9f / 5f + 32f;
        }
        throw new IllegalArgumentException("Unknown temperature unit " + unit);
    }

    public int[] getConditions() {
        return conditions.clone();
    }

    @Override
    public String toString() {
        return "Weather{" + celsius + "C, conditions=" + Arrays.toString(conditions) + "}";
    }
}
