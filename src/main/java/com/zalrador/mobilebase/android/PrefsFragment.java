/*
 * Shows a preferences screen built from an XML resource given through the fragment's arguments, or
 * from R.xml.preferences when none is given. After loading, onCreate walks each category directly
 * under the screen and, for text and list preferences, fills the summary from stored values and
 * attaches a listener that refreshes the summary on change. A password entry always shows a fixed
 * mask instead of its value. On Android 15 and later, onViewCreated pads the list by the status
 * bar height so its top rows stay visible.
 */
package com.zalrador.mobilebase.android;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class PrefsFragment extends PreferenceFragment {
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_XML_RES = "xmlRes";

    /**
     * Putting the id in the arguments bundle lets it survive the framework re-creating the
     * fragment.
     */
    public static PrefsFragment newInstance(int xmlRes) {
        PrefsFragment fragment = new PrefsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_XML_RES, xmlRes);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0 is never a valid resource id, so it means none was given: missing arguments and an
        // absent key (getInt defaults to 0) both fall back to R.xml.preferences.
        int xmlRes = 0;
        if (getArguments() != null) {
            xmlRes = getArguments().getInt(ARG_XML_RES);
        }
        if (xmlRes != 0) {
            addPreferencesFromResource(xmlRes);
        } else {
            addPreferencesFromResource(R.xml.preferences);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        String itemVal;
        // Only direct children of the screen that are categories are examined; preferences placed
        // outside a category, or nested one level deeper, get no summary or listener.
        int count = getPreferenceScreen().getPreferenceCount();
        for (int preferenceCategoryIndex = 0; preferenceCategoryIndex < count; preferenceCategoryIndex++) {
            Preference preference = getPreferenceScreen().getPreference(preferenceCategoryIndex);
            if (preference instanceof PreferenceCategory) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                int prefCount = preferenceCategory.getPreferenceCount();
                for (int prefIndex = 0; prefIndex < prefCount; prefIndex++) {
                    Preference pref = preferenceCategory.getPreference(prefIndex);
                    if (pref instanceof EditTextPreference) {
                        EditTextPreference editTextPreference = (EditTextPreference) pref;
                        // Runs before the new value is saved; returning true lets the change be
                        // stored.
                        editTextPreference.setOnPreferenceChangeListener((preference1, newValue) -> {

                            if ("password_preference".equals(preference1.getKey())) {
                                preference1.setSummary("********");
                            } else {
                                preference1.setSummary(String.valueOf(newValue));
                            }

                            return true;
                        });

                        itemVal = editTextPreference.getKey();
                        // Unset keys show an empty summary; the password key is masked whatever
                        // its length, so a stored "abc" shows eight asterisks.
                        String value = sharedPreferences.getString(itemVal, "");
                        if ("password_preference".equals(itemVal)) {
                            value = "********";
                        }
                        editTextPreference.setSummary(value);
                    } else if (pref instanceof ListPreference) {
                        ListPreference listPreference = (ListPreference) pref;
                        listPreference.setOnPreferenceChangeListener((preference12, newValue) -> {
                            // The value must be a numeric string, since parseInt throws
                            // NumberFormatException otherwise; "0" and "1" map to their labels,
                            // and any other number leaves the summary as it was.
                            int val = Integer.parseInt((String) newValue);
                            if (val == 0) {
                                preference12.setSummary("Always Use Lock-In Store");
                            } else if (val == 1) {
                                preference12.setSummary("Select Store In App");
                            }
                            return true;
                        });

                        // The platform string picks the wording: "EagleAuto" says "Line", any
                        // other platform says "Class".
                        if ("EagleAuto".equals(Utility.getPlatform())) {
                            listPreference.setTitle("Store Data To Use For Dept / Line");
                            listPreference.setDialogTitle("Store Data To Use For Dept / Line");
                        } else {
                            listPreference.setTitle("Store Data To Use For Dept / Class");
                            listPreference.setDialogTitle("Store Data To Use For Dept / Class");
                        }

                        // Skips seeding when no value is stored yet, so the summary from the XML
                        // stays.
                        if (listPreference.getValue() != null && listPreference.getValue().length() > 0) {
                            int iVal = Integer.parseInt(listPreference.getValue());
                            if (iVal == 0) {
                                listPreference.setSummary("Always Use Lock-In Store");
                            } else if (iVal == 1) {
                                listPreference.setSummary("Select Store In App");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ensure list content is not obscured by the status bar on Android 15+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // PreferenceFragment's list uses android.R.id.list; the null check skips padding when
            // the layout has no such view.
            View listView = view.findViewById(android.R.id.list);
            if (listView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(listView, (v, insets) -> {
                    Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    int top = statusBarInsets.top;
                    if (top > 0) {
                        // Replaces the top padding with the status bar height, keeps the bottom
                        // padding and sets left and right to 0.
                        v.setPadding(0, top, 0, v.getPaddingBottom());
                        // Let content scroll into the padding area.
                        if (v instanceof ViewGroup) {
                            ((ViewGroup) v).setClipToPadding(false);
                        }
                    }
                    // Returning the insets unchanged leaves them for other views to use.
                    return insets;
                });
                // Forces an insets pass now so the listener runs for the current window.
                ViewCompat.requestApplyInsets(listView);
            }
        }
    }
}
