package com.zalrador.mobilebase.android;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The adapter of the "Sales By" menu rows.
 */
public class SelectionAdapter extends DisclosureAdapter {
    /**
     * Behaves exactly as DisclosureAdapter; the separate type only names its use.
     */
    public SelectionAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                            String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
