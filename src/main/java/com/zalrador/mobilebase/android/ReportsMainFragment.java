/*
 * Opens the reports drawer row on a SelectionListViewActivity, which MainFragment stacks first.
 */
package com.zalrador.mobilebase.android;

import androidx.fragment.app.Fragment;

/**
 * Reports: the report tasks.
 */
public class ReportsMainFragment extends MainFragment {
    @Override
    Fragment createFirstScreen() {
        return new SelectionListViewActivity();
    }
}
