/*
 * Opens the override drawer row on a SelectionListViewActivity, which MainFragment stacks first.
 */
package com.zalrador.mobilebase.android;

import androidx.fragment.app.Fragment;

/**
 * Override: the pending overrides.
 */
public class OverrideMainFragment extends MainFragment {
    @Override
    Fragment createFirstScreen() {
        return new SelectionListViewActivity();
    }
}
