/*
 * Checks how the chart labels values in thousands, and which server method and parameters a chart
 * reload uses as the store data setting and store override change.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.ProgressDialog;
import android.widget.TabHost;

import org.junit.Test;

/**
 * The chart's thousands labels, and which method a reloaded chart asks for.
 */
public class ChartRulesTest extends AppHarness {
    @Test
    public void labelsInThousands() {
        ImageViewActivity chart = new ImageViewActivity();
        assertEquals("1.5 K", chart.formatStringForK(1500));
        assertEquals("2 K", chart.formatStringForK(2000));
        assertEquals("-2.5 K", chart.formatStringForK(-2500));
        // 999.6 is under a thousand before rounding, so it is printed as the whole number "1000",
        // not "1 K".
        assertEquals("1000", chart.formatStringForK(999.6));
        // Values under a thousand round to whole numbers, so -12.4 gives "-12".
        assertEquals("-12", chart.formatStringForK(-12.4));
    }

    @Test
    public void aReloadFollowsTheStoreDataSetting() {
        open(0);
        TabHost tabs = shown(android.R.id.tabhost);
        // Row 0 of the third tab's list opens the chart found below by its "Department~Chart" tag
        // among the Sales row's child fragments.
        tabs.setCurrentTab(2);
        idle();
        tapRow(android.R.id.list, 0);
        ImageViewActivity chart = (ImageViewActivity) activity.getSupportFragmentManager().findFragmentByTag(Zalrador.MENU_SALES)
                .getChildFragmentManager().findFragmentByTag("Department~Chart");
        assertEquals("SalesByDepartmentChartData", chart.method);

        // Keeping the progress dialog lets the test tell whether a reload asked the server again;
        // with the settings unchanged it must not.
        ProgressDialog loaded = chart.progress;
        chart.reloadData();
        assertSame("nothing changed, nothing asked", loaded, chart.progress);

        // Store data "1" with a store override of "2" must switch the chart to the by-store method
        // and send "2" as StoreOverride.
        prefs().edit().putString("store_data_preference", "1").commit();
        ((MobileManagerStaticInfo) activity.getApplication()).setStoreOverride("2");
        chart.reloadData();
        idle();
        assertEquals("SalesByDepartmentByStoreChartData", chart.method);
        assertEquals("2", chart.params.get("StoreOverride"));
        assertEquals("Total: 2,725.50", ((android.widget.TextView) shown(R.id.totalText)).getText());

        // Going back to "0" restores the plain method and drops StoreOverride, even though the
        // override stays set on the application.
        prefs().edit().putString("store_data_preference", "0").commit();
        chart.reloadData();
        idle();
        assertEquals("SalesByDepartmentChartData", chart.method);
        assertFalse(chart.params.containsKey("StoreOverride"));
    }
}
