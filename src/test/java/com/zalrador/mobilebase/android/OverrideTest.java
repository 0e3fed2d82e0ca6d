/*
 * Lists pending overrides with the override flag on, opens the second one, checks its detail and
 * approves it. After the confirmation dialog is dismissed, the list is expected back on screen.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10: a pending override, its detail, and its approval.
 */
public class OverrideTest extends AppHarness {
    @Test
    public void anOverrideIsApproved() {
        // The flag is set before the screen opens; DrawerRulesTest shows the Override row stays
        // disabled without it.
        Utility.setCanOverride(true);
        open(6);
        assertTrue(screen().contains("Terminal: 3\nName: Acme Builders\nStore: 1\nAmount: $2450.00\nLimit: $50000.00\nOver credit limit\n"));

        tapRow(android.R.id.list, 1);
        assertEquals("Approval", title());
        String detail = screen();
        assertTrue(detail.contains("Terminal\n1\nStore\n2\nReason\nPast due 60 days\nCustomer#\n5002\nJob#\n0\nTransaction#\nT-61007\n"));
        assertTrue(detail.contains("Amount\n$318.40\nAccount\nAuth. Charge\nN\n"));
        assertTrue(detail.contains("31-60 Balance\n$1200.00\n"));
        assertTrue(detail.contains("Dec Activity\n3120\n"));

        click(R.id.ButtonApprove);
        assertEquals("Approval Complete\nOK\n", dialog());
        pressDialogButton("OK");
        assertTrue(screen().startsWith("Overrides:\nTerminal: 3"));
    }
}
