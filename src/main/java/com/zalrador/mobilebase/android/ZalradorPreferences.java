/*
 * Fills the activity's content with a PrefsFragment built from R.xml.preferences.
 */
package com.zalrador.mobilebase.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The settings screen.
 */
public class ZalradorPreferences extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the framework restores the fragment itself, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PrefsFragment.newInstance(R.xml.preferences))
                    .commit();
        }
    }
}
