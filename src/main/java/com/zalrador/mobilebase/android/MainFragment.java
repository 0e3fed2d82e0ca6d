package com.zalrador.mobilebase.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The screen of a drawer row. Its view is the container its screens stack in, on its own child
 * fragment manager, which Zalrador.onBackPressed walks. The first screen gets this fragment's
 * arguments, with the row's "TITLE" as its "ApplicationTitle" where none is given, and is the
 * first entry of that stack.
 */
public abstract class MainFragment extends Fragment {

    abstract Fragment createFirstScreen();

    /**
     * The container id, which the screens use when no "ParentResourceId" names another.
     */
    int getContainerId() {
        return R.id.content_frame;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // The child transactions look the container up by this id, so it is set before the view is
        // returned.
        frame.setId(getContainerId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only when no screen is there yet: after recreation the child manager restores its own
        // stack, and adding again would stack a second first screen.
        if (getChildFragmentManager().findFragmentById(getContainerId()) == null) {
            // A copy, so the added title stays out of this fragment's own arguments.
            Bundle arguments = new Bundle(getArguments());
            if (!arguments.containsKey("ApplicationTitle")) {
                arguments.putString("ApplicationTitle", arguments.getString("TITLE"));
            }
            Fragment firstScreen = createFirstScreen();
            firstScreen.setArguments(arguments);
            getChildFragmentManager().beginTransaction()
                    .add(getContainerId(), firstScreen)
                    .setBreadCrumbTitle(arguments.getString("ApplicationTitle"))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
