package com.zalrador.mobilebase.android;

import androidx.fragment.app.Fragment;

/**
 * Item Info, Price Check and Customer: the lookup screen, set apart by Mode and SubMode.
 */
public class LookupMainFragment extends MainFragment {
    @Override
    Fragment createFirstScreen() {
        // One LookupActivity class serves all three rows; only the arguments differ.
        return new LookupActivity();
    }
}
