/*
 * Opens the alerts drawer row on a SelectionListViewActivity, which MainFragment stacks first.
 */
package com.zalrador.mobilebase.android;

import androidx.fragment.app.Fragment;

/**
 * Alerts: the list of alerts.
 */
public class AlertsMainFragment extends MainFragment {
    @Override
    Fragment createFirstScreen() {
        return new SelectionListViewActivity();
    }
}
