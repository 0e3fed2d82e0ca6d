/*
 * Implements a four-tab Sales screen (company, store, department, class) on a TabHost, where each
 * tab's content is a child fragment created on demand by updateTab and tagged with the tab's name.
 * Tab switches, date picks and store picks all refresh data in the same way. They look up the
 * visible tab's "<Tab>~Chart" fragment first, fall back to the tab's root fragment, and call
 * reloadData on it. State shared with other screens lives in the application object: the selected
 * date, the store override and its description, and four lists of back-stack tags. The store
 * selector can become visible only on the department and class tabs, when preference
 * "store_data_preference" is "1". Its store list is fetched once and cached in two parallel lists.
 * onCreateView must build the tabs before onActivityCreated attaches the listener and restores the
 * current tab.
 */
package com.zalrador.mobilebase.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One object serves as both the tab-change listener and the click listener for the date and store
 * labels. setRetainInstance(true) keeps fields such as mCurrentTab and the cached store lists
 * across configuration changes.
 */
public class SalesFragment extends Fragment implements TabHost.OnTabChangeListener, View.OnClickListener {

    private final static String TAG = "FragmentTabs";

    /**
     * Each tag has two roles: it is the TabHost spec tag that onTabChanged receives, and it is the
     * child fragment tag used by findFragmentByTag. Changing a value here changes both.
     */
    public static final String TAB_COMPANY = "company";
    public static final String TAB_STORE = "store";
    public static final String TAB_DEPARTMENT = "department";
    public static final String TAB_CLASS = "class";

