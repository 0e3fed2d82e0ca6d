package com.zalrador.mobilebase.android;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds row maps to a row layout; the items stay the caller's maps.
 */
public class DisclosureAdapter extends SimpleAdapter {
    /**
     * Adds nothing to SimpleAdapter; it is the shared base that ButtonAdapter and SelectionAdapter
     * extend.
     */
    public DisclosureAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
