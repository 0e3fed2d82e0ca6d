/*
 * Checks the drawer adapter's per-row enabled state and the text colors of its rows. It reaches
 * the activity's private enableButtons by reflection, so a test can recompute the rows after
 * changing a flag.
 */
package com.zalrador.mobilebase.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Which drawer rows are enabled, and how a disabled row looks.
 */
public class DrawerRulesTest extends AppHarness {
    /**
     * setAccessible lets the test call the private method; a rename or signature change there
     * surfaces here as NoSuchMethodException.
     */
    void enableButtons(boolean enable) throws Exception {
        Method enableButtons = Zalrador.class.getDeclaredMethod("enableButtons", boolean.class);
        enableButtons.setAccessible(true);
        enableButtons.invoke(activity, enable);
    }

    @Test
    public void overrideNeedsTheServersLeave() throws Exception {
        open(9);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        enableButtons(true);
        assertTrue(drawer.getAdapter().isEnabled(5));
        assertFalse(drawer.getAdapter().isEnabled(6));

        // The flag alone is not enough: enableButtons runs again so the adapter recomputes row 6,
        // the Override row.
        Utility.setCanOverride(true);
        enableButtons(true);
        assertTrue(drawer.getAdapter().isEnabled(6));
    }

    @Test
    public void aDisabledRowIsGray() {
        open(9);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Row 0 is expected disabled and drawn in the dark gray color resource, while row 9 stays
        // white.
        TextView sales = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.slideout_menu_name);
        TextView info = drawer.getAdapter().getView(9, null, drawer).findViewById(R.id.slideout_menu_name);
        assertEquals("Sales", sales.getText());
        assertEquals(activity.getResources().getColor(R.color.epicor_darkgray_color), sales.getCurrentTextColor());
        assertEquals(Color.WHITE, info.getCurrentTextColor());
        assertFalse(drawer.getAdapter().isEnabled(0));
    }
}
