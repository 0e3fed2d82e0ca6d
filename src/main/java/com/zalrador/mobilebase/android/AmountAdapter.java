/*
 * Restyles each row that SimpleAdapter builds: the base class still binds the data keys to views,
 * and getView then sets the color of the view found under R.id.text2 from a color resource and
 * paints the row white.
 */
package com.zalrador.mobilebase.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class AmountAdapter extends SimpleAdapter {
    /**
     * Kept so getView can resolve the color resource for every row it styles.
     */
    Context theContext;

    public AmountAdapter(Context context, List<HashMap<String, String>> data,
                         int resource, String[] from, int[] to, ServiceType type) {
        super(context, data, resource, from, to);
        theContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call handles view recycling and data binding, so only styling is added here.
        View view = super.getView(position, convertView, parent);

        // Change the text color of the text2 TextView in the row.
        TextView t = (TextView)view.findViewById(R.id.text2);
        t.setTextColor(theContext.getResources().getColor(R.color.epicor_black_color));

        // Also change the background-color of the row.
        view.setBackgroundColor(Color.WHITE);

        return view;
    }
}
