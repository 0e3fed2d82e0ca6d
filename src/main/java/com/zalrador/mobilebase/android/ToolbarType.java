/*
 * Names the kinds of toolbar a screen can show, with None meaning no toolbar.
 */
package com.zalrador.mobilebase.android;

public enum ToolbarType {
    None,
    DateLookup,
    ItemInfo
}
