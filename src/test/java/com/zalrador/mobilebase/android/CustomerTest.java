/*
 * Drives one customer end to end on the screen. A partial phone search comes first, then a
 * description search whose first row opens the detail, followed by the jobs, contacts, credit and
 * sales views reached from its buttons. The phoneButton helper renders the phone row of the detail
 * list so the test can check whether it shows and what its click starts.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;

/**
 * Job 7: a customer with jobs, contacts, credit and sales.
 */
public class CustomerTest extends AppHarness {
    @Test
    public void aCustomerWithJobsContactsCreditAndSales() {
        open(5);
        click(R.id.button_scan);
        assertEquals("Customer By Phone", title());
        search("555-318");
        assertTrue(screen().contains("Baker Homes\nNBR:\n5002"));
        click(R.id.button_description);
        search("acme");
        tapRow(R.id.ListViewLookup, 0);

        assertTrue(screen().contains("5001 - Acme Builders\n"));
        assertTrue(screen().contains("Phone#\n(555) 201-4400\nFax#"));
        assertEquals(View.VISIBLE, phoneButton().getVisibility());
        // Only the digits reach the call intent: (555) 201-4400 becomes tel:5552014400.
        phoneButton().performClick();
        // Robolectric records started activities instead of launching them, so the next recorded
        // intent is the one the phone button fired.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5552014400", call.getDataString());

        click(R.id.ButtonJobs);
        assertTrue(screen().contains("Lakeview Deck\n2\n9 Shore Drive\nChatham IL 62629"));
        tapRow(android.R.id.list, 1);
        assertTrue(screen().contains("5001 - Lakeview Deck\n"));
        assertEquals(View.GONE, phoneButton().getVisibility());

        click(R.id.ButtonContacts);
        assertTrue(screen().contains("Dana Reyes\nPurchasing Manager\n555-201-4400 Mobile: 555-201-9911\n"
                + "dana@acme.example Loyalty Id: L-77001\nE-mail\nSam Ortiz\nSite Foreman\n Mobile: 555-201-9922\n"));
        ListView contacts = shown(android.R.id.list);
        // Asking the adapter for row 0 with a null convertView inflates a fresh row, so the e-mail
        // button can be clicked without laying out the list.
        View danasRow = contacts.getAdapter().getView(0, null, contacts);
        danasRow.findViewById(R.id.ButtonContactEmail).performClick();
        assertEquals("mailto:dana@acme.example", shadowOf(activity).getNextStartedActivity().getDataString());
        back();

        click(R.id.ButtonCredit);
        assertTrue(screen().contains("CREDIT DETAILS\nCredit Limit\n$50000.00\nCurrent Balance\n$12480.75"));
        back();
        click(R.id.ButtonSalesC);
        assertTrue(screen().contains("Sales Last Year\n$184,220.50\n"));
    }

    View phoneButton() {
        ExpandableListView details = shown(R.id.expandableListView);
        // Group 0, child 8 is where the phone row is expected. A null convertView makes the
        // adapter build a new view, so each phoneButton call returns its own button instance.
        View phoneRow = details.getExpandableListAdapter().getChildView(0, 8, false, null, (ViewGroup) details);
        return phoneRow.findViewById(R.id.imageButtonPhone);
    }
}
