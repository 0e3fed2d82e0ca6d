/*
 * Walks the alerts flow from the list through an alert's detail to its item screen, checking the
 * texts shown at each step.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/**
 * Job 9: the alerts, an alert's detail, and its item.
 */
public class AlertsTest extends AppHarness {
    @Test
    public void anAlertsDetailOpensItsItem() {
        // Drawer row 3 is the alerts row, and open() sets a token as a successful sign-in would.
        open(3);
        assertTrue(screen().contains("Alerts:\nPrice override on Claw Hammer 16 oz\n\n2026-12-11 09:42\nCash drawer over limit"));

        tapRow(android.R.id.list, 0);
        assertTrue(screen().contains("Item Info\nAlert Detail:\nTime:\n2026-12-11 09:42\nMessage:\nPrice override on Claw Hammer 16 oz\nStore:\n1\n"));
        assertTrue(screen().contains("Item Number:\n1001\nDepartment:\n10\n"));

        // The detail's ButtonDate leads to the alert's item, shown under the "Item Information"
        // title.
        click(R.id.ButtonDate);
        assertEquals("Item Information", title());
        assertTrue(screen().contains("Desc: Claw Hammer 16 oz\nItem: H-1001\nStore: Main Street\n"));
        // Two backs leave the item screen and then the detail, returning to the alerts list for
        // the next tap.
        back();
        back();

        tapRow(android.R.id.list, 1);
        assertTrue(screen().contains("Message:\nCash drawer over limit\n"));
        // The second alert's detail has no item to open, so ButtonDate must be hidden rather than
        // merely disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.ButtonDate).getVisibility());
    }
}