    /**
     * Assigned in onCreateView and set to null in onDestroyView, so every method that uses it must
     * run while the view exists.
     */
    private TabHost mTabHost;
    private View rootView;
    private ProgressDialog progress;
    private TextView salesStoreTextView;
    /**
     * Parallel lists in which index i of storeIds and storeDesc describe the same store.
     * handleLookup fills them, and ShowFilterList and its accept listener read them. A non-empty
     * storeIds means the lookup has already run, so a later click opens the dialog without another
     * request.
     */
    private ArrayList<String> storeIds = new ArrayList<String>();
    private ArrayList<String> storeDesc = new ArrayList<String>();
    private boolean createdTab = false;
    /**
     * Index 0 to 3 in the order setupTabs adds the tabs: company, store, department, class.
     * Because the instance is retained, it outlives the view and is restored in onActivityCreated.
     */
    private int mCurrentTab = 0;
    /**
     * Set to the raw "store_data_preference" string each time the view is created, defaulting to
     * "0" when the preference is unset.
     */
    private String holdStoreOverridePreference = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // A new Sales screen starts its four tab back stacks empty; tags left by an earlier one
        // would make Back remove this screen's own tab fragments.
        MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();
        app.getSalesFragmentCompanyBackstack().clear();
        app.getSalesFragmentStoreBackstack().clear();
        app.getSalesFragmentDepartmentBackstack().clear();
        app.getSalesFragmentClassBackstack().clear();
    }

        /**
         * Holds a copy of the action bar title after each update. It falls back to "Sales" when
         * there is no action bar or title.
         */
        String currentTitle="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.salesview, null);

        mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // newTab inflates into rootView's tab strip, so rootView must be assigned before this
        // call. The tabs must also exist before onActivityCreated calls setCurrentTab.
        setupTabs();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        salesStoreTextView = (TextView) rootView.findViewById(R.id.storeSelection);
        salesStoreTextView.setVisibility(View.INVISIBLE);
        salesStoreTextView.setOnClickListener(this);

        MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();
        holdStoreOverridePreference = sharedPref.getString("store_data_preference", "0");

        // An override counts as set only when it is non-null and non-empty. This matches the
        // accept listener, which stores an empty id for the "All Stores" row.
        if (app.getStoreOverride() != null && app.getStoreOverride().length() != 0) {
            salesStoreTextView.setText("Store: " + app.getStoreOverrideDescription());
        } else {
            salesStoreTextView.setText("Store: All Stores");
        }

        // Each new view resets the shared selected date to the current moment, so the label always
        // starts at today in MM/dd/yyyy form.
        Calendar c = Calendar.getInstance();
        app.setSelectedDate(c);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        TextView tv = (TextView) rootView.findViewById(R.id.salesLookupDateText);
        tv.setText("Date: " + sdf.format(app.getSelectedDate().getTime()));
        tv.setOnClickListener(this);

        // When there is no action bar or no title, the title defaults to "Sales".
        if (getActivity() != null && getActivity().getActionBar() != null
                && getActivity().getActionBar().getTitle() != null) {
            currentTitle = getActivity().getActionBar().getTitle().toString();
        } else {
            currentTitle = "Sales";
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTab(mCurrentTab);

        // Only the current tab is drawn enabled and selected here, so a tab restored from
        // mCurrentTab stays highlighted.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            if (i == mCurrentTab) {
                View view = mTabHost.getTabWidget().getChildAt(i);
                ImageView img = (ImageView) view.findViewById(R.id.imageLabel);
                TextView textView = (TextView) view.findViewById(R.id.text);
                switch (i) {
                    case 0:
                        setTabEnabled(true, img, textView, R.drawable.ic_tab_company);
                        break;
                    case 1:
                        setTabEnabled(true, img, textView, R.drawable.ic_tab_store);
                        break;
                    case 2:
                        setTabEnabled(true, img, textView, R.drawable.ic_tab_department);
                        break;
                    case 3:
                        setTabEnabled(true, img, textView, R.drawable.ic_tab_fineline);
                        break;
                }
            } else {
                View view = mTabHost.getTabWidget().getChildAt(i);
                ImageView img = (ImageView) view.findViewById(R.id.imageLabel);
                TextView textView = (TextView) view.findViewById(R.id.text);
                switch (i) {
                    case 0:
                        setTabEnabled(false, img, textView, R.drawable.ic_tab_company);
                        break;
                    case 1:
                        setTabEnabled(false, img, textView, R.drawable.ic_tab_store);
                        break;
                    case 2:
                        setTabEnabled(false, img, textView, R.drawable.ic_tab_department);
                        break;
                    case 3:
                        setTabEnabled(false, img, textView, R.drawable.ic_tab_fineline);
                        break;
                }
            }
        }

        // Sets the widget's selected state so the tab selector drawable matches the coloured tab.
        mTabHost.getTabWidget().getChildAt(mCurrentTab).setSelected(true);
        // updateTab does nothing when a fragment with this tag already exists. A restored company
        // fragment is therefore kept, not replaced.
        updateTab(TAB_COMPANY, R.id.hourlytab);
    }

    /**
     * Setup tabHost's tabs
     */
    private void setupTabs() {
        // A TabHost found through findViewById needs setup() before addTab. Without it, adding
        // tabs fails.
        mTabHost.setup();
        // The order of these four calls fixes the indices 0 to 3 used by mCurrentTab, by every
        // switch on the current tab, and by getCurrentSelectedTab. The third argument is the
        // container that holds each tab's fragment.
        mTabHost.addTab(newTab(TAB_COMPANY, R.string.company, R.id.hourlytab));
        mTabHost.addTab(newTab(TAB_STORE, R.string.store, R.id.dailytab));
        mTabHost.addTab(newTab(TAB_DEPARTMENT, R.string.department, R.id.weeklytab));
        mTabHost.addTab(newTab(TAB_CLASS, R.string.class_name, R.id.monthlytab));
        // Every tab gets weight 25, so together they share the widget's free width equally, one
        // quarter each.
        LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0)
                .getLayoutParams();
        tabLayoutParams.weight = 25;
        tabLayoutParams = (LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(1).getLayoutParams();
        tabLayoutParams.weight = 25;
        tabLayoutParams = (LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(2).getLayoutParams();
        tabLayoutParams.weight = 25;
        tabLayoutParams = (LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(3).getLayoutParams();
        tabLayoutParams.weight = 25;
    }

    /**
     * Returns tab spec to be shown in tab.
     */
    private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
        // Inflating against the tab strip with attachToRoot false applies the strip's layout
        // params to the indicator, while TabHost itself adds the view.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.tab,
                (ViewGroup) rootView.findViewById(android.R.id.tabs), false);

        // The icon and text are chosen by tabContentId. A content id other than the four handled
        // here leaves the inflated layout's defaults. Every tab starts with gray text until
        // onActivityCreated or onTabChanged recolours it.
        if (tabContentId == R.id.hourlytab) {
            ((ImageView) v.findViewById(R.id.imageLabel)).setBackgroundResource(R.drawable.ic_tab_company);
            ((TextView) v.findViewById(R.id.text)).setText(R.string.company);
            ((TextView) v.findViewById(R.id.text)).setTextColor(Color.GRAY);
        } else if (tabContentId == R.id.dailytab) {
            ((ImageView) v.findViewById(R.id.imageLabel)).setBackgroundResource(R.drawable.ic_tab_store);
            ((TextView) v.findViewById(R.id.text)).setText(R.string.store);
            ((TextView) v.findViewById(R.id.text)).setTextColor(Color.GRAY);
        } else if (tabContentId == R.id.weeklytab) {
            ((ImageView) v.findViewById(R.id.imageLabel)).setBackgroundResource(R.drawable.ic_tab_department);
            ((TextView) v.findViewById(R.id.text)).setText(R.string.department);
            ((TextView) v.findViewById(R.id.text)).setTextColor(Color.GRAY);
        } else if (tabContentId == R.id.monthlytab) {
            ((ImageView) v.findViewById(R.id.imageLabel)).setBackgroundResource(R.drawable.ic_tab_fineline);
            ((TextView) v.findViewById(R.id.text)).setText(Utility.translateText("[Class]"));
            ((TextView) v.findViewById(R.id.text)).setTextColor(Color.GRAY);
        }

        // The tag given here is the tabId that onTabChanged later receives.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(v);
        tabSpec.setContent(tabContentId);
        return tabSpec;
    }

    /**
     * function to create a new fragment and add to the active view
     *
     * @param tag         = id of tab
     * @param tabResource = id of resource
     */
    private void updateTab(String tag, int tabResource) {
        // The child fragment manager is scoped to this fragment, so these tags need to be unique
        // only within this screen.
        FragmentManager manager = getChildFragmentManager();
        MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

        // Add fragment to the backstack if it was not there before
        if (manager.findFragmentByTag(tag) == null) {

            // Every tab fragment receives its own container id as "ParentResourceId" and the tab
            // name under "SalesFragment".
            if (TAB_COMPANY.equals(tag)) {
                ImageViewActivity imgFragment = new ImageViewActivity();

                Bundle args = new Bundle();
                args.putString("Service", "Company");
                args.putString("Method", "SalesByCompanyChartData");
                args.putInt("ParentResourceId", tabResource);
                args.putString("SalesFragment", "Company");

                // This map is stored in the bundle as a Serializable. Its "Date" is today's date
                // from Calendar.getInstance() in yyyy-MM-dd form, not the shared selected date.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("AuthenticationID", Utility.getToken());
                params.put("Interval", "Hourly");
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = sdf.format(c.getTime());
                params.put("Date", formattedDate);

                args.putSerializable("params", params);

                imgFragment.setArguments(args);

                FragmentTransaction ft = manager.beginTransaction();
                // The tag is recorded in the application's company list at the same moment the
                // transaction is queued. commit() runs later, so a findFragmentByTag right after
                // this method can still return null.
                ft.replace(tabResource, imgFragment, tag);
                app.getSalesFragmentCompanyBackstack().add(tag);

                ft.commit();

                // The company and store tabs never show the store selector.
                salesStoreTextView.setVisibility(View.INVISIBLE);
            } else if (TAB_STORE.equals(tag)) {
                SelectionListViewActivity selFragment = new SelectionListViewActivity();

                Bundle args = new Bundle();
                args.putString("TITLE", "Sales");
                // Only the enum ordinal crosses the bundle, so the receiver has to map it back by
                // position. Reordering ServiceType constants changes which list each tab requests.
                args.putInt("Type", ServiceType.SalesStore.ordinal());
                args.putInt("ParentResourceId", tabResource);
                args.putString("SalesFragment", "Store");

                selFragment.setArguments(args);

                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(tabResource, selFragment, tag);
                app.getSalesFragmentStoreBackstack().add(tag);

                ft.commit();

                salesStoreTextView.setVisibility(View.INVISIBLE);
            } else if (TAB_DEPARTMENT.equals(tag)) {
                SelectionListViewActivity selFragment = new SelectionListViewActivity();

                Bundle args = new Bundle();
                args.putString("TITLE", "Sales");
                args.putInt("Type", ServiceType.SalesDepartment.ordinal());
                args.putString("SalesFragment", "Department");
                args.putInt("ParentResourceId", tabResource);

                selFragment.setArguments(args);

                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(tabResource, selFragment, tag);
                app.getSalesFragmentDepartmentBackstack().add(tag);

                ft.commit();

                // The selector shows only when the preference string is exactly "1". Any other
                // value, including the "0" default for an unset preference, hides it.
                if (sharedPref.getString("store_data_preference", "0").equals("1")) {
                    salesStoreTextView.setVisibility(View.VISIBLE);
                } else {
                    salesStoreTextView.setVisibility(View.INVISIBLE);
                }
            } else if (TAB_CLASS.equals(tag)) {
                SelectionListViewActivity selFragment = new SelectionListViewActivity();

                Bundle args = new Bundle();
                args.putString("TITLE", "Sales");
                args.putInt("Type", ServiceType.SalesClass.ordinal());
                args.putString("SalesFragment", "Class");
                args.putInt("ParentResourceId", tabResource);

                selFragment.setArguments(args);

                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(tabResource, selFragment, tag);
                app.getSalesFragmentClassBackstack().add(tag);

                ft.commit();

                // Uses the same visibility rule as the department tab.
                if (sharedPref.getString("store_data_preference", "0").equals("1")) {
                    salesStoreTextView.setVisibility(View.VISIBLE);
                } else {
                    salesStoreTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Method to get active view fragment
     *
     * @return active fragment
     */
    public Fragment getCurrentSelectedTabFragment() {
        // For the store, department and class tabs, a drill-down fragment tagged "<Tab>~Chart"
        // takes precedence over the tab's root list. The company tab has only one fragment. The
        // result is null when the index is outside 0 to 3 or nothing is added yet.
        FragmentManager manager = getChildFragmentManager();

        switch (mTabHost.getCurrentTab()) {
            case 0:
                return manager.findFragmentByTag(TAB_COMPANY);
            case 1:
                Fragment storeChart = manager.findFragmentByTag("Store~Chart");
                if (storeChart == null) {
                    return manager.findFragmentByTag(TAB_STORE);
                } else {
                    return storeChart;
                }
            case 2:
                Fragment deptChart = manager.findFragmentByTag("Department~Chart");
                if (deptChart == null) {
                    return manager.findFragmentByTag(TAB_DEPARTMENT);
                } else {
                    return deptChart;
                }
            case 3:
                Fragment classChart = manager.findFragmentByTag("Class~Chart");
                if (classChart == null) {
                    return manager.findFragmentByTag(TAB_CLASS);
                } else {
                    return classChart;
                }
        }

        return null;
    }

    /**
     * Method to get selected tab
     *
     * @return int id of selected tab 0-company, 1-store, 2-department, 3-class
     */
    public int getCurrentSelectedTab() {
        // This uses mTabHost, so calling it after onDestroyView and before the next onCreateView
        // throws a NullPointerException.
        return mTabHost.getCurrentTab();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Because the instance is retained, clearing this drops the reference to the destroyed
        // view hierarchy, and the next onCreateView builds a fresh TabHost.
        mTabHost = null;
    }

    /**
     * An enabled tab shows the drawable as loaded with white text. A disabled tab shows a
     * gray-tinted drawable with gray text. The drawable is loaded again from res on every call.
     */
    public void setTabEnabled(boolean enable, ImageView img, TextView text, int res) {

        Drawable d = this.getActivity().getResources().getDrawable(res);
        img.setBackgroundDrawable(!enable ? convertDrawableToGrayScale(d) : d);
        // set title and text color.
        if (enable) {
            text.setTextColor(Color.WHITE);
        } else {
            text.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onTabChanged(String tabId) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();
        FragmentManager manager = getChildFragmentManager();

        if (TAB_COMPANY.equals(tabId)) {
            updateTab(tabId, R.id.hourlytab);

            // On the first visit, updateTab's commit has not run yet, so ff is null and no reload
            // happens then.
            Fragment ff = manager.findFragmentByTag(TAB_COMPANY);
            if (ff != null) {
                ((ImageViewActivity) ff).reloadData();
            }

            getActivity().getActionBar().setTitle("Sales By Company");
            currentTitle = getActivity().getActionBar().getTitle().toString();
            mCurrentTab = 0;
            salesStoreTextView.setVisibility(View.INVISIBLE);
        } else if (TAB_STORE.equals(tabId)) {
            updateTab(tabId, R.id.dailytab);

            // A chart fragment under "Store~Chart" wins. The store list is reloaded only when no
            // chart exists.
            Fragment ff = manager.findFragmentByTag("Store~Chart");
            if (ff != null) {
                ((ImageViewActivity) ff).reloadData();
            } else {
                ff = manager.findFragmentByTag(TAB_STORE);
                if (ff != null) {
                    ((SelectionListViewActivity) ff).reloadData();
                }
            }

            getActivity().getActionBar().setTitle("Sales by " + Utility.translateText("[Store]"));
            currentTitle = getActivity().getActionBar().getTitle().toString();
            mCurrentTab = 1;
            salesStoreTextView.setVisibility(View.INVISIBLE);
        } else if (TAB_DEPARTMENT.equals(tabId)) {
            updateTab(tabId, R.id.weeklytab);

            // The department tab uses the same chart-first rule, under "Department~Chart".
            Fragment ff = manager.findFragmentByTag("Department~Chart");
            if (ff != null) {
                ((ImageViewActivity) ff).reloadData();
            } else {
                ff = manager.findFragmentByTag(TAB_DEPARTMENT);
                if (ff != null) {
                    ((SelectionListViewActivity) ff).reloadData();
                }
            }

            getActivity().getActionBar().setTitle("Sales By Department");
            currentTitle = getActivity().getActionBar().getTitle().toString();
            mCurrentTab = 2;
            if (sharedPref.getString("store_data_preference", "0").equals("1")) {
                salesStoreTextView.setVisibility(View.VISIBLE);
            } else {
                salesStoreTextView.setVisibility(View.INVISIBLE);
            }
        } else if (TAB_CLASS.equals(tabId)) {

            updateTab(tabId, R.id.monthlytab);

            // The class tab uses the same chart-first rule, under "Class~Chart".
            Fragment ff = manager.findFragmentByTag("Class~Chart");
            if (ff != null) {
                ((ImageViewActivity) ff).reloadData();
            } else {
                ff = manager.findFragmentByTag(TAB_CLASS);
                if (ff != null) {
                    ((SelectionListViewActivity) ff).reloadData();
                }
            }

            getActivity().getActionBar().setTitle(Utility.translateText("Sales by [Class]"));
            currentTitle = getActivity().getActionBar().getTitle().toString();
            mCurrentTab = 3;
            if (sharedPref.getString("store_data_preference", "0").equals("1")) {
                salesStoreTextView.setVisibility(View.VISIBLE);
            } else {
                salesStoreTextView.setVisibility(View.INVISIBLE);
            }
        }


        // mCurrentTab was set in the branch above. If tabId matched no branch, it still holds the
        // previous tab.
        mTabHost.getTabWidget().getChildAt(mCurrentTab).setSelected(true);

        // The drawable chosen for each index here must match the order of tabs in setupTabs, or
        // icons and tabs will not line up.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            if (i == mCurrentTab) {
                View view = mTabHost.getTabWidget().getChildAt(i);
                ImageView img = (ImageView) view.findViewById(R.id.imageLabel);
                TextView textView = (TextView) view.findViewById(R.id.text);
                switch (i) {
                    case 0:
                        setTabEnabled(true, img, textView, R.drawable.ic_tab_company);
                        break;
                    case 1:
                        setTabEnabled(true, img, textView, R.drawable.ic_tab_store);
                        break;
                    case 2:
                        setTabEnabled(true, img, textView, R.drawable.ic_tab_department);
                        break;
                    case 3:
                        setTabEnabled(true, img, textView, R.drawable.ic_tab_fineline);
                        break;
                }
            } else {
                View view = mTabHost.getTabWidget().getChildAt(i);
                ImageView img = (ImageView) view.findViewById(R.id.imageLabel);
                TextView textView = (TextView) view.findViewById(R.id.text);
                switch (i) {
                    case 0:
                        setTabEnabled(false, img, textView, R.drawable.ic_tab_company);
                        break;
                    case 1:
                        setTabEnabled(false, img, textView, R.drawable.ic_tab_store);
                        break;
                    case 2:
                        setTabEnabled(false, img, textView, R.drawable.ic_tab_department);
                        break;
                    case 3:
                        setTabEnabled(false, img, textView, R.drawable.ic_tab_fineline);
                        break;
                }
            }
        }
    }


    /**
     * A null drawable returns null. mutate() gives the drawable its own state, so the colour
     * filter does not tint other drawables loaded from the same resource. SRC_IN paints gray
     * wherever the source has alpha: an opaque blue pixel turns gray, and a transparent pixel
     * stays transparent.
     */
    public static Drawable convertDrawableToGrayScale(Drawable drawable) {
        if (drawable == null)
            return null;
        Drawable res = drawable.mutate();
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return res;
    }

    @Override
    public void onResume() {

        super.onResume();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();

        // A hidden instance leaves the action bar title alone. onHiddenChanged sets the title when
        // the screen is shown again.
        if (!isHidden()) {
            switch (mCurrentTab) {
                case 0:
                    getActivity().getActionBar().setTitle("Sales By Company");
                    currentTitle = getActivity().getActionBar().getTitle().toString();
                    break;
                case 1:
                    getActivity().getActionBar().setTitle(Utility.translateText("Sales by [Store]"));
                    currentTitle = getActivity().getActionBar().getTitle().toString();
                    break;
                case 2:
                    getActivity().getActionBar().setTitle("Sales By Department");
                    currentTitle = getActivity().getActionBar().getTitle().toString();
                    // The override is read again from the application object, so the label matches
                    // its current value when the screen resumes.
                    if (sharedPref.getString("store_data_preference", "0").equals("1")) {
                        salesStoreTextView.setVisibility(View.VISIBLE);
                        if (app.getStoreOverride() != null && app.getStoreOverride().length() != 0) {
                            salesStoreTextView.setText("Store: " + app.getStoreOverrideDescription());
                        } else {
                            salesStoreTextView.setText("Store: All Stores");
                        }
                    } else {
                        salesStoreTextView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    getActivity().getActionBar().setTitle(Utility.translateText("Sales by [Class]"));
                    currentTitle = getActivity().getActionBar().getTitle().toString();
                    if (sharedPref.getString("store_data_preference", "0").equals("1")) {
                        salesStoreTextView.setVisibility(View.VISIBLE);
                        if (app.getStoreOverride() != null && app.getStoreOverride().length() != 0) {
                            salesStoreTextView.setText("Store: " + app.getStoreOverrideDescription());
                        } else {
                            salesStoreTextView.setText("Store: All Stores");
                        }
                    } else {
                        salesStoreTextView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            switch (mCurrentTab) {
                case 0:
                    getActivity().getActionBar().setTitle("Sales By Company");
                    currentTitle = getActivity().getActionBar().getTitle().toString();
                    break;
                case 1:
                    getActivity().getActionBar().setTitle(Utility.translateText("Sales by [Store]"));
                    currentTitle = getActivity().getActionBar().getTitle().toString();
                    break;
                case 2:
                    getActivity().getActionBar().setTitle("Sales By Department");
                    currentTitle = getActivity().getActionBar().getTitle().toString();
                    break;
                case 3:
                    getActivity().getActionBar().setTitle(Utility.translateText("Sales by [Class]"));
                    currentTitle = getActivity().getActionBar().getTitle().toString();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The picker opens on the shared selected date. Calendar.MONTH and DatePickerDialog both
        // count months from 0, so the month passes through unchanged.
        if (view.getId() == R.id.salesLookupDateText) {
            MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateListener, app.getSelectedDate().get(Calendar.YEAR),
                    app.getSelectedDate().get(Calendar.MONTH), app.getSelectedDate().get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } else if (view.getId() == R.id.storeSelection) {
            {
                // When the list is cached, the dialog opens at once. Otherwise a progress dialog
                // is shown and the store lookup is started.
                if (storeIds != null && storeIds.size() > 0) {
                    ShowFilterList();
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // This dialog is kept in a field because handleLookup processes the response
                    // only while it is still showing.
                    progress = ProgressDialog.show(this.getActivity(), null, "Loading data." , true);

                    params.put("AuthenticationID", Utility.getToken());
                    params.put("NameMatch", "");

                    // The response arrives asynchronously in handleLookup.onTaskComplete. No
                    // selection dialog appears before then.
                    new SoapTask("Store", new handleLookup("Store"), params).execute("LookupStores");
                }
            }
        }
    }

    /**
     * Only the department and class tabs react, because those are the only tabs where the store
     * selector can be visible. On other tabs a store change reloads nothing until the next
     * refresh.
     */
    private void StoreChanged() {
        FragmentManager manager = getChildFragmentManager();

        switch (mTabHost.getCurrentTab()) {
            case 2:
                Fragment ff = manager.findFragmentByTag("Department~Chart");
                if (ff != null) {
                    ((ImageViewActivity) ff).reloadData();
                } else {
                    ff = manager.findFragmentByTag(TAB_DEPARTMENT);
                    if (ff != null) {
                        ((SelectionListViewActivity) ff).reloadData();
                    }
                }
                break;
            // ff was declared in case 2. The cases of one switch share a single scope, so case 3
            // assigns it without declaring it again.
            case 3:

                ff = manager.findFragmentByTag("Class~Chart");
                if (ff != null) {
                    ((ImageViewActivity) ff).reloadData();
                } else {
                    ff = manager.findFragmentByTag(TAB_CLASS);
                    if (ff != null) {
                        ((SelectionListViewActivity) ff).reloadData();
                    }
                }
                break;
        }
    }

    private class handleLookup implements SoapTaskCompleteListener {
        String _serviceType;

        public handleLookup(String serviceType) {
            _serviceType = serviceType;
        }

        @Override
        public void onTaskComplete(WebServiceResponse response) {

            // When the progress dialog is no longer showing, the response is dropped. If
            // dismissing it throws, the response is discarded as well.
            if (progress != null && progress.isShowing()) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    return;
                }

                if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
                    WebServiceResponseData responseData = response.getData();
                    // Fresh lists replace the cached ones, so a repeated lookup does not append
                    // duplicates. Adding ids and descriptions in pairs keeps their indices
                    // aligned.
                    storeIds = new ArrayList<String>();
                    storeDesc = new ArrayList<String>();
                    for (WebServiceResponseData store : responseData.getChildren()) {
                        storeIds.add(store.getField("Number"));
                        String desc = store.getField("Name");
                        // A store whose name is "BLANK" is shown as "All Stores". Its "Number"
                        // still goes into storeIds and becomes the override if chosen.
                        if (desc != null && desc.equals("BLANK")) {
                            storeDesc.add("All Stores");
                        } else {
                            storeDesc.add(desc);
                        }
                    }

                    ShowFilterList();
                } else {
                    // On failure, the previously cached lists stay as they were. If they were
                    // empty, the next click on the selector tries the lookup again.
                    Utility.showAlert(getActivity(),
                            "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
                }
            }
        }
    }

    private void ShowFilterList() {
        // Builds a single-choice dialog from storeDesc and pre-checks the row whose id equals the
        // current override. Accept writes the chosen id to the application object.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.top100filterdialog);
        dialog.setTitle("Store Selection");
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        final ListView lv = (ListView) dialog.findViewById(R.id.top100filterdialog_listview);
        Button accept = (Button) dialog.findViewById(R.id.top100filterdialog_accept);
        Button cancel = (Button) dialog.findViewById(R.id.top100filterdialog_cancel);

        // We are doing a single select for this no need for all/none.
        Button selectAll = (Button) dialog.findViewById(R.id.top100filterdialog_all);
        selectAll.setVisibility(View.GONE);
        Button selectNone = (Button) dialog.findViewById(R.id.top100filterdialog_none);
        selectNone.setVisibility(View.GONE);

        class MyOnClickAcceptListener implements View.OnClickListener {

            ListView _lv;

            public MyOnClickAcceptListener(ListView listView) {
                _lv = listView;
            }

            @Override
            public void onClick(View v) {
                // With no row checked, Accept returns early and leaves the dialog open.
                if (_lv.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    return;
                }

                MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();

                // The checked position indexes storeIds directly, because the adapter was filled
                // from storeDesc in the same order.
                app.setStoreOverride(storeIds.get(_lv.getCheckedItemPosition()));
                // An empty id shows "All Stores" without updating the stored description.
                // onCreateView and onResume read the description only when the override is
                // non-empty, so an old description is not displayed.
                if (app.getStoreOverride().equals("")) {
                    salesStoreTextView.setText("Store: All Stores");
                } else {
                    String desc = storeDesc.get(_lv.getCheckedItemPosition());
                    // Keeps the text before the first " - ". For example, "12 - Main St" becomes
                    // "12", while "12-Main St" is kept whole.
                    if (desc.contains(" - ")) {
                        desc = desc.substring(0, desc.indexOf(" - "));
                    }
                    salesStoreTextView.setText("Store: " + desc);
                    app.setStoreOverrideDescription(desc);
                }

                // The dialog closes before StoreChanged reloads the visible department or class
                // fragment with the new override.
                dialog.dismiss();

                StoreChanged();
            }
        }

        class MyOnClickCancelListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        }

        accept.setOnClickListener(new MyOnClickAcceptListener(lv));
        cancel.setOnClickListener(new MyOnClickCancelListener());

        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_list_item_single_choice);
        aa.clear();
        aa.addAll(storeDesc);
        lv.setAdapter(aa);
        // Single-choice mode makes getCheckedItemPosition return the one checked row, or
        // INVALID_POSITION when none is checked.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();
        // A null override is treated as an empty string, so with no override set, the row whose id
        // is an empty string is pre-checked.
        String holdStore = app.getStoreOverride();
        if (holdStore == null) {
            holdStore = "";
        }
        // The loop stops at the first matching id. In single-choice mode, checking that row also
        // clears any other checked row.
        for (int i = 0; i < storeIds.size(); i++) {
            if (holdStore.equals(storeIds.get(i))) {
                lv.setItemChecked(i, true);
                break;
            } else {
                lv.setItemChecked(i, false);
            }
        }

        dialog.show();
    }

    /**
     * This listener is created with the fragment and passed to every DatePickerDialog that onClick
     * opens.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        boolean fired = false;

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // The method acts only while the picker view is on screen. A call that arrives when it
            // is not shown changes neither the label nor the shared date.
            if (view.isShown()) {
                // The calendar starts at the current moment, and only year, month and day are
                // replaced, so the time of day is kept. Picking the third month gives monthOfYear
                // 2, which Calendar.MONTH takes as is and MM formats as "03".
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                TextView tv = (TextView) rootView.findViewById(R.id.salesLookupDateText);
                tv.setText("Date: " + sdf.format(c.getTime()));

                MobileManagerStaticInfo app = (MobileManagerStaticInfo) getActivity().getApplicationContext();
                // The shared selected date is what onClick reads next time, so the picker reopens
                // on the chosen day.
                app.setSelectedDate(c);

                fired = true;
                Fragment frag = null;
                FragmentManager manager = getChildFragmentManager();

                // Refreshes the visible tab using the same chart-first lookup as onTabChanged.
                // Tabs that are not visible keep their data until they are selected.
                switch (mTabHost.getCurrentTab()) {
                    case 0:
                        frag = manager.findFragmentByTag(TAB_COMPANY);
                        if (frag != null) {
                            ((ImageViewActivity) frag).reloadData();
                        }
                        break;
                    case 1:
                        frag = manager.findFragmentByTag("Store~Chart");
                        if (frag != null) {
                            ((ImageViewActivity) frag).reloadData();
                        } else {
                            frag = manager.findFragmentByTag(TAB_STORE);
                            if (frag != null) {
                                ((SelectionListViewActivity) frag).reloadData();
                            }
                        }
                        break;
                    case 2:
                        frag = manager.findFragmentByTag("Department~Chart");
                        if (frag != null) {
                            ((ImageViewActivity) frag).reloadData();
                        } else {
                            frag = manager.findFragmentByTag(TAB_DEPARTMENT);
                            if (frag != null) {
                                ((SelectionListViewActivity) frag).reloadData();
                            }
                        }
                        break;
                    case 3:
                        frag = manager.findFragmentByTag("Class~Chart");
                        if (frag != null) {
                            ((ImageViewActivity) frag).reloadData();
                        } else {
                            frag = manager.findFragmentByTag(TAB_CLASS);
                            if (frag != null) {
                                ((SelectionListViewActivity) frag).reloadData();
                            }
                        }
                        break;
                }
            }
        }
    };
}
