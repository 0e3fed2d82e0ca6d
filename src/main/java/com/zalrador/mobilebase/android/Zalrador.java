/*
 * Shows a navigation drawer with ten entries, each of which swaps a fragment into one content
 * frame, and blocks that content behind a web-service login started from onResume. onCreate builds
 * the drawer list and flags a launcher start as needing login. onResume checks the stored server
 * settings, licence acceptance and connectivity, then sends an authentication request. Its
 * listener stores the session details, enables the drawer entries and, on the first success, opens
 * entry 0. selectItem keeps currentMenuFragment pointing at the visible fragment, and
 * onBackPressed uses it to walk either per-tab tag lists held by the application object or the
 * child fragment back stack. needToAuthenticate is set on every pause, so a later resume logs in
 * again once the checks pass.
 */
package com.zalrador.mobilebase.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses the platform action bar through getActionBar, which onCreate requests as a window feature
 * before the layout is set.
 */
public class Zalrador extends FragmentActivity {
	/**
	 * Title last passed to setTitle, seeded in onCreate from the activity's own title.
	 */
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	/**
	 * Created in onCreate, synced in onPostCreate and told of configuration changes, so it must
	 * exist before either of those callbacks runs.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Log tag for the lifecycle messages written by onCreate and onResume.
     */
    static final String tag = "MenuActivity";
    /**
     * Fragment tags that selectItem uses with findFragmentByTag, so each drawer entry can find an
     * instance it added earlier and remove or reuse it.
     */
    public static final String MENU_ALERTS = "MENU_ALERTS";
    public static final String MENU_SALES = "MENU_SALES";
    public static final String MENU_ITEM_INFO = "MENU_ITEM_INFO";
    public static final String MENU_TOP_100 = "MENU_TOP_100";
    public static final String MENU_PRICE_CHECK = "MENU_PRICE_CHECK";
    public static final String MENU_CUSTOMER = "MENU_CUSTOMER";
    public static final String MENU_OVERRIDE = "MENU_OVERRIDE";
    public static final String MENU_REPORTS = "MENU_REPORTS";
    public static final String MENU_SECURITY = "MENU_SECURITY";
    public static final String MENU_SETTINGS = "MENU_SETTINGS";
    public static final String MENU_INFO = "MENU_INFO";
    
   
    
    /**
     * Progress dialog shared by both login listeners; each listener acts only while this dialog is
     * still showing.
     */
    ProgressDialog progress;
	DrawerLayout menuItemDrawerLayout;
	/**
	 * Set for launcher starts and on every pause; onResume clears it just before sending an
	 * authentication request.
	 */
	boolean needToAuthenticate = false;
	/**
	 * Set when an authentication request is sent and cleared in handleAuthenticate, so overlapping
	 * resumes do not send a second request.
	 */
	boolean authenticating = false;
	/**
	 * Set when the login response reports one particular platform value; enableButtons then
	 * retitles drawer entry 1.
	 */
	boolean isEagleAuto=false;
	ListView menuItemListView;
	/**
	 * Adapter over menuItems; list positions here are the positions selectItem switches on.
	 */
	SlideoutMenuArrayAdapter adapter;
	ArrayList<SlideoutMenuItem> menuItems = new ArrayList<SlideoutMenuItem>();
	/**
	 * Fragment shown in the content frame; every selectItem branch hides it before showing the new
	 * one, and onBackPressed inspects it.
	 */
	private Fragment currentMenuFragment;
	/**
	 * Lets only the first successful login open entry 0, so later logins leave the user on the
	 * current screen.
	 */
	boolean firstLaunch = true;
	 
    /**
     * The action bar feature is requested before setContentView because window features must be
     * requested before content is added.
     */
    @SuppressLint("ResourceAsColor")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(tag, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);   
        setContentView(R.layout.main);
        // Stores the device id before any login, because both request builders read it back
        // through Utility.getDeviceId.
        Utility.setDeviceId(this.getBaseContext(), this.getContentResolver());
        
		mTitle = mDrawerTitle = getTitle();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		menuItemListView = (ListView) findViewById(R.id.left_drawer);
        
		// The order of these adds fixes the positions 0 to 9 that selectItem and enableButtons
		// rely on, for example index 6 for Override and index 9 for Info. Only the last entry
		// passes true as the third argument.
		menuItems.add(new SlideoutMenuItem("Sales", R.drawable.icmenusales, false)); 
		menuItems.add(new SlideoutMenuItem("Item Info", R.drawable.icmenuiteminfo, false));
		menuItems.add(new SlideoutMenuItem("Top 100", R.drawable.icmenutop100, false));
		menuItems.add(new SlideoutMenuItem("Alerts", R.drawable.icmenualerts, false));
		menuItems.add(new SlideoutMenuItem("Price Check", R.drawable.icmenupricecheck, false));
		menuItems.add(new SlideoutMenuItem("Customer", R.drawable.icmenucustomer, false));
		menuItems.add(new SlideoutMenuItem("Override", R.drawable.icmenuoverride, false));
		menuItems.add(new SlideoutMenuItem("Reports", R.drawable.icmenureports, false));
		menuItems.add(new SlideoutMenuItem("Security", R.drawable.icmenusecurity, false));
		menuItems.add(new SlideoutMenuItem("Info", R.drawable.icmenuinfo, true));
		
