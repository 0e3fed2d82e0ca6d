/*
 * Puts a known Android id into the secure settings before the info screen opens, then compares the
 * screen's whole text, so any extra or reordered line fails the test.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 13: the app's information, with the device id an administrator licenses.
 */
public class InfoTest extends AppHarness {
    @Test
    public void infoShowsTheDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        open(9);
        assertEquals("Zalrador\nVersion 1.0\nDevice ID: a1b2c3d4\nInfo\n", screen());
    }
}
