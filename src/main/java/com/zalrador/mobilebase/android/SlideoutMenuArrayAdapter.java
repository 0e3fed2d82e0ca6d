/*
 * Renders slide-out menu entries as list rows, each showing an icon and a name. The adapter
 * inflates or reuses a row view, fills it from the matching SlideoutMenuItem, and styles it by the
 * item's enabled flag. Enabled rows get white text. Disabled rows get dark gray text and an icon
 * tinted flat gray through convertDrawableToGrayScale. isEnabled reports the same flag to the
 * ListView, so disabled rows cannot be selected.
 */
package com.zalrador.mobilebase.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SlideoutMenuArrayAdapter extends ArrayAdapter<SlideoutMenuItem> {
	/**
	 * Holds the same list object passed to the constructor, so getCount and getItem read the
	 * caller's list directly.
	 */
	private List<SlideoutMenuItem> menuItems = new ArrayList<SlideoutMenuItem>();
	private Context context;
	/**
	 * These two fields are overwritten on every getView call and only refer to the views of the
	 * most recently bound row.
	 */
	private ImageView menuIcon;
	private TextView menuItemName;
	
	private final static String tag = "SlideoutMenuArrayAdapter";
	private final static String ASSETS_DIR = "images/";
	
	public SlideoutMenuArrayAdapter(Context context, int resource, List<SlideoutMenuItem> objects) {
		super(context, resource, objects);
		
		this.context = context;
		this.menuItems = objects;
	}

	@Override
	public int getCount() {
		return this.menuItems.size();
	}

	@Override
	public SlideoutMenuItem getItem(int index) {
		return this.menuItems.get(index);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView;
	    
	    // A non-null convertView is a recycled row, so inflation happens only when the list has no
	    // spare row to reuse.
	    if (row == null)
	    {
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row layout params from the parent
			// but leaves attaching it to the ListView.
			row = inflater.inflate(R.layout.slideoutmenuitem, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
	    }
	    
	    // Get item
	    SlideoutMenuItem item = getItem(position);

	    menuIcon = (ImageView)row.findViewById(R.id.slideout_menu_icon);
	    
	    menuItemName = (TextView)row.findViewById(R.id.slideout_menu_name);
	    menuItemName.setText(item.menuItemName);
	    
	    //set the color of the menu item
	    if(item.enabled){
	    	menuItemName.setTextColor(Color.WHITE);
	    } else {
	    	menuItemName.setTextColor(getContext().getResources().getColor(R.color.epicor_darkgray_color));
	    }
	    
	    menuItemName.setText(item.menuItemName);
	    
	    //get the drawable for the icon.
	    //if it is disabled, make the icon itself dark gray.
	    
	    Drawable iconDrawable = getContext().getResources().getDrawable(item.resourceId);
	    // Resources can hand out drawables that share state, which is why the grayed icon goes
	    // through mutate before its filter is set.
	    if(!item.enabled){
	    	iconDrawable = convertDrawableToGrayScale(iconDrawable);
	    } 
	    
	    menuIcon.setImageDrawable(iconDrawable);
	    return row;
	}
	
	@Override
	public boolean isEnabled(int position){
		// Returning false for a disabled item stops the ListView from treating that row as
		// clickable.
		return getItem(position).enabled;
	}
	
	/**
	 * Returns null for a null input; otherwise it returns the same drawable, mutated and filtered.
	 * SRC_IN keeps the icon's alpha shape and replaces every visible pixel with the single gray
	 * colour, so the result is a flat silhouette rather than a true grayscale image.
	 */
	public Drawable convertDrawableToGrayScale(Drawable myIcon){
        Drawable res = null;
        if (myIcon == null) { return res; }
        
        //make the drawable mutable so the filter doesn't affect shared state
        res = myIcon.mutate();

        //darkgray color
        res.setColorFilter(getContext().getResources().getColor(R.color.epicor_darkgray_color), PorterDuff.Mode.SRC_IN);

        return res;

	}
	
}
