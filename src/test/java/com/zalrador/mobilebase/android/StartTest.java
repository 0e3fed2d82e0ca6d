/*
 * Launches the app from scratch under varied preconditions, each set before launch: no accepted
 * agreement, no host, a blank phone setting, or no active network. The agreement tests follow the
 * sign-in through to the licence refusal and check which drawer rows stay usable.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1: the start, from the agreement through the settings checks to the licence refusal.
 */
public class StartTest extends AppHarness {
    @Test
    public void signInEndsAtTheLicenceRefusal() {
        prefs().edit().remove("eula").commit();
        launch();
        assertTrue(dialog().contains("MASTER CUSTOMER AGREEMENT"));

        pressDialogButton("Agree");

        // Agreeing stores eula as yes; cancelling leaves it unset, which getString reports as the
        // empty default.
        assertEquals("yes", prefs().getString("eula", ""));
        assertTrue(dialog().contains("This device is not licensed"));
        assertEquals("Manager", title());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Unlicensed, rows 0 to 8 are disabled and only row 9, Info, stays enabled.
        for (int row = 0; row < 9; row++) {
            assertFalse("row " + row, drawer.getAdapter().isEnabled(row));
        }
        assertTrue(drawer.getAdapter().isEnabled(9));
    }

    @Test
    public void cancellingTheAgreementCloses() {
        prefs().edit().remove("eula").commit();
        launch();
        pressDialogButton("Cancel");
        assertTrue(activity.isFinishing());
        assertEquals("", prefs().getString("eula", ""));
    }

    @Test
    public void withoutAHostTheSettingsOpen() {
        prefs().edit().remove("host_preference").commit();
        launch();
        assertEquals("Server Preferences Not Set", ShadowToast.getTextOfLatestToast());
        // A missing host shows a toast and starts the settings activity instead of a dialog, so
        // dialog() is expected to report empty.
        assertEquals(ZalradorPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", dialog());
    }

    @Test
    public void aBlankSettingStopsTheSignIn() {
        prefs().edit().putString("phone_preference", "").commit();
        launch();
        assertTrue(dialog().startsWith("All settings must be entered."));
    }

    @Test
    public void withoutANetworkTheSignInStops() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertTrue(dialog().startsWith("This device is not connected to the internet."));
    }
}
