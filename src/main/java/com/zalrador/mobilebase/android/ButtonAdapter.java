/*
 * Adds a per-row e-mail button to SimpleAdapter-built contact rows, setting its visibility and
 * click action from that row's map each time a row is bound.
 */
package com.zalrador.mobilebase.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Contact rows with an E-mail button that writes to the row's "Email" value; the button is
 * hidden when the row has none.
 */
public class ButtonAdapter extends DisclosureAdapter {
    public ButtonAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                         String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final Object email = ((Map<?, ?>) getItem(position)).get("Email");
        View button = row.findViewById(R.id.ButtonContactEmail);
        // Visibility is set both ways on every bind, because a recycled row may have been hidden
        // for an earlier row that had no address.
        button.setVisibility(email == null || email.equals("") ? View.GONE : View.VISIBLE);
        // The listener is replaced on each bind, so a recycled row never keeps the previous row's
        // address.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mailto: URI from the captured value and lets the device's mail app
                // handle the ACTION_SENDTO intent.
                v.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
            }
        });
        return row;
    }
}
