/*
 * Checks Utility's number, date and bracketed-term formatting against fixed strings.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The number and date formats the screens show, and the translated terms.
 */
public class UtilityTest {
    /**
     * Runs after every test, passing or not, so the global table set in terms cannot reach other
     * tests.
     */
    @After
    public void noTranslations() {
        Utility.setTranslationText(null);
    }

    @Test
    public void numbers() {
        assertEquals("12.50", Utility.DecimalToString("12.5", 2));
        // Halves round away from zero: 1234.565 gives 1234.57 and -0.05 gives -0.1.
        assertEquals("1234.57", Utility.DecimalToString("1234.565", 2));
        assertEquals("-0.1", Utility.DecimalToString("-0.05", 1));
        assertEquals("1,234.50", Utility.DecimalToDollars("1234.5", 2));
        assertEquals("-1,000,000.00", Utility.DecimalToDollars("-1000000", 2));
        assertEquals("12", Utility.DecimalToInt("12.0"));
        assertEquals("13", Utility.DecimalToInt("12.5"));
        assertEquals("N/A", Utility.DecimalToString("N/A", 2));
        assertEquals("", Utility.DecimalToInt(""));
    }

    @Test
    public void dates() {
        assertEquals("03/05/2024", Utility.DateParseToString("2024-03-05"));
        // Output is month/day/year; a time after T is dropped and an impossible date comes back as
        // given.
        assertEquals("12/10/2026", Utility.DateParseToString("2026-12-10T15:42:00"));
        assertEquals("2024-13-45", Utility.DateParseToString("2024-13-45"));
        assertEquals("", Utility.DateParseToString(""));
    }

    @Test
    public void terms() {
        assertEquals("Item Info", Utility.translateText("[Item] Info"));
        assertEquals("All Stores", Utility.translateText("All [Store]s"));

        // Names and values are trimmed, as Store = Branch shows; an unlisted term such as
        // Department just loses its brackets.
        Utility.setTranslationText("Item=Part;Class=Line; Store = Branch");
        assertEquals("Part Info", Utility.translateText("[Item] Info"));
        assertEquals("Sales by Line", Utility.translateText("Sales by [Class]"));
        assertEquals("All Branchs", Utility.translateText("All [Store]s"));
        assertEquals("Department:", Utility.translateText("[Department]:"));
    }
}
