package com.zalrador.mobilebase.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.preference.PreferenceManager;


import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;

import backoffice.BackOfficeServer;

/**
 * Runs the app under Robolectric against the back-office server stand-in on a free loopback
 * port, with the settings a user would enter. Server calls run as soon as they start, and their
 * results arrive when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHarness.RealTabHost.class, AppHarness.RealTabSpec.class})
public abstract class AppHarness {
    /** Robolectric's own TabHost shadow adds no tab views; these let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    static HttpServer server;
    ActivityController<Zalrador> controller;
    Zalrador activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the tests read it back from the server address.
        server = BackOfficeServer.start(0, Paths.get("stubs/server/backoffice/backoffice.data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void enterSettings() {
        // Must run before any activity starts, so every AsyncTask uses this inline executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // commit rather than apply, so the values are stored before the activity reads them.
        prefs().edit()
                .putString("host_preference", "http://127.0.0.1:" + server.getAddress().getPort())
                .putString("first_preference", "Pat")
                .putString("last_preference", "Jones")
                .putString("customer_preference", "77")
                .putString("user_preference", "pjones")
                .putString("password_preference", "secret")
                .putString("store_preference", "1")
                .putString("phone_preference", "5550100")
                .putString("email_preference", "pat@store.example")
                .putString("eula", "yes")
                .commit();
    }

    @After
    public void signOut() {
        // Utility's state is static and outlives the activity, so it is reset to keep one test's
        // sign-in out of the next.
        Utility.setToken(null);
        Utility.setMultiStore(false);
        Utility.setCanOverride(false);
        Utility.setTranslationText(null);
        Utility.setPlatform(null);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts Zalrador as the launcher does, which signs in.
     */
    Zalrador launch() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Starts Zalrador without the launcher, so it does not sign in, then opens a drawer row with a
     * token as the app does after a successful sign-in.
     */
    Zalrador open(int row) {
        start(new Intent(Intent.ACTION_MAIN));
        // Set after start and before the tap, so the opened screen's server calls carry it.
        Utility.setToken("token-1");
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, row, row);
        idle();
        return activity;
    }

    Zalrador start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), Zalrador.class);
        // setup() runs create, start, resume and visible, so the drawer exists when open() looks
        // it up.
        controller = Robolectric.buildActivity(Zalrador.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown view with this id: hidden screens stay in the view tree.
     */
    @SuppressWarnings("unchecked")
    <T extends View> T shown(int id) {
        // When several shown views share the id, the first one in tree order wins.
        for (View view : shownViews(activity.getWindow().getDecorView())) {
            if (view.getId() == id) {
                return (T) view;
            }
        }
        throw new AssertionError("No shown view " + activity.getResources().getResourceEntryName(id));
    }

    /**
     * Types into the lookup field and presses the keyboard's search key.
     */
    void search(String text) {
        EditText field = shown(R.id.EditTextLookup);
        field.setText(text);
        // onEditorAction runs the field's editor-action listener just as the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    String title() {
        return activity.getActionBar().getTitle().toString();
    }

    void click(int id) {
        shown(id).performClick();
        idle();
    }

    /**
     * Taps a row of the shown list with this id.
     */
    void tapRow(int id, int position) {
        ListView list = shown(id);
        // Rows are tapped by adapter position, since shownViews leaves list children out.
        list.performItemClick(null, position, position);
        idle();
    }

    /**
     * The texts of the shown screen, its list rows included.
     */
    String screen() {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The texts of the dialog on top, or "" when none shows.
     */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /**
     * Presses a button of the dialog on top.
     */
    static void pressDialogButton(String text) {
        pressButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        idle();
    }

    static void pressButton(View root, String text) {
        for (View view : shownViews(root)) {
            // The first shown TextView with exactly this text; Buttons match because they are
            // TextViews.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /**
     * The texts of the shown views, with the rows of each list.
     */
    static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        for (View view : shownViews(root)) {
            // Each non-empty text ends with "\n"; empty ones add nothing.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(((TextView) view).getText()).append('\n');
            } else if (view instanceof ExpandableListView) {
                ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
                for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                    // Groups are appended by toString. Child rows are built fresh from the
                    // adapter, so collapsed groups are included too.
                    texts.append(adapter.getGroup(g)).append('\n');
                    for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                        texts.append(texts(adapter.getChildView(g, c, false, null, (ViewGroup) view)));
                    }
                }
            } else if (view instanceof ListView) {
                Adapter adapter = ((ListView) view).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    // Every adapter row is built, not only the visible ones, so rows scrolled off
                    // screen are listed too.
                    texts.append(texts(adapter.getView(i, null, (ViewGroup) view)));
                }
            }
        }
        return texts.toString();
    }

    /**
     * The view and its descendants that are visible, lists' rows left out.
     */
    static List<View> shownViews(View view) {
        List<View> views = new ArrayList<View>();
        // A hidden view hides its whole subtree, whatever its children's own visibility.
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            // List children are skipped because texts() builds rows from the adapter; walking them
            // as well would list rows twice.
            if (view instanceof ViewGroup && !(view instanceof ListView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.addAll(shownViews(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return views;
    }
}
