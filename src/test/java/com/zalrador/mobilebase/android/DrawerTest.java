/*
 * Clicks each drawer row and checks which screen and title appear, then checks what Back does from
 * a nested detail, a reopened sales screen and the info screen. shownScreen finds the visible
 * top-level fragment; when that is the main container, it returns the container's first child
 * instead. shownScreenOf combines a row click, idle and that lookup.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/**
 * Job 3: the drawer rows open their screens, and Back walks each screen's own stack.
 */
public class DrawerTest extends AppHarness {
    Fragment shownScreen() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // Returns null when no fragment is visible, which makes the caller's getClass call
                // throw.
                return fragment instanceof MainFragment ? fragment.getChildFragmentManager().getFragments().get(0) : fragment;
            }
        }
        return null;
    }

    @Test
    public void eachRowOpensItsScreen() {
        // Rows 1, 4 and 5 all open LookupActivity, and rows 3, 6 and 7 open
        // SelectionListViewActivity, so the class alone cannot tell them apart; the titles and the
        // mode fields checked after the loop do.
        Class<?>[] screens = {SalesFragment.class, LookupActivity.class, Top100Activity.class,
                SelectionListViewActivity.class, LookupActivity.class, LookupActivity.class,
                SelectionListViewActivity.class, SelectionListViewActivity.class, UnlockActivity.class, InfoFragment.class};
        String[] titles = {"Sales By Company", "Item by Number", "Top 100", "Alerts", "Item by Number",
                "Customer by Number", "Override", "Reports", "Security", "Info"};
        open(0);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int row = 0; row < 10; row++) {
            drawer.performItemClick(null, row, row);
            idle();
            assertEquals(screens[row], shownScreen().getClass());
            assertEquals(titles[row], title());
        }
        assertEquals("Price", ((LookupActivity) shownScreenOf(drawer, 4)).subMode);
        assertEquals("Customer", ((LookupActivity) shownScreenOf(drawer, 5)).mode);
    }

    Fragment shownScreenOf(ListView drawer, int row) {
        drawer.performItemClick(null, row, row);
        idle();
        return shownScreen();
    }

    @Test
    public void backWalksTheRowsOwnStack() {
        open(5);
        search("5001");
        tapRow(R.id.ListViewLookup, 0);
        assertEquals("Customer Detail", title());

        back();
        assertEquals("Customer by Number", title());
        assertTrue(screen().contains("Acme Builders"));
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        back();
        // From the top of the row's own stack, Back moves the task to the background rather than
        // finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnAReopenedSalesScreenKeepsIt() {
        open(0);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 0, 0);
        idle();

        back();
        assertTrue(screen().contains("Total: 29,886.35"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backOnInfoCloses() {
        open(9);
        back();
        // Info is the exception: Back there finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
