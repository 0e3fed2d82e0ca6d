/*
 * Submits the unlock screen three times: an empty user gives a toast, a known user a success
 * dialog and a cleared field, an unknown user a failure dialog naming it.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 12: unlocking a user, with an empty user refused and an unknown one reported.
 */
public class UnlockTest extends AppHarness {
    @Test
    public void aUserIsUnlocked() {
        open(8);
        click(R.id.Button01);
        assertEquals("You must enter a user", ShadowToast.getTextOfLatestToast());

        EditText user = shown(R.id.EditTextUnlock);
        user.setText("jsmith");
        ((CheckBox) shown(R.id.CheckBoxRequire)).setChecked(true);
        click(R.id.Button01);
        assertEquals("User Unlocked\nOK\n", dialog());
        assertEquals("", user.getText().toString());

        user.setText("nobody");
        click(R.id.Button01);
        // Only the start and the User entry are checked, so the rest of the reported record is
        // free to vary.
        assertTrue(dialog().startsWith("Request Failed\n\nNot found: {"));
        assertTrue(dialog().contains("User=nobody"));
    }
}
