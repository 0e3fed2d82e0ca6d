/*
 * Opens the settings from the action bar menu and builds the preferences activity from the intent
 * the main activity recorded. It checks the summaries that activity shows, including how two of
 * them react when their change listeners are called.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 2: the settings screen, opened from the action bar's menu.
 */
public class SettingsTest extends AppHarness {
    @Test
    public void theMenuOpensTheSettingsWithTheirValues() {
        open(9);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(500, started.requestCode);

        // Robolectric only records the started intent, so the settings activity is built from it
        // by hand.
        ZalradorPreferences settings = Robolectric.buildActivity(ZalradorPreferences.class, started.intent).setup().get();
        idle();
        // The settings use the framework PreferenceFragment, so it is found through
        // getFragmentManager under android.R.id.content, not through the support manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort(),
                fragment.findPreference("host_preference").getSummary());
        assertEquals("********", fragment.findPreference("password_preference").getSummary());
        assertEquals("Always Use Lock-In Store", fragment.findPreference("store_data_preference").getSummary());
        assertEquals("Store Data To Use For Dept / Class", fragment.findPreference("store_data_preference").getTitle());

        Preference storeData = fragment.findPreference("store_data_preference");
        storeData.getOnPreferenceChangeListener().onPreferenceChange(storeData, "1");
        assertEquals("Select Store In App", storeData.getSummary());
        Preference password = fragment.findPreference("password_preference");
        // The password summary stays masked as eight asterisks whatever value is passed.
        password.getOnPreferenceChangeListener().onPreferenceChange(password, "changed");
        assertEquals("********", password.getSummary());
    }
}
