/*
 * Exercises the sales screen: the interval buttons on the company chart, and the store, department
 * and class tabs, where a row opens its own chart. It also covers a picked date feeding the
 * chart's parameters, the in-app store choice with its saved override, and the selected tab
 * surviving a recreate. Tabs are switched on the TabHost directly, with idle before each read of
 * the screen.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 4: sales charts by hour, day, week and month, the store, department and class lists with
 * their charts, the date picker, and the store selection.
 */
public class SalesTest extends AppHarness {
    @Test
    public void companyChartByInterval() {
        open(0);
        assertEquals("Sales By Company", title());
        assertTrue(screen().contains("Total: 29,886.35"));
        assertEquals(View.VISIBLE, shown(R.id.chart_view).getVisibility());

        // option2 and option4 switch the interval; each interval has its own total, so a button
        // that did not reload the chart would fail here.
        click(R.id.option2);
        assertTrue(screen().contains("Total: 224,433.95"));
        click(R.id.option4);
        assertTrue(screen().contains("Total: 3,783,320.75"));
    }

    @Test
    public void listsOpenTheirCharts() {
        open(0);
        TabHost tabs = shown(android.R.id.tabhost);
        // Tab 1 lists stores, tab 2 departments and tab 3 classes, per the titles and rows
        // asserted below.
        tabs.setCurrentTab(1);
        idle();
        assertEquals("Sales by Store", title());
        assertTrue(screen().contains("Main Street\n$21,840\nStore:\n1\nRiverside\n$15,102"));

        tapRow(android.R.id.list, 1);
        assertTrue(screen().contains("Total: 6,830.75"));
        // Back from a store's chart returns to the store list rather than to the company chart.
        back();
        assertTrue(screen().contains("Riverside\n$15,102"));

        tabs.setCurrentTab(2);
        idle();
        assertTrue(screen().contains("Hardware\n$19,870\nDept:\n10"));
        tabs.setCurrentTab(3);
        idle();
        assertEquals("Sales by Class", title());
        assertTrue(screen().contains("Seeds\n-$245\nClass:\n301"));
        tapRow(android.R.id.list, 0);
        assertTrue(screen().contains("Total: 1,627.25"));
    }

    @Test
    public void aPickedDateReloadsTheChart() {
        open(0);
        click(R.id.salesLookupDateText);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 10 is November: the screen shows 11/03/2026 and the
        // chart's Date parameter is 2026-11-03.
        picker.updateDate(2026, 10, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(screen().contains("Date: 11/03/2026"));
        // The chart is found by two tags: the sales screen in the activity's manager, then the
        // company tab in that screen's child manager.
        ImageViewActivity chart = (ImageViewActivity) activity.getSupportFragmentManager()
                .findFragmentByTag(Zalrador.MENU_SALES).getChildFragmentManager().findFragmentByTag(SalesFragment.TAB_COMPANY);
        assertEquals("2026-11-03", chart.params.get("Date"));
    }

    @Test
    public void theStoreIsChosenInTheAppWhenTheSettingSaysSo() {
        // A store data setting of 1 means the store is chosen in the app, the summary SettingsTest
        // expects for that value.
        prefs().edit().putString("store_data_preference", "1").commit();
        open(0);
        TabHost tabs = shown(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        idle();
        assertTrue(screen().contains("Store: All Stores"));

        click(R.id.storeSelection);
        assertTrue(dialog().contains("All Stores\n1 - Main Street\n2 - Riverside"));
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.top100filterdialog_listview);
        // Row 0 is All Stores, so row 2 is 2 - Riverside, which gives the override 2.
        stores.setItemChecked(2, true);
        pressDialogButton("Accept");

        assertTrue(screen().contains("Store: 2"));
        assertEquals("2", ((MobileManagerStaticInfo) activity.getApplication()).getStoreOverride());
        assertTrue(screen().contains("Hardware\n$19,870"));
    }

    @Test
    public void aRotatedScreenKeepsItsTabHighlighted() {
        open(0);
        ((TabHost) shown(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        // recreate replaces the activity, so the field must be reset from the controller or later
        // lookups would hit the destroyed one.
        controller.recreate();
        activity = controller.get();
        idle();

        TabHost tabs = shown(android.R.id.tabhost);
        TabWidget indicators = tabs.getTabWidget();
        assertEquals(2, tabs.getCurrentTab());
        assertFalse(indicators.getChildAt(0).isSelected());
        assertEquals(Color.WHITE, ((TextView) indicators.getChildAt(2).findViewById(R.id.text)).getCurrentTextColor());
    }

    @Test
    public void aStoreNameWithAHyphenIsKeptWhole() {
        prefs().edit().putString("store_data_preference", "1").commit();
        open(0);
        ((TabHost) shown(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        click(R.id.storeSelection);
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.top100filterdialog_listview);
        // Row 4 is a store whose description contains a hyphen; the assertion expects 4-Lakeside
        // whole, not cut at the hyphen.
        stores.setItemChecked(4, true);
        pressDialogButton("Accept");

        assertEquals("4-Lakeside", ((MobileManagerStaticInfo) activity.getApplication()).getStoreOverrideDescription());
    }
}
