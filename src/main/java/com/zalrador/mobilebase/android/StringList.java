package com.zalrador.mobilebase.android;

import java.util.Vector;

/**
 * A list of strings that a SOAP request sends as an array, one string element per item.
 */
public class StringList extends Vector<String> {
}
