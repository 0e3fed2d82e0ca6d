/*
 * Covers the Top 100 list and its filter activity. Because Robolectric only records
 * startActivityForResult, the filter activity is built from the recorded intent and driven through
 * its dialogs and buttons. Its result intent is then handed back to the main activity. filterFor
 * builds the filter directly with a sales mode, a date and one department. The last two tests
 * check that cancelled All and None choices leave the saved department filter alone, and that a
 * second picked date replaces the first.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 8: Top 100 by interval, refined by a store filter and by units, then an item's sales by store.
 */
public class Top100Test extends AppHarness {
    @Test
    public void filteredTopItemsAndTheirSalesByStore() {
        Utility.setMultiStore(true);
        open(2);
        assertTrue(screen().contains("Interior Latex Paint 1 gal\n$231\nItem:\nP-2001\n7\nWood Screws"));
        // Weekly moves the paint line from $231 and 7 units to $792 and 24 units.
        click(R.id.top100_button_weekly);
        assertTrue(screen().contains("Interior Latex Paint 1 gal\n$792\nItem:\nP-2001\n24\nWood Screws #8 x 1 in (100)\n$617"));

        click(R.id.top100_button_filter);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Top100FilterActivity filter = Robolectric.buildActivity(Top100FilterActivity.class, started.intent).setup().get();
        filter.findViewById(R.id.top100filterview_store_text).performClick();
        idle();
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.top100filterdialog_listview);
        stores.setItemChecked(1, true);
        pressDialogButton("Accept");
        assertEquals("Store (1)", ((android.widget.TextView) filter.findViewById(R.id.top100filterview_store_text)).getText());
        // With By Units chosen, each row is expected to put units where the dollars were: 95, with
        // $617 below, for the screws.
        filter.findViewById(R.id.ByUnitsButton).performClick();
        filter.findViewById(R.id.button_refine).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The filter's own result intent is passed back under the original request, which is how
        // the list receives the store, unit and other choices.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idle();
        assertEquals("Wood Screws #8 x 1 in (100)\n95\nItem:\nS-1002\n$617\nClaw Hammer 16 oz\n21\nItem:\nH-1001\n$420\n",
                texts(shown(R.id.ListViewTop100)));

        tapRow(R.id.ListViewTop100, 0);
        assertEquals("Item Sales by Store", title());
        assertTrue(screen().contains("Desc: Wood Screws #8 x 1 in (100)\nItem: S-1002\n1 - Main Street\n$389\nStore:\n1\n2 - Riverside"));
    }

    Top100FilterActivity filterFor(String dept) {
        Intent intent = new Intent(activity, Top100FilterActivity.class).putExtra("BySales", "true")
                .putExtra("Date", "2026-12-12").putStringArrayListExtra("DeptFilter", new ArrayList<String>(Arrays.asList(dept)));
        return Robolectric.buildActivity(Top100FilterActivity.class, intent).setup().get();
    }

    @Test
    public void allOrNoneThenCancelKeepsTheSavedFilter() {
        open(2);
        Top100FilterActivity filter = filterFor("20");
        filter.findViewById(R.id.top100filterview_department_text).performClick();
        idle();
        // All then Cancel, and None then Cancel, must each discard the change, so refine still
        // returns the single department 20 that was passed in.
        pressDialogButton("All");
        pressDialogButton("Cancel");
        filter.findViewById(R.id.top100filterview_department_text).performClick();
        pressDialogButton("None");
        pressDialogButton("Cancel");

        filter.findViewById(R.id.button_refine).performClick();
        assertEquals(Arrays.asList("20"), shadowOf(filter).getResultIntent().getStringArrayListExtra("DeptFilter"));
    }

    @Test
    public void aSecondPickedDateIsTaken() {
        open(2);
        Top100FilterActivity filter = filterFor("20");
        // The date is picked twice, on days 3 and 4 with month index 10; the second choice must
        // replace the first, giving 11/04/2026.
        for (int day = 3; day <= 4; day++) {
            filter.findViewById(R.id.top100_filter_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, 10, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("11/04/2026", ((TextView) filter.findViewById(R.id.top100_filter_date)).getText().toString());
    }
}
