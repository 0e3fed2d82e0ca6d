/*
 * Plain data holder for one slide-out menu entry: its label, drawable resource id and enabled
 * flag, which the adapter reads directly.
 */
package com.zalrador.mobilebase.android;

public class SlideoutMenuItem {
	public String menuItemName;
	public int resourceId;
	
	public boolean enabled;
	
	public SlideoutMenuItem(){}
	
	public SlideoutMenuItem(String menuItemName, int resourceId, boolean enabled){
		this.menuItemName = menuItemName;
		this.resourceId = resourceId;
		this.enabled = enabled;
	}
}
