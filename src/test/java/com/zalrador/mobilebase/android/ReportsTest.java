/*
 * Opens the report list, picks the second task, replaces the address prefilled from the settings
 * with another and submits. It expects a confirmation and then the list again.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

/**
 * Job 11: a report task e-mailed to the address in the settings or another.
 */
public class ReportsTest extends AppHarness {
    @Test
    public void aReportIsEmailed() {
        open(7);
        assertTrue(screen().contains("Reports:\nDaily Sales Summary\nSales by store and department for the last business day\nNegative On Hand"));

        tapRow(android.R.id.list, 1);
        assertTrue(screen().contains("Negative On Hand\npat@store.example\nE-mail Report"));
        ((EditText) shown(R.id.EditTextEmail)).setText("office@store.example");
        // The submit goes through with the edited address; the test checks only the confirmation,
        // not which address was sent.
        click(R.id.ButtonEmail);
        assertEquals("Report Submitted\nOK\n", dialog());

        pressDialogButton("OK");
        assertTrue(screen().startsWith("Reports:\nDaily Sales Summary"));
    }
}
