package com.evteto.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LocationUtilsTest {

    @Test
    public void gpsStrengthBands() {
        float[] accuracies = {-5f, 0f, 0.5f, 18f, 18.5f, 48f, 48.5f, 128f, 128.5f, 163f, 163.5f};
        int[] strengths = {0, 0, 5, 5, 4, 4, 3, 3, 2, 2, 1};
        for (int i = 0; i < accuracies.length; i++) {
            assertEquals("accuracy " + accuracies[i], strengths[i], LocationUtils.gpsStrength(accuracies[i]));
        }
    }
}
