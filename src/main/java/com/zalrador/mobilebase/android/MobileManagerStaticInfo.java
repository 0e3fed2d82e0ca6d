/*
 * Holds app-wide mutable state that lives as long as the process: a selected date, a store
 * override code and description, an ignore-resume flag and four string lists kept per sales level.
 * onCreate fills every field except the flag and records this instance in a static field. All
 * getters return the live objects, not copies, so changes a caller makes to the date or a list are
 * seen by every other caller.
 */
package com.zalrador.mobilebase.android;

import android.app.Application;

import java.util.ArrayList;
import java.util.Calendar;

public class MobileManagerStaticInfo  extends Application {
    /**
     * Assigned only in onCreate, so it stays null until the Application has been created.
     */
    private static MobileManagerStaticInfo singleton ;
    private ArrayList<String> salesFragmentCompanyBackstack;
    private ArrayList<String> salesFragmentStoreBackstack;
    private ArrayList<String> salesFragmentDepartmentBackstack;
    private ArrayList<String> salesFragmentClassBackstack;

    /**
     * Returns the static reference set in onCreate rather than this, and null if onCreate has not
     * yet run.
     */
    public MobileManagerStaticInfo getInstance(){
        return singleton;
    }

    private Calendar selectedDate;
    private String storeOverride;
    private String storeOverrideDescription;
    /**
     * Not set in onCreate, so it starts false until setIgnoreResume is called.
     */
    private boolean ignoreResume;

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        // Starts at the date and time when the process created the Application.
        selectedDate = Calendar.getInstance();

        // Created here so the list getters never return null after onCreate; callers push and pop
        // on these same instances.
        salesFragmentCompanyBackstack = new ArrayList<String>();
        salesFragmentStoreBackstack = new ArrayList<String>();
        salesFragmentDepartmentBackstack = new ArrayList<String>();
        salesFragmentClassBackstack = new ArrayList<String>();

        // Empty strings rather than null, so the override getters return non-null values before
        // any setter runs.
        storeOverride = "";
        storeOverrideDescription = "";
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    public boolean getIgnoreResume() {
        return ignoreResume;
    }

    public void setIgnoreResume(boolean newValue) {
        ignoreResume = newValue;
    }

    public void setSelectedDate(Calendar newDate) {
        selectedDate = newDate;
    }

    public void setStoreOverride(String newStoreOverride) {
        storeOverride = newStoreOverride;
    }

    public void setStoreOverrideDescription(String newStoreOverrideDescription) {
        storeOverrideDescription = newStoreOverrideDescription;
    }

    public String getStoreOverride() {
        return this.storeOverride;
    }

    public String getStoreOverrideDescription() {
        return storeOverrideDescription;
    }

    public ArrayList<String> getSalesFragmentCompanyBackstack() {
        return salesFragmentCompanyBackstack;
    }

    public ArrayList<String> getSalesFragmentStoreBackstack() {
        return salesFragmentStoreBackstack;
    }

    public ArrayList<String> getSalesFragmentDepartmentBackstack() {
        return salesFragmentDepartmentBackstack;
    }

    public ArrayList<String> getSalesFragmentClassBackstack() {
        return salesFragmentClassBackstack;
    }
}