        adapter = new SlideoutMenuArrayAdapter(this, R.layout.slideoutmenuitem,menuItems);
        menuItemListView.setAdapter(adapter);
        menuItemListView.setOnItemClickListener(new MenuItemClickListener());
        
        menuItemDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        
        // Shadow drawn along the start edge, where the drawer slides in.
        menuItemDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Redraws the options menu on each open and close so onPrepareOptionsMenu runs again.
        mDrawerToggle = new ActionBarDrawerToggle(this, menuItemDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
			// Any drag of the drawer hides the soft keyboard of the focused view. The null check
			// covers the case where no view has focus.
			public void onDrawerSlide(View drawerView, float slideOffset) {
				InputMethodManager inputManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	
				View focusedView = getCurrentFocus();                                            
	               
				 if(focusedView!=null){                                                           
					 inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),0);        
				 }
			}
        };

		
		menuItemDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// Only a launcher start (ACTION_MAIN with CATEGORY_LAUNCHER) flags a login here. Any other
		// start leaves the flag false until onPause sets it.
		Intent intent = getIntent();
		needToAuthenticate = false;
		if (    intent.getAction().equals(Intent.ACTION_MAIN) &&
		        intent.getCategories() != null &&
		        intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)){
		    Log.d(tag, "onCreate NEED TO AUTHENTICATE");
		    needToAuthenticate = true;
		}
    }
    
    
	/**
	 * Overrides the activity title and writes straight to the action bar, so each selectItem
	 * branch shows its own title.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}
	 
	/**
	 * Position -1 only hides the current fragment, and the login listeners use it after a failure.
	 * Positions 0 to 7 remove any earlier instance with the same tag and add a new one with fresh
	 * arguments in the same transaction, so the screen restarts on each selection. Positions 8 and
	 * 9 reuse an existing instance. Every branch commits and then runs executePendingTransactions,
	 * so the next findFragmentByTag and onBackPressed see the result at once.
	 */
	private void selectItem(int position) {
		// Returns null for -1, which is safe because the -1 branch never reads selectedItem.
		SlideoutMenuItem selectedItem = (SlideoutMenuItem) menuItemListView.getItemAtPosition(position);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction;
		
		// One bundle per call, filled only by the branch that runs.
		Bundle bundle = new Bundle();
		
		if (position == -1)
		{

	    	// currentMenuFragment still points at the hidden fragment, so the next selection hides
	    	// it again before showing its own.
	    	if (currentMenuFragment != null)
	    	{
	    		fragmentTransaction = fragmentManager.beginTransaction();
	    		fragmentTransaction.hide(currentMenuFragment);
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
	    	}
			setTitle("Manager");
		}
		
		else if (position == 0)  //SALES
		{
		   	// This branch passes no arguments and calls no setTitle, so the action bar keeps the
		   	// last title set.
		   	SalesFragment salesFragment = (SalesFragment) fragmentManager.findFragmentByTag(MENU_SALES);
		   	fragmentTransaction = fragmentManager.beginTransaction();
	    	// Removing the old instance and adding the new one under the same tag in one
	    	// transaction leaves exactly one Sales fragment in the manager.
	    	if (salesFragment != null) fragmentTransaction.remove(salesFragment);
			salesFragment = new SalesFragment();
			fragmentTransaction.add(R.id.content_frame, salesFragment, MENU_SALES);
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = salesFragment;
			fragmentTransaction.show(salesFragment);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 1) // ITEMINFO
		{
			// Item Info uses LookupMainFragment with Mode and SubMode both set to "Item". The
			// label is passed through Utility.translateText before the suffix is added.
			LookupMainFragment lookupItemInfo = (LookupMainFragment) fragmentManager.findFragmentByTag(MENU_ITEM_INFO);
	    	fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Lookup");
	    	if (lookupItemInfo != null) fragmentTransaction.remove(lookupItemInfo);
			lookupItemInfo = new LookupMainFragment();
			bundle.putString("Mode", "Item");
			bundle.putString("SubMode", "Item");		
			bundle.putString("ApplicationTitle", Utility.translateText("[Item]") + " by Number");		
			// Passes the drawer icon resource and label of the tapped entry to the fragment.
			bundle.putInt("ResourceId", selectedItem.resourceId);		
		    bundle.putString("TITLE", selectedItem.menuItemName);
			lookupItemInfo.setArguments(bundle);
			fragmentTransaction.add(R.id.content_frame, lookupItemInfo, MENU_ITEM_INFO);
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = lookupItemInfo;
			fragmentTransaction.show(lookupItemInfo);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 2)  //TOP25
		{
			Top100MainFragment top100MainFragment = (Top100MainFragment) fragmentManager.findFragmentByTag(MENU_TOP_100);
	    	fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Top 100 Items");
	    	if (top100MainFragment != null) fragmentTransaction.remove(top100MainFragment);
	    	top100MainFragment = new Top100MainFragment();
			bundle.putString("TITLE", selectedItem.menuItemName);
			// Type carries the ordinal of a ServiceType constant, so reordering that enum changes
			// the number every fragment receives.
			bundle.putInt("Type", ServiceType.Top25.ordinal());
			top100MainFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.content_frame, top100MainFragment, MENU_TOP_100);
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = top100MainFragment;
			fragmentTransaction.show(top100MainFragment);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 3)  //ALERTS
		{
			AlertsMainFragment alertsFragment= (AlertsMainFragment) fragmentManager.findFragmentByTag(MENU_ALERTS);
	    	fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Alerts");
	    	if (alertsFragment != null) fragmentTransaction.remove(alertsFragment);
			alertsFragment = new AlertsMainFragment();
			bundle.putString("TITLE", selectedItem.menuItemName);
			// Gives the fragment the id of the container it sits in.
			bundle.putInt("ParentResourceId", R.id.content_frame);
			bundle.putInt("Type", ServiceType.Alerts.ordinal());
			alertsFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.content_frame, alertsFragment, MENU_ALERTS);
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = alertsFragment;
			fragmentTransaction.show(alertsFragment);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 4)  //PRICE CHECK
		{
			// Price Check also uses LookupMainFragment but under its own tag, so it and the Item
			// Info instance are found and replaced separately. SubMode "Price" and a Type value
			// are what set it apart.
			LookupMainFragment priceCheckFragment = (LookupMainFragment) fragmentManager.findFragmentByTag(MENU_PRICE_CHECK);
			fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Lookup");
	    	if (priceCheckFragment != null) fragmentTransaction.remove(priceCheckFragment);
			priceCheckFragment = new LookupMainFragment();
			bundle.putString("Mode", "Item");
			bundle.putString("SubMode", "Price");
			bundle.putInt("ResourceId", selectedItem.resourceId);
			bundle.putString("ApplicationTitle", Utility.translateText("[Item]") + " by Number");
			bundle.putString("TITLE", selectedItem.menuItemName);
			bundle.putInt("Type", ServiceType.Price.ordinal());

			priceCheckFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.content_frame, priceCheckFragment, MENU_PRICE_CHECK);
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = priceCheckFragment;
			fragmentTransaction.show(priceCheckFragment);
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 5)  //CUSTOMER
		{
			// Customer is a third LookupMainFragment under its own tag, with Mode "Customer" and
			// no SubMode.
			LookupMainFragment customerFragment = (LookupMainFragment) fragmentManager.findFragmentByTag(MENU_CUSTOMER);
			fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Customer Info");
	    	if (customerFragment != null) fragmentTransaction.remove(customerFragment);
			customerFragment = new LookupMainFragment();
			bundle.putString("Mode", "Customer");
			bundle.putString("TITLE", selectedItem.menuItemName);
			bundle.putInt("ResourceId", selectedItem.resourceId);
			bundle.putString("ApplicationTitle", "Customer by Number");
			bundle.putInt("Type", ServiceType.Customer.ordinal());
			customerFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.content_frame, customerFragment, MENU_CUSTOMER);
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = customerFragment;
			fragmentTransaction.show(customerFragment);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 6)  //OVERRIDE
		{
			// Override gets the container id and the Approval ordinal as its Type.
			OverrideMainFragment overrideMainFragment = (OverrideMainFragment) fragmentManager.findFragmentByTag(MENU_OVERRIDE);
			fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Remote Overrides");
	    	if (overrideMainFragment != null) fragmentTransaction.remove(overrideMainFragment);
			overrideMainFragment = new OverrideMainFragment();
			bundle.putString("TITLE", selectedItem.menuItemName);
			bundle.putInt("ParentResourceId", R.id.content_frame);
			bundle.putInt("Type", ServiceType.Approval.ordinal());
			overrideMainFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.content_frame, overrideMainFragment, MENU_OVERRIDE);
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = overrideMainFragment;
			fragmentTransaction.show(overrideMainFragment);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 7)  //REPORTS
		{
			ReportsMainFragment reportsMainFragment = (ReportsMainFragment) fragmentManager.findFragmentByTag(MENU_REPORTS);
	    	fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Reports");
	    	if (reportsMainFragment != null) fragmentTransaction.remove(reportsMainFragment);
			reportsMainFragment = new ReportsMainFragment();
			bundle.putString("TITLE", selectedItem.menuItemName);
			bundle.putInt("ParentResourceId", R.id.content_frame);
			bundle.putInt("Type", ServiceType.Reports.ordinal());
			reportsMainFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.content_frame, reportsMainFragment, MENU_REPORTS);
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = reportsMainFragment;
			fragmentTransaction.show(reportsMainFragment);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 8)  //SECURITY
		{
			// Security creates and configures a fragment only when none carries its tag, so a
			// returning user sees the earlier instance with its state and arguments.
			UnlockMainFragment unlockMainFragment = (UnlockMainFragment) fragmentManager.findFragmentByTag(MENU_SECURITY);
	    	fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Security");
	    	if (unlockMainFragment == null)
	    	{
	    		unlockMainFragment = new UnlockMainFragment();
				bundle.putString("TITLE", selectedItem.menuItemName);
				bundle.putInt("ParentResourceId", R.id.content_frame);
				unlockMainFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.content_frame, unlockMainFragment, MENU_SECURITY);
	    	}
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = unlockMainFragment;
			fragmentTransaction.show(unlockMainFragment);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}
		
		else if (position == 9) // INFO
		{
			// Info follows the same reuse rule as Security.
			InfoFragment infoFragment = (InfoFragment) fragmentManager.findFragmentByTag(MENU_INFO);
	    	fragmentTransaction = fragmentManager.beginTransaction();
			setTitle("Info");
	    	if (infoFragment == null)
	    	{
				infoFragment = new InfoFragment();
				bundle.putString("TITLE", selectedItem.menuItemName);
				infoFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.content_frame, infoFragment, MENU_INFO);
	    	}
			if (currentMenuFragment != null)
        	{
				fragmentTransaction.hide(currentMenuFragment);
        	}
			currentMenuFragment = infoFragment;
			fragmentTransaction.show(infoFragment);
			
               	fragmentTransaction.commit();
    			fragmentManager.executePendingTransactions();
		}

		// Runs for every position, including -1, and closes the drawer after each selection.
		menuItemListView.setItemChecked(position, true);
		menuItemDrawerLayout.closeDrawer(menuItemListView);
	}
	
	
	/**
	 * Back navigation depends on what is showing. For the Sales fragment, one of four tag lists is
	 * chosen by the selected tab. For other fragments, the child back stack is used. The app goes
	 * to the background rather than finishing when only one level is left.
	 */
	@Override
	public void onBackPressed() {
		// Take a list of [A, B, C]: C is removed, B is shown, and C is dropped from the list,
		// leaving [A, B]. With a single entry or no list, the task moves to the background. A tab
		// index outside 0 to 3 matches no case and does nothing.
		if (currentMenuFragment instanceof SalesFragment)
		{
			SalesFragment sf = (SalesFragment)currentMenuFragment;
			 MobileManagerStaticInfo appState = ((MobileManagerStaticInfo)this.getApplicationContext());
			switch (sf.getCurrentSelectedTab()) {
				case 0:
					if (appState.getSalesFragmentCompanyBackstack() != null &&
							appState.getSalesFragmentCompanyBackstack().size() > 1) {
						// The last element is the child fragment on screen and the one before it
						// is the one to return to.
						String currentTag = appState.getSalesFragmentCompanyBackstack().get(appState.getSalesFragmentCompanyBackstack().size() - 1);
						String previousTag = appState.getSalesFragmentCompanyBackstack().get(appState.getSalesFragmentCompanyBackstack().size() - 2);
						
						Fragment currentFragment = currentMenuFragment.getChildFragmentManager().findFragmentByTag(currentTag);
						
						Fragment previousFragment = currentMenuFragment.getChildFragmentManager().findFragmentByTag(previousTag);
						// The fragments are swapped only when both tags resolve. The current tag
						// is still taken off the list below, even when they do not resolve.
						if (currentFragment != null && previousFragment != null) {
							FragmentTransaction ft = currentMenuFragment.getChildFragmentManager().beginTransaction();
							ft.remove(currentFragment);
							ft.show(previousFragment);
							ft.commit();
							currentMenuFragment.getChildFragmentManager().executePendingTransactions();
						}
						
						// A list screen that is shown again reloads its data.
						if (previousFragment instanceof SelectionListViewActivity) {
							((SelectionListViewActivity)previousFragment).reloadData();
						}
						
						//remove current tag from the backstack
						appState.getSalesFragmentCompanyBackstack().remove(currentTag);
					}
					else
					{
						// moveTaskToBack keeps the activity and its fragments alive, so returning
						// to the app shows the same screen.
						moveTaskToBack(true);
					}
					break;
				// Tab 1 repeats the same steps on the store tag list.
				case 1:
					if (appState.getSalesFragmentStoreBackstack() != null &&
							appState.getSalesFragmentStoreBackstack().size() > 1) {
						String currentTag = appState.getSalesFragmentStoreBackstack().get(appState.getSalesFragmentStoreBackstack().size() - 1);
						String previousTag = appState.getSalesFragmentStoreBackstack().get(appState.getSalesFragmentStoreBackstack().size() - 2);
						
						Fragment currentFragment = currentMenuFragment.getChildFragmentManager().findFragmentByTag(currentTag);
						
						Fragment previousFragment = currentMenuFragment.getChildFragmentManager().findFragmentByTag(previousTag);
						if (currentFragment != null && previousFragment != null) {
							FragmentTransaction ft = currentMenuFragment.getChildFragmentManager().beginTransaction();
							ft.remove(currentFragment);
							ft.show(previousFragment);
							ft.commit();
							currentMenuFragment.getChildFragmentManager().executePendingTransactions();
						}
						
						if (previousFragment instanceof SelectionListViewActivity) {
							((SelectionListViewActivity)previousFragment).reloadData();
						}
						
						//remove current tag from the backstack
						appState.getSalesFragmentStoreBackstack().remove(currentTag);
					}
					else
					{
						moveTaskToBack(true);
					}
					break;
				// Tab 2 repeats the same steps on the department tag list.
				case 2:
					if (appState.getSalesFragmentDepartmentBackstack() != null &&
							appState.getSalesFragmentDepartmentBackstack().size() > 1) {
						String currentTag = appState.getSalesFragmentDepartmentBackstack().get(appState.getSalesFragmentDepartmentBackstack().size() - 1);
						String previousTag = appState.getSalesFragmentDepartmentBackstack().get(appState.getSalesFragmentDepartmentBackstack().size() - 2);
						
						Fragment currentFragment = currentMenuFragment.getChildFragmentManager().findFragmentByTag(currentTag);
						
						Fragment previousFragment = currentMenuFragment.getChildFragmentManager().findFragmentByTag(previousTag);
						if (currentFragment != null && previousFragment != null) {
							FragmentTransaction ft = currentMenuFragment.getChildFragmentManager().beginTransaction();
							ft.remove(currentFragment);
							ft.show(previousFragment);
							ft.commit();
							currentMenuFragment.getChildFragmentManager().executePendingTransactions();
						}
						
						if (previousFragment instanceof SelectionListViewActivity) {
							((SelectionListViewActivity)previousFragment).reloadData();
						}
						
						//remove current tag from the backstack
						appState.getSalesFragmentDepartmentBackstack().remove(currentTag);
					}
					else
					{
						moveTaskToBack(true);
					}
					break;
				// Tab 3 repeats the same steps on the class tag list.
				case 3:
					if (appState.getSalesFragmentClassBackstack() != null &&
							appState.getSalesFragmentClassBackstack().size() > 1) {
						String currentTag = appState.getSalesFragmentClassBackstack().get(appState.getSalesFragmentClassBackstack().size() - 1);
						String previousTag = appState.getSalesFragmentClassBackstack().get(appState.getSalesFragmentClassBackstack().size() - 2);
						
						Fragment currentFragment = currentMenuFragment.getChildFragmentManager().findFragmentByTag(currentTag);
						
						Fragment previousFragment = currentMenuFragment.getChildFragmentManager().findFragmentByTag(previousTag);
						if (currentFragment != null && previousFragment != null) {
							FragmentTransaction ft = currentMenuFragment.getChildFragmentManager().beginTransaction();
							ft.remove(currentFragment);
							ft.show(previousFragment);
							ft.commit();
							currentMenuFragment.getChildFragmentManager().executePendingTransactions();
						}
						
						if (previousFragment instanceof SelectionListViewActivity) {
							((SelectionListViewActivity)previousFragment).reloadData();
						}
						
						//remove current tag from the backstack
						appState.getSalesFragmentClassBackstack().remove(currentTag);
					}
					else
					{
						moveTaskToBack(true);
					}
					break;
			}
		}
		
		else if (currentMenuFragment != null && currentMenuFragment.getChildFragmentManager() != null && currentMenuFragment.getChildFragmentManager().getBackStackEntryCount() > 1)
		{
			int count = currentMenuFragment.getChildFragmentManager().getBackStackEntryCount();        
			getActionBar().setTitle(currentMenuFragment.getChildFragmentManager().getBackStackEntryAt(count-1).getBreadCrumbTitle());
        	currentMenuFragment.getChildFragmentManager().popBackStackImmediate();
		}
		else if (currentMenuFragment != null && currentMenuFragment.getChildFragmentManager() != null && currentMenuFragment.getChildFragmentManager().getBackStackEntryCount() == 1)
		{
			moveTaskToBack(true);
		}
		else {
		    // With no current fragment or no child entries, the default handling applies.
		    super.onBackPressed();
		}
	}

	/**
	 * Passes the tapped list position straight to selectItem, so list order and selectItem
	 * branches must stay in step.
	 */
	private class MenuItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
		
	}

	/**
	 * Handles the reply to the Authenticate call sent from onResume.
	 */
	private class handleAuthenticate implements SoapTaskCompleteListener 
	{
		public void onTaskComplete(WebServiceResponse response) 
		{
			// Acts only while the dialog shown by onResume is still up. If dismissing it throws,
			// the reply is dropped without touching any state.
			if (progress != null && progress.isShowing())
			{
				try {
					progress.dismiss();
				} catch (Exception e) {
					return;
				}
				// Clears the in-flight guard, so a later resume can authenticate again.
				authenticating = false;
				
				WebServiceResponse.ResponseType rt = response.getResponseType();
				if (rt == WebServiceResponse.ResponseType.Success)
				{
					
					// Keeps the session token returned by the service for later requests.
					Utility.setToken(response.getField("AuthenticationID"));
					needToAuthenticate = false;
					// Each permission flag is true only when the field reads "true" in any letter
					// case. Any other text gives false.
					Utility.setMultiStore(response.getField("MultiStore").toLowerCase().equals("true"));
					Utility.setCanUnlockUser(response.getField("UnlockUsers").toLowerCase().equals("true"));
					Utility.setCanOverride(response.getField("AllowedToOverride").toLowerCase().equals("true"));
					Utility.setTfpFlag(response.getField("TFPFlag"));
					// A missing or empty platform type falls back to a fixed default before it is
					// stored.
					String platformType = response.getField("PlatformType");
					if (platformType == null || platformType.equals(""))
					{
						platformType = "Eagle";
					}
					Utility.setPlatform(platformType);
					if (platformType != null && platformType.equals("EagleAuto"))
					{
						isEagleAuto = true;
					}
					// Stores the server's translation text, which Utility.translateText draws on
					// for labels such as entry 1.
					String translation = response.getField("TextTranslations");
					Utility.setTranslationText(translation);
					// A flag of "N" shows an alert explaining that the server is not configured
					// with a required component.
					if (Utility.TfpFlag().equals("N")) {
						Utility.showAlert(Zalrador.this,
	 							  "Your Eagle System is not configured with the Technology Foundation Pack.  Please call Sample Vendor.");
						enableButtons(false);
					}

					enableButtons(true);
					// Only the first successful login opens Sales.
					if (firstLaunch) {
						firstLaunch = false;
						selectItem(0);
					}
				}
				else if (rt == WebServiceResponse.ResponseType.DeviceUnknown)
				{
					enableButtons(false);
					progress = ProgressDialog.show(Zalrador.this, null, "Requesting Authentication.", true);
			        HashMap<String,String> parms = new HashMap<String,String>();
		        	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		        	// Missing preference values are sent as empty strings.
		        	parms.put("CustomerNumber", mPrefs.getString("customer_preference", ""));
		        	parms.put("DeviceID", Utility.getDeviceId());
		        	parms.put("Product", "MM");
		        	parms.put("LoginUser", mPrefs.getString("user_preference", ""));
		        	parms.put("LoginPassword", mPrefs.getString("password_preference", ""));
		        	parms.put("Store", mPrefs.getString("store_preference", ""));
		        	parms.put("DeviceType", "Android");
		        	parms.put("FirstName", mPrefs.getString("first_preference", ""));
		        	parms.put("LastName", mPrefs.getString("last_preference", ""));
		        	parms.put("Phone", mPrefs.getString("phone_preference", ""));
			        new SoapTask("Security", new handleAuthenticationRequest(), parms).execute("RequestAuthentication");
				}
				else
				{
					Utility.showAlert(Zalrador.this, response.getResponseMessage());
					enableButtons(false);
					selectItem(-1);
				}
			}
		}
		
	}

	/**
	 * Handles the reply to RequestAuthentication. Both outcomes show an alert and hide the
	 * content, because a lodged request still leaves the device without a token.
	 */
	private class handleAuthenticationRequest implements SoapTaskCompleteListener 
	{
		public void onTaskComplete(WebServiceResponse response) 
		{
			if (progress != null && progress.isShowing())
			{
				try {
					progress.dismiss();
				} catch (Exception e) {
					return;
				}
				WebServiceResponse.ResponseType rt = response.getResponseType();
				if (rt == WebServiceResponse.ResponseType.Success)
				{
					  Utility.showAlert(Zalrador.this,
							  "This device is not licensed to run Eagle Mobile Manager.  Please contact your System Administrator or your Customer Account Manager.");
						selectItem(-1);
				}
				else
				{
					  Utility.showAlert(Zalrador.this,	    		  
							  "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
					  selectItem(-1);
				}
			}
			
		}
		
	}
	/**
	 * Sets every entry to the given state, except that index 6 also needs Utility.canOverride and
	 * index 9 is forced on afterwards. With enable false, entries 0 to 8 end disabled and Info
	 * stays enabled.
	 */
	private void enableButtons(boolean enable)
	{
		for (int i = 0; i < adapter.getCount(); i++)
    	{
			if (i == 6)
			{
    			if (Utility.canOverride()) {
    				adapter.getItem(i).enabled = enable;
    			} else {
    				adapter.getItem(i).enabled = false;
    			}
			}
			else
			{
				adapter.getItem(i).enabled = enable;
			}
			
    	}
		// Retitles entry 1 through the translation table for the platform value matched in
		// handleAuthenticate.
		if (isEagleAuto)
		{
			adapter.getItem(1).menuItemName = Utility.translateText("[Item] Info");
		}
		adapter.getItem(9).enabled = true;	
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Request code 500 matches the one passed by onOptionsItemSelected. When Sales is showing, it
	 * is rebuilt so it picks up the edited preferences.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) 
        {
			case 500:	//PREFERENCES
				if (currentMenuFragment instanceof SalesFragment) {
					selectItem(0);
				}
				break;
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Forces a new login on the next resume, whatever caused the pause.
     */
    @Override
    public void onPause() 
    {
    	super.onPause();
    	needToAuthenticate = true;
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
    	super.onSaveInstanceState(savedInstanceState); 
    }
    
    /**
     * Every check below returns early on failure, so authentication is sent only when all of them
     * pass. A one-shot ignoreResume flag in the application object skips a single resume and
     * clears itself.
     */
    @Override
    public void onResume() 
    {
        super.onResume();	
        MobileManagerStaticInfo appState = ((MobileManagerStaticInfo)this.getApplicationContext());
        if (appState.getIgnoreResume())
        {
        	appState.setIgnoreResume(false);
        	return;
        }
        Log.d(tag, "onResume");
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String url = mPrefs.getString("host_preference", "");
        // Without a host, the preferences screen opens instead of a login.
        if (url == null || url.length() == 0) {
            Toast.makeText(getApplicationContext(), "Server Preferences Not Set" , Toast.LENGTH_LONG).show();
          	Intent startPreferences = new Intent(this,	ZalradorPreferences.class);
          	startActivity(startPreferences);
        }
        else
        {
	        try {
	    		// The service URL is the stored host followed by a fixed path, which is also
	    		// stored on its own as the base path.
	    		Utility.setUrl(url + "/services-1.0"); 
				Utility.setBaseUrl(url);
				Utility.setBasePath("/services-1.0");	
			} catch (Exception e) 
			{
			}
	        // Until "eula" holds a value, the agreement dialog is shown and the resume stops
	        // there. Agree stores "yes" and calls onResume again to carry on with the checks.
	        // Cancel finishes the activity.
	        String eula = mPrefs.getString("eula", "");
	        if (eula == null || eula.length() == 0) {
	    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	            final AlertDialog ad = alert.create();
	            ad.setMessage("IMPORTANT-READ CAREFULLY\n\n" + 
	            		"YOUR USE OF THE SOFTWARE IS SUBJECT TO THE MASTER CUSTOMER AGREEMENT (\"MCA\") BETWEEN YOU AND SAMPLE VENDOR. " +
	            		"BY INSTALLING OR USING THIS SOFTWARE, YOU ACKNOWLEDGE AND AGREE THAT YOUR USE OF THE SOFTWARE IS GOVERNED BY THE " + 
						"TERMS OF THE MCA.\n\n" + 
	            		"USE BY ANY PARTY OTHER THAN A PROPERLY LICENSED USER IS STRICTLY PROHIBITED");
	            ad.setButton("Agree", new DialogInterface.OnClickListener() 
	            {
	            	public void onClick(DialogInterface dialog, int which) 
	                {
	            	   	SharedPreferences.Editor edit = mPrefs.edit();
	            	   	edit.putString("eula", "yes");
	            	   	edit.commit();
	            	   	onResume();
	            	   	return;
	                }
	            });  	
	            ad.setButton2("Cancel", new DialogInterface.OnClickListener() 
	            {
	            	public void onClick(DialogInterface dialog, int which) 
	                {
	            	   	finish();
	            	   	return;
	                }
	            });
	            ad.show();
				return;
	        }
	        // Nine preferences must all be non-empty: host, first and last name, customer, user,
	        // password, store, phone and email.
	        if (mPrefs.getString("host_preference", "").equals("") ||  
	        		mPrefs.getString("first_preference", "").equals("") || 
	        		mPrefs.getString("last_preference", "").equals("") || 
	        		mPrefs.getString("customer_preference", "").equals("") || 
	        		mPrefs.getString("user_preference", "").equals("") ||
	        		mPrefs.getString("password_preference", "").equals("") ||
	        		mPrefs.getString("store_preference", "").equals("") ||
	        		mPrefs.getString("phone_preference", "").equals("") ||
	        		mPrefs.getString("email_preference", "").equals("")) {
	        	Utility.showAlert(this, "All settings must be entered. Press the Menu button and edit the settings."); 
	        	return;
	        }
	        if (!Utility.checkInternetConnection(this)) 
	        {
	        	Utility.showAlert(this, "This device is not connected to the internet.  Exit the application, connect to the internet and run this application again."); 
	        	return;
	        }
	        
	        // The flag is cleared before sending, and the authenticating guard stops a second
	        // request while one is in flight.
	        if (needToAuthenticate) 
	        {
	        	needToAuthenticate = false;
	        	if (!authenticating) {
	        		authenticating = true;
		        	HashMap<String,String> parms = new HashMap<String,String>();
		        	parms.put("CustomerNumber", mPrefs.getString("customer_preference", ""));
		        	parms.put("DeviceID", Utility.getDeviceId());
		        	parms.put("Product", "MM");
		        	parms.put("LoginUser", mPrefs.getString("user_preference", ""));
		        	parms.put("LoginPassword", mPrefs.getString("password_preference", ""));
		        	parms.put("Store", mPrefs.getString("store_preference", ""));
		        	// The dialog is shown before the task starts because handleAuthenticate acts
		        	// only while it is showing.
		        	progress = ProgressDialog.show(this, null, "Authenticating.", true);
		        	new SoapTask("Security", new handleAuthenticate(), parms).execute("Authenticate");
	        	}
	        }  
        }
    }
    
    /**
     * Adds a Settings item with id 1 and the alphabetic shortcut 's' in qwerty mode.
     */
    private void CreateMenu(Menu menu)
    {
    	menu.setQwertyMode(true);


        MenuItem mnu1 = menu.add(0, 1, 1, "Settings");
        {
        	mnu1.setAlphabeticShortcut('s');
        	mnu1.setIcon(R.drawable.gear_settings);
        }
  

    }
    
	/**
	 * The icon is mutated before tinting so the white tint does not change other users of the same
	 * drawable.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		MenuItem item = menu.findItem(R.id.action_settings);
		if (item != null) {
			Drawable icon = item.getIcon();
			if (icon != null) {
				Drawable wrapped = DrawableCompat.wrap(icon.mutate());
				DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, android.R.color.white));
				item.setIcon(wrapped);
			}
		}
		return true;
	}
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menuItemDrawerLayout.isDrawerOpen(menuItemListView);
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * The home button toggles the drawer here, because applyDrawerIcon turns off the toggle's own
     * indicator. Settings opens the preferences screen with request code 500, which
     * onActivityResult checks.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == android.R.id.home) {
    		if (menuItemDrawerLayout.isDrawerOpen(menuItemListView)) {
    			menuItemDrawerLayout.closeDrawer(menuItemListView);
    		} else {
    			menuItemDrawerLayout.openDrawer(menuItemListView);
    		}
    		return true;
    	}
		if (item.getItemId() == R.id.action_settings) {			
	        Intent startPreferences = new Intent(this,	ZalradorPreferences.class);
	          
    	  startActivityForResult(startPreferences, 500);  
	          return true;
		}
		return super.onOptionsItemSelected(item);
	}
    /**
     * syncState matches the toggle to the drawer's restored open or closed state before the
     * indicator is replaced.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();

		// Tint the drawer toggle icon white.
		applyDrawerIcon();
	}
	
	/**
	 * Builds a white, inset copy of the drawer icon and sets it as the home-as-up indicator.
	 */
	private void applyDrawerIcon() {
		// Build a local, tinted copy of the drawable.
		Drawable drawerDrawable = ContextCompat.getDrawable(this, R.drawable.ic_drawer);
		if (drawerDrawable == null) return;
		Drawable wrapped = DrawableCompat.wrap(drawerDrawable.mutate());
		DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, android.R.color.white));
		// Add slight left padding and shift the glyph right a bit
		int dp = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);

		// The left inset scales with density, while the right inset is a fixed 20 px.
		InsetDrawable insetDrawable = new InsetDrawable(wrapped, dp, 0, 20, 0);
		// Use the inset drawable as the home-as-up indicator instead of the toggle's own indicator
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setHomeAsUpIndicator(insetDrawable);
	}
	
	/**
	 * Forwarded so the drawer toggle can adjust to the new configuration.
	 */
	@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			mDrawerToggle.onConfigurationChanged(newConfig);
		}

		public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
		}

}
