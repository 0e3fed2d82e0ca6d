/*
 * Looks items up by number, by a wildcard search and by scanned barcode. The multi-store and
 * translation flags are set before the screen opens. The scan tests capture the intent the scan
 * button starts for a result and hand a reply back to the activity, since Robolectric does not run
 * the scanner.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 5: item info by number and by a scanned barcode, with quantities in all stores and sales.
 */
public class ItemInfoTest extends AppHarness {
    @Test
    public void anItemByNumberWithItsStoresAndSales() {
        Utility.setMultiStore(true);
        Utility.setTranslationText("Store=Branch");
        open(1);
        // TYPE_MASK_CLASS keeps only the input class bits, so variations or flags on the field do
        // not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) shown(R.id.EditTextLookup)).getInputType() & InputType.TYPE_MASK_CLASS);
        search("100");
        assertTrue(screen().contains("Claw Hammer 16 oz\nItem:\nH-1001\nQOH:\n24\nWood Screws"));

        tapRow(R.id.ListViewLookup, 0);
        assertEquals("Item Information", title());
        String details = screen();
        assertTrue(details.contains("Desc: Claw Hammer 16 oz\nItem: H-1001"));
        assertTrue(details.contains("Qty On Hand\n24/61\nQty On Order\n12/36"));
        assertTrue(details.contains("Promo. Price\nN/A\nLoyalty Price\n$18.99\nRetail Price\n$19.99"));
        assertTrue(details.contains("GP%\n45.7\nLast Sale\n12/10/2026"));
        assertTrue(details.contains("Discontinued\nNO"));

        // With the translation pair Store=Branch, the label is expected as All Branchs, the plain
        // substitution of Branch for Store in All Stores.
        assertEquals("All Branchs", ((android.widget.Button) shown(R.id.ButtonAllStores)).getText());
        click(R.id.ButtonAllStores);
        assertTrue(screen().contains("2 - Riverside\n25\n12\n3\n22"));
        // Row 1 of the store list is Riverside, store 2, whose totals the next assertion expects.
        tapRow(android.R.id.list, 1);
        assertTrue(screen().contains("Store: Riverside\nSales\nSTORE TOTALS\nQty On Hand\n25"));

        click(R.id.ButtonSales);
        assertEquals("Item Sales", title());
        assertTrue(screen().contains("Store: 2 - Riverside\nMONTH TO DATE\nSales Units\n11\nSales Dollars\n$219.89"));
        back();
        assertEquals("Item Information", title());
    }

    @Test
    public void aWildcardNumberSearchListsItsItems() {
        Utility.setPlatform("EagleAuto");
        open(1);
        click(R.id.ImageButtonWild);
        search("100");
        assertTrue(screen().contains("Claw Hammer 16 oz\nItem:\nH-1001\nQOH:\n24\nWood Screws"));
    }

    @Test
    public void aScannedBarcodeOpensItsItem() {
        open(1);
        click(R.id.button_scan);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        // receiveResult pairs the reply with the captured request, as the activity's result
        // callback would see it.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "036000291452").putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
        idle();
        assertTrue(screen().contains("Desc: Interior Latex Paint 1 gal\nItem: P-2001"));
        assertTrue(screen().contains("Discontinued\nYES"));
    }

    @Test
    public void anUnknownBarcodeIsReported() {
        open(1);
        click(R.id.button_scan);
        // The format extra is left out here, so only SCAN_RESULT is sent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "999"));
        idle();
        assertEquals("UPC not found\nOK\n", dialog());
    }
}
