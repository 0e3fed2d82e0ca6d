package com.zalrador.mobilebase.android;

import java.util.ArrayList;

/**
 * One record of a server reply: its fields in the server's order, and any records it holds.
 */
public class WebServiceResponseData {
    /**
     * names and values are parallel lists, where index i of one matches index i of the other, so
     * add only through addField.
     */
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> values = new ArrayList<String>();
    private final ArrayList<WebServiceResponseData> children = new ArrayList<WebServiceResponseData>();

    void addField(String name, String value) {
        names.add(name);
        values.add(value);
    }

    void addChild(WebServiceResponseData child) {
        children.add(child);
    }

    /**
     * The field's value, or null when the record has no such field.
     */
    public String getField(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    public ArrayList<WebServiceResponseData> getChildren() {
        // The live list, not a copy, so changes to it show in this record.
        return children;
    }

    /**
     * Every field value, in the server's order.
     */
    public ArrayList<String> getAllData() {
        return new ArrayList<String>(values);
    }
}
