/*
 * Searches a price by number with a word that matches no item number, then accepts the offer to
 * search by description. It then checks the price, stock and location lines of the first match.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: price check, here by description after the number search finds nothing.
 */
public class PriceCheckTest extends AppHarness {
    @Test
    public void aPriceByDescription() {
        open(4);
        search("paint");
        assertTrue(dialog().startsWith("Item Not Found\nItem not found, search Description?"));

        // No second search call follows, so the description list is expected to be filled from the
        // word already entered.
        pressDialogButton("Yes");
        assertEquals("Item By Description", title());
        tapRow(R.id.ListViewLookup, 0);

        assertEquals("Item Price", title());
        String price = screen();
        assertTrue(price.contains("Desc: Interior Latex Paint 1 gal\nItem: P-2001\n"));
        assertTrue(price.contains("1 - Main Street\nRetail Price\n$32.99\nList Price\n$34.99\nLoyalty Price\nN/A"));
        assertTrue(price.contains("Qty On Hand\n42\nQty On Order\n24"));
        assertTrue(price.contains("Location 3\nMix Counter\nLocation 4\nBackroom\nLocation 5\nAisle 9\nLocation 6\nOverflow"));
    }
}
