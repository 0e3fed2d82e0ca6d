package com.zalrador.mobilebase.android;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Top 100: the list of top-selling items, in the container that Top100Activity uses by default.
 */
public class Top100MainFragment extends MainFragment {
    @Override
    Fragment createFirstScreen() {
        return new Top100Activity();
    }

    @Override
    int getContainerId() {
        // Its own container id instead of the content_frame the other rows use.
        return R.id.top100_main_container;
    }

    /**
     * Top100Activity starts its filter through this fragment, so the result is handed on to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment screen = getChildFragmentManager().findFragmentById(getContainerId());
        if (screen != null) {
            // Only the screen on top of the container receives the result; with no screen the
            // result is dropped.
            screen.onActivityResult(requestCode, resultCode, data);
        }
    }
}
