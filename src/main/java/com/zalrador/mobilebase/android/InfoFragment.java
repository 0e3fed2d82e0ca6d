/*
 * Builds a padded TextView with the app label, the package's versionName and the stored device id,
 * one per line.
 */
package com.zalrador.mobilebase.android;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The app's name and version, and this device's id, which an administrator needs to license the
 * device.
 */
public class InfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PackageManager packageManager = getActivity().getPackageManager();
        // Stays "" when the package lookup fails, so the line then reads "Version " with nothing
        // after it.
        String version = "";
        try {
            version = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView info = new TextView(getActivity());
        // Padding is in pixels, while setTextSize takes scaled pixels.
        info.setPadding(32, 32, 32, 32);
        info.setTextSize(18);
        info.setText(getActivity().getApplicationInfo().loadLabel(packageManager) + "\nVersion " + version
                + "\nDevice ID: " + Utility.getDeviceId());
        return info;
    }
}
