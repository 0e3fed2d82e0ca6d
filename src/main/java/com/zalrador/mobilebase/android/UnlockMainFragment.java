package com.zalrador.mobilebase.android;

import androidx.fragment.app.Fragment;

/**
 * Security: the user unlock screen.
 */
public class UnlockMainFragment extends MainFragment {
    @Override
    Fragment createFirstScreen() {
        // Gets this row's arguments, with "ApplicationTitle" taken from "TITLE" when missing.
        return new UnlockActivity();
    }
}
