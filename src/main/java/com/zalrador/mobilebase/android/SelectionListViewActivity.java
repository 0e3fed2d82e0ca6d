/*
 * Shows one of several server-backed lists in a list fragment, picked by an enum ordinal passed in
 * the "Type" argument: reports, alerts and alert detail, pending overrides, a sales menu and sales
 * by dimension, an item's stock or sales across stores, and customer jobs and contacts.
 * onCreateView reads the arguments, sets up the toolbar, shows a progress dialog and starts a
 * SoapTask. The matching inner listener dismisses the dialog, turns the response records into
 * string maps and installs an adapter. onListItemClick reads those maps back to open the next
 * fragment, either by replacing this one on the system back stack or, inside a sales tab, by
 * adding over it and recording the tag in an application-wide list. The fields holding the
 * progress dialog, the loading flag, the item/store/display values and the hold* snapshot of date
 * and store override carry state between the load, the handlers, the click paths and reloadData.
 */
package com.zalrador.mobilebase.android;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import com.zalrador.mobilebase.android.WebServiceResponse.ResponseType;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

/**
 * Also acts as the click listener for its own toolbar button, so the button's behaviour lives in
 * onClick below rather than in a separate listener object.
 */
public class SelectionListViewActivity extends ListFragment implements View.OnClickListener {
	
	/**
	 * Decoded from the "Type" ordinal. It picks the request in onCreateView, the navigation in
	 * onListItemClick and the row fields in handleSalesByStore, so the three switches must stay in
	 * step for any mode.
	 */
	ServiceType serviceType;
	ToolbarType toolbarType;
	/**
	 * Container where every next fragment is placed. It is forwarded as "ParentResourceId" to each
	 * child, so a whole chain of screens opened from here reuses one container unless an argument
	 * overrides the default.
	 */
	int parentResourceId=R.id.content_frame;
	/**
	 * One dialog field shared by every load. Each new request reassigns it, and each handler acts
	 * only while the dialog is still showing.
	 */
	ProgressDialog progress;
	TextView noDataText;
	/**
	 * item holds an item number in the inventory modes and after an alert detail, but a customer
	 * number in the customer modes. salesDimension is set only by the four Sales* modes and is
	 * built into service names, method names, parameter keys and chart tags.
	 */
	String item,salesDimension;
	/**
	 * Raw override records kept by handleOverrides. A tapped row's position indexes into this
	 * list, so it must hold the same records in the same order as the adapter rows.
	 */
	ArrayList <WebServiceResponseData> data;
	View rootView;
	/**
	 * Toolbar text used as a button. Despite its name, the shown code labels it for item info and
	 * never shows a date on it from onCreateView.
	 */
	TextView dateButton;
	/**
	 * Display form of the item number. It is forwarded next to item so the next screen can show
	 * it.
	 */
	String display;
	/**
	 * Store number captured from an alert detail. It is passed to the item info screen only when
	 * it is non-empty.
	 */
	String store;
	SalesFragment salesFragment;
	/**
	 * Title from the "ApplicationTitle" argument. It is set on the action bar and used as the
	 * breadcrumb title of every transaction started here.
	 */
	String currentTitle;
	/**
	 * True from the start of an overrides request until handleOverrides runs. It stops
	 * onCreateView and onResume from both starting the same request.
	 */
	boolean loading=false;
	/**
	 * Name of the sales tab this list lives in, or empty. A non-empty value switches all
	 * navigation to add-and-hide plus the custom back stack.
	 */
	String salesFragmentTab="";
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// Clears the date snapshot kept from an earlier view of this instance. The sales modes
		// refill it in getSales before reloadData can compare against it.
		holdDate="";
		rootView = inflater.inflate(R.layout.selectionlistview, container, false);
		
		Bundle args = getArguments();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		// Snapshot of the store-data preference at view creation. reloadData compares the live
		// value against it to decide whether a class or department list must reload. It defaults
		// to "0" when the preference is unset.
		holdStoreOverridePreference = sharedPrefs.getString("store_data_preference", "0");
		
		// The arguments bundle is required here, since it is read without a null check. A missing
		// "Type" key reads as 0, which is the first ServiceType constant.
		int type=args.getInt("Type");
		if(args.containsKey("ParentResourceId")){
			parentResourceId=args.getInt("ParentResourceId");
		}
		// getEnumConstants returns the constants in declaration order, which is also ordinal
		// order. For example, a sender's putInt("Type", ServiceType.AlertDetail.ordinal()) maps
		// back to AlertDetail here, as long as both sides use the same enum.
		serviceType=ServiceType.class.getEnumConstants()[type];
		if(args.containsKey("ApplicationTitle")){
			currentTitle=args.getString("ApplicationTitle");
			getActivity().getActionBar().setTitle(currentTitle);
		}
		if(args.containsKey("ToolbarType")){
			// Same ordinal round trip as the service type. When no toolbar type is passed, None is
			// used and the toolbar is hidden.
			toolbarType=ToolbarType.class.getEnumConstants()[args.getInt("ToolbarType")];
		}
		else toolbarType=ToolbarType.None;
		
		if(args.containsKey("SalesFragment")){
			salesFragmentTab=args.getString("SalesFragment");
		}
		
		noDataText=(TextView)rootView.findViewById(R.id.selection_list_no_data_text);
		noDataText.setVisibility(View.GONE);
		dateButton=(TextView)rootView.findViewById(R.id.ButtonDate);
		// None hides the whole toolbar row. Both other types show the button relabeled for item
		// info and wire its clicks to onClick.
		switch(toolbarType){
		case None:
			LinearLayout toolbar=(LinearLayout)rootView.findViewById(R.id.Toolbar);
			toolbar.setVisibility(View.GONE);
			break;
		case DateLookup:
		case ItemInfo:
			dateButton.setText(Utility.translateText("[Item] Info"));
			dateButton.setOnClickListener(this);			
			break;
		}
		
		TextView message=(TextView)rootView.findViewById(R.id.TextView01);
		
		// Each network case follows one pattern: show the progress dialog, build parameters
		// starting with the authentication token, hide the no-data text and start a SoapTask. The
		// task takes a service name, a listener and the parameters, with the method name passed to
		// execute. The listener class chosen decides how the response rows are rendered.
		switch(serviceType){
		case Reports:
			message.setText("Reports:");
			progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
			HashMap <String,String>params1=new HashMap<String,String>();        	
            params1.put("AuthenticationID", Utility.getToken());
            noDataText.setVisibility(View.GONE);
            new SoapTask("User",new handleTasks(),params1).execute("GetTasks");
			break;
		case Alerts:
			message.setText("Alerts:");
			progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
			HashMap <String,String>params2=new HashMap<String,String>();        	
            params2.put("AuthenticationID", Utility.getToken());
            noDataText.setVisibility(View.GONE);
            new SoapTask("User",new handleAlerts(),params2).execute("GetAlerts");
			break;
		case AlertDetail:
			message.setText("Alert Detail:");
			progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
			HashMap <String,String>params2d=new HashMap<String,String>();       			
			params2d.put("AuthenticationID", Utility.getToken());
			// The "Id" argument here is a ControlNumber that handleAlerts stored as the row id, so
			// an alert tap round-trips that value back to the server.
			params2d.put("ControlNumber", args.getString("Id"));
            noDataText.setVisibility(View.GONE);
            new SoapTask("User",new handleAlertDetail(),params2d).execute("GetAlertDetail");
			break;
		case Approval:
			message.setText("Overrides:");
			// Skipped while a request is already running. onResume performs the same check, so
			// when it runs right after this view is created, loading is already true and no second
			// request starts.
			if(!loading) getOverrides();
			break;
		case Sales:
			message.setText("Sales By:");
			// Fixed menu with no server call. Each row's "Mode" value is read back in
			// onListItemClick to choose which sales list to open.
			ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
			HashMap<String,String> item1 = new HashMap<String,String>();
			item1.put("Text", "Company");
			item1.put("Mode", "Company");
			list.add(item1);
			HashMap<String,String> item2 = new HashMap<String,String>();
			item2.put("Text", Utility.translateText("[Store]"));
			item2.put("Mode", "Store");
			list.add(item2);
			HashMap<String,String> item3 = new HashMap<String,String>();
			item3.put("Text", "Department");
			item3.put("Mode", "Department");
			list.add(item3);
			HashMap<String,String> item4 = new HashMap<String,String>();
			item4.put("Text", Utility.translateText("[Class]"));
			item4.put("Mode", "Class");
			list.add(item4);
			String[] from = { "Text" };
		    int[] to = {R.id.text1 };
		    SelectionAdapter adapter = new SelectionAdapter(getActivity(), list,
		    		R.layout.disclosure_row, from, to);
		    setListAdapter(adapter);
			break;
		case SalesCompany:
			// The sales-by-dimension lists hide the header text and let getSales choose the
			// service and method from salesDimension.
			message.setVisibility(View.GONE);
			salesDimension="Company";
			getSales();
			break;
		case SalesStore:
			message.setVisibility(View.GONE);
			salesDimension="Store";
			getSales();
			break;
		case SalesDepartment:
			message.setVisibility(View.GONE);
			salesDimension="Department";
			getSales();
			break;
		case SalesClass:
			message.setVisibility(View.GONE);
			salesDimension="Class";
			getSales();
			break;
		case InventoryAllStores:
			message.setText(args.getString("Title"));
			progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
			HashMap <String,String>params3=new HashMap<String,String>();        	
            params3.put("AuthenticationID", Utility.getToken());
            // item and display are kept in fields because onListItemClick forwards them when a
            // store row is tapped.
            item=args.getString("Item");
            display=args.getString("Display");
            params3.put("ItemNumber", item);
            noDataText.setVisibility(View.GONE);
            new SoapTask("Inventory",new handleQuantities(),params3).execute("ItemQuantitiesAllStores");
			break;
		case InventoryAllStoresSales:
			message.setText(args.getString("Title"));
			progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
			HashMap <String,String>params4=new HashMap<String,String>();        	
            params4.put("AuthenticationID", Utility.getToken());
            item=args.getString("Item");
            display=args.getString("Display");
            params4.put("ItemNumber", item);
            // Interval and date are passed through to the server unchanged from the arguments.
            params4.put("interval", args.getString("Interval"));
            params4.put("Date", args.getString("Date"));
            noDataText.setVisibility(View.GONE);
            new SoapTask("Inventory",new handleAllStoresSales(),params4).execute("ItemSalesByAllStores");
			break;
		case CustomerJob:
			message.setText(args.getString("Title"));
			progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
			HashMap <String,String>params5=new HashMap<String,String>();        	
            params5.put("AuthenticationID", Utility.getToken());
            // Here item holds the customer number. A later job tap reuses it as "Customer".
            item=args.getString("Customer");
            params5.put("CustomerNumber", item);
            noDataText.setVisibility(View.GONE);
            new SoapTask("Customer",new handleJobs(),params5).execute("CustomerJobs");
			break;
		case CustomerContact:
			message.setText(args.getString("Title"));
			progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
			HashMap <String,String>params6=new HashMap<String,String>();        	
            params6.put("AuthenticationID", Utility.getToken());
            item=args.getString("Customer");
            params6.put("CustomerNumber", item);
            // The contacts request is scoped to both the customer and the job chosen on the
            // previous screen.
            params6.put("JobNumber", args.getString("Job"));
            noDataText.setVisibility(View.GONE);
            new SoapTask("Customer",new handleContacts(),params6).execute("CustomerContacts");
			break;
		}
		return rootView;		

	}
	
	/**
	 * Records a fragment tag in the application-wide list that belongs to the current sales tab,
	 * so that tab can later step back through fragments it added without the system back stack.
	 * The fragment parameter is not read; the list is chosen from salesFragmentTab. Any value
	 * other than the four dimension names records nothing.
	 */
	private void addTransactionToCustomBackStack(String tag, String fragment){
		MobileManagerStaticInfo staticInfo = (MobileManagerStaticInfo) getActivity().getApplicationContext();
		if(salesFragmentTab.equals("Company")){
			staticInfo.getSalesFragmentCompanyBackstack().add(tag);
		} else if(salesFragmentTab.equals("Store")){
			staticInfo.getSalesFragmentStoreBackstack().add(tag);
		} else if(salesFragmentTab.equals("Department")){
			staticInfo.getSalesFragmentDepartmentBackstack().add(tag);
		} else if(salesFragmentTab.equals("Class")){
			staticInfo.getSalesFragmentClassBackstack().add(tag);
		}
	}
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// Each row is one of the string maps built by the response handlers or the sales menu, so
    	// the keys read below must match the keys those builders put.
    	HashMap<String, String> map = (HashMap<String, String>) l
                .getItemAtPosition(position);
    	
    	FragmentTransaction fragmentTransaction;
    	GroupedListActivity gl;
    	SelectionListViewActivity listView;
    	EmailActivity ea;
    	Bundle args;
    	// A random tag per tap keeps each pushed fragment distinct, both in the fragment manager
    	// and in the custom back stack.
    	String newFragmentTag = UUID.randomUUID().toString();
    	
    	fragmentTransaction = getFragmentManager().beginTransaction();
    	// Every transaction opened from this list carries the current title as its breadcrumb.
    	fragmentTransaction.setBreadCrumbTitle(currentTitle);
    	    	
    	switch(serviceType){
    	case Reports:
    		String reportid=map.get("Id");
    		String reporttext=map.get("Text");
    		ea = new EmailActivity();
    		args = new Bundle();
    		args.putString("Id", reportid);
    		args.putString("Text", reporttext);
    		args.putInt("ParentResourceId", parentResourceId);
    		args.putString("ApplicationTitle", "Reports");
    		ea.setArguments(args);
    		// Two navigation modes appear in every case. Inside a sales tab, the new fragment is
    		// added over this one, this one is hidden rather than destroyed, and the tag goes to
    		// the tab's own list. Otherwise this fragment is replaced and the transaction joins
    		// the system back stack, so Back restores this list.
    		if(salesFragmentTab != null && salesFragmentTab.length() > 0){
    			fragmentTransaction.add(parentResourceId, ea, newFragmentTag);
        		fragmentTransaction.hide(this);
        		addTransactionToCustomBackStack(newFragmentTag, salesFragmentTab);
    		} else{
    			fragmentTransaction.replace(parentResourceId, ea,
    					newFragmentTag);
    			fragmentTransaction.addToBackStack(newFragmentTag);	
    		}
    		fragmentTransaction.commit();
    		break;
    	case Alerts:
    		String alertid=map.get("Id");
    		listView = new SelectionListViewActivity();
    		args = new Bundle();
			// An alert tap opens another instance of this class in AlertDetail mode. The ItemInfo
			// toolbar lets it open the alert's item once the detail has loaded.
			args.putInt("Type", ServiceType.AlertDetail.ordinal());
			args.putString("Id", alertid);
			args.putInt("ToolbarType", ToolbarType.ItemInfo.ordinal());
    		args.putInt("ParentResourceId", parentResourceId);
    		args.putString("ApplicationTitle", "Alerts");
    		listView.setArguments(args);
			if(salesFragmentTab != null && salesFragmentTab.length() > 0){
				fragmentTransaction.add(parentResourceId, listView, newFragmentTag);
	    		fragmentTransaction.hide(this);
	    		addTransactionToCustomBackStack(newFragmentTag, salesFragmentTab);
			} else{
				fragmentTransaction.replace(parentResourceId, listView,
						newFragmentTag);
				fragmentTransaction.addToBackStack(newFragmentTag);				
			}
			fragmentTransaction.commit();
    		break;
    	case InventoryAllStoresSales:
    		// "Store" is the store number stored by handleAllStoresSales, while item and display
    		// come from this fragment's own arguments.
    		String storeno=map.get("Store");
			gl = new GroupedListActivity();
			args = new Bundle();
    		args.putString("Mode","ItemQuantity");
    		args.putString("Item", item);
    		args.putString("Store", storeno);
    		args.putString("Display", display);
    		args.putInt("ParentResourceId", parentResourceId);
    		args.putString("ApplicationTitle", Utility.translateText("[Item]")+" Information");
    		gl.setArguments(args);
			if(salesFragmentTab != null && salesFragmentTab.length() > 0){
    			fragmentTransaction.add(parentResourceId, gl, newFragmentTag);
        		fragmentTransaction.hide(this);
        		addTransactionToCustomBackStack(newFragmentTag, salesFragmentTab);
    		} else{
    			fragmentTransaction.replace(parentResourceId, gl,
    					newFragmentTag);
    			fragmentTransaction.addToBackStack(newFragmentTag);	
    		}
			fragmentTransaction.commit();
    		break;
    	case InventoryAllStores:
    		String storeno2=map.get("Store");
			gl = new GroupedListActivity();
			args = new Bundle();
    		args.putString("Mode","ItemQuantity");
    		args.putString("Item", item);
    		args.putString("Store", storeno2);
    		args.putString("Display", display);
    		args.putInt("ParentResourceId", parentResourceId);
    		args.putString("ApplicationTitle", Utility.translateText("[Item]")+" Information");
       		gl.setArguments(args);
			if(salesFragmentTab != null && salesFragmentTab.length() > 0){
    			fragmentTransaction.add(parentResourceId, gl, newFragmentTag);
        		fragmentTransaction.hide(this);
        		addTransactionToCustomBackStack(newFragmentTag, salesFragmentTab);
    		} else{
    			fragmentTransaction.replace(parentResourceId, gl,
    					newFragmentTag);
    			fragmentTransaction.addToBackStack(newFragmentTag);	
    		}
			fragmentTransaction.commit();
    		break;
    	case SalesCompany:
    		// Company sales have no number or name, so the chart request carries neither.
    		startSalesChart(null,null);
    		break;
    	case SalesStore:
    		// Store rows carry both the number the server needs and the display number shown to
    		// the user.
    		String storeno4=map.get("Number");
    		String dispStore=map.get("Display");
    		
    		startSalesChart(storeno4,dispStore);
    		break;
    	case SalesDepartment:
    		String deptno=map.get("Number");
    		String deptname=map.get("Name");    		
    		startSalesChart(deptno,deptname);
    		break;
    	case SalesClass:
    		String classno=map.get("Number");
    		String classname=map.get("Name");    		
    		startSalesChart(classno,classname);
    		break;
    	case Sales:
    		// Maps the menu row's Mode to the matching Sales* type and title. The new list carries
    		// the DateLookup toolbar and inherits this container.
    		String mode=map.get("Mode");    		
    		listView = new SelectionListViewActivity();
			args = new Bundle();
			if(mode.equals("Company")) {
				args.putInt("Type", ServiceType.SalesCompany.ordinal());
				args.putString("ApplicationTitle", "Sales by Company");
			}
			else if(mode.equals("Store")) {
				args.putInt("Type", ServiceType.SalesStore.ordinal());
				args.putString("ApplicationTitle", "Sales by Store");
			}
			else if(mode.equals("Department")) {
				args.putInt("Type", ServiceType.SalesDepartment.ordinal());
				args.putString("ApplicationTitle", "Sales by Department");
			}
			else if(mode.equals("Class")) {
				args.putInt("Type", ServiceType.SalesClass.ordinal());
				args.putString("ApplicationTitle", "Sales by Class");
			}
			args.putInt("ToolbarType", ToolbarType.DateLookup.ordinal());
			args.putInt("ParentResourceId", parentResourceId);
			listView.setArguments(args);
			if(salesFragmentTab != null && salesFragmentTab.length() > 0){
    			fragmentTransaction.add(parentResourceId, listView, newFragmentTag);
        		fragmentTransaction.hide(this);
        		addTransactionToCustomBackStack(newFragmentTag, salesFragmentTab);
    		} else{
    			fragmentTransaction.replace(parentResourceId, listView,
    					newFragmentTag);
    			fragmentTransaction.addToBackStack(newFragmentTag);	
    		}
			fragmentTransaction.commit();
    		break;
    	case CustomerJob:
    		// The job number comes from the row's "Id", and item still holds the customer number
    		// loaded in onCreateView.
    		String jobid=map.get("Id");
    		gl = new GroupedListActivity();
		    args = new Bundle();
		    args.putString("Mode","Customer");
		    args.putString("Customer", item);
		    args.putString("Job", jobid);
		    args.putInt("ParentResourceId", parentResourceId);
		    args.putString("ApplicationTitle", "Customer Detail");
		    gl.setArguments(args);
		    if(salesFragmentTab != null && salesFragmentTab.length() > 0){
    			fragmentTransaction.add(parentResourceId, gl, newFragmentTag);
        		fragmentTransaction.hide(this);
        		addTransactionToCustomBackStack(newFragmentTag, salesFragmentTab);
    		} else{
    			fragmentTransaction.replace(parentResourceId, gl,
    					newFragmentTag);
    			fragmentTransaction.addToBackStack(newFragmentTag);	
    		}
		    fragmentTransaction.commit();
    		break;
    	case Approval:
    		gl = new GroupedListActivity();
			args = new Bundle();
    		args.putString("Mode","Override");
    		args.putInt("ParentResourceId", parentResourceId);
    		// data holds the same override records in the same order as the rows, so position
    		// picks the full record behind the tapped row and passes all its fields on.
    		args.putStringArrayList("Data", data.get(position).getAllData());
    		args.putString("ApplicationTitle", "Approval");
       		gl.setArguments(args);
			if(salesFragmentTab != null && salesFragmentTab.length() > 0){
    			fragmentTransaction.add(parentResourceId, gl, newFragmentTag);
        		fragmentTransaction.hide(this);
        		addTransactionToCustomBackStack(newFragmentTag, salesFragmentTab);
    		} else{
    			fragmentTransaction.replace(parentResourceId, gl,
    					newFragmentTag);
    			fragmentTransaction.addToBackStack(newFragmentTag);	
    		}
			fragmentTransaction.commit();
    		break;
    	}
    	
    	// The superclass call runs after the navigation, whichever case matched, including modes
    	// with no case here.
    	super.onListItemClick(l, v, position, id);

    }
    
    /**
     * Sets loading before starting the request, so onCreateView and onResume cannot start a second
     * one until handleOverrides resets it.
     */
    private void getOverrides(){
    	loading=true;
    	progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
		HashMap <String,String>params=new HashMap<String,String>();        	
        params.put("AuthenticationID", Utility.getToken());
        noDataText.setVisibility(View.GONE);
        new SoapTask("User",new handleOverrides(),params).execute("GetPendingOverrides");
    }
    
    /**
     * Requests daily sales for the dimension in salesDimension on the application-wide selected
     * date. It also stores that date in holdDate, so reloadData treats this date as already
     * loaded.
     */
    private void getSales(){
    	progress=ProgressDialog.show(getActivity(), null, "Loading data.", true);
		HashMap <String,String>params=new HashMap<String,String>();        	
        params.put("AuthenticationID", Utility.getToken());
        // Every dimension except Company sends an empty name filter.
        if(!salesDimension.equals("Company")) params.put("NameMatch", "");
        params.put("Interval", "Daily");
        MobileManagerStaticInfo staticInfo=(MobileManagerStaticInfo)getActivity().getApplicationContext();
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        // The selected date is sent in yyyy-MM-dd form, the same form holdDate and reloadData use,
        // so string comparison there detects a date change.
        params.put("Date", df.format(staticInfo.getSelectedDate().getTime()));
        holdDate=df.format(staticInfo.getSelectedDate().getTime());
      	noDataText.setVisibility(View.GONE);
      	SharedPreferences sharedPrefs = PreferenceManager
  				.getDefaultSharedPreferences(getActivity().getBaseContext());
		String storeDataPreference = sharedPrefs.getString(
				"store_data_preference", "0");
		// The per-store variant applies only to the class and department dimensions when the
		// preference is "1". For example, "Department" calls method SalesByDepartmentByStore with
		// a StoreOverride parameter. Company and Store always call SalesBy plus the dimension, for
		// example SalesByStore.
		if(storeDataPreference.equals("1") && (salesDimension.equals("Class") || salesDimension.equals("Department"))){
			params.put("StoreOverride", staticInfo.getStoreOverride());
			new SoapTask(salesDimension,new handleSalesByStore(),params).execute("SalesBy"+salesDimension+"ByStore");
		}
		else new SoapTask(salesDimension,new handleSalesByStore(),params).execute("SalesBy"+salesDimension);
    }
    
    /**
     * Opens the hourly sales chart for the tapped row on the selected date. It packs the service,
     * method and request parameters into the chart fragment's arguments rather than fetching data
     * here. number and name are null for Company rows.
     */
    private void startSalesChart(String number, String name){
    	SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());
		String storeDataPreference = sharedPrefs.getString(
				"store_data_preference", "0");
		MobileManagerStaticInfo staticInfo=(MobileManagerStaticInfo)getActivity().getApplicationContext();
		HashMap <String,String>params=new HashMap<String,String>();
	    SimpleDateFormat df;
    	ImageViewActivity imgView=new ImageViewActivity();
    	Bundle args = new Bundle();
    	args.putString("Service", salesDimension);
    	// Uses the same per-store rule as getSales, but here the store override is added only when
    	// it is non-null and non-empty.
    	if(storeDataPreference.equals("1") && (salesDimension.equals("Class") || salesDimension.equals("Department"))){			
			args.putString("Method", "SalesBy"+salesDimension+"ByStoreChartData");
			if(staticInfo.getStoreOverride()!=null && staticInfo.getStoreOverride().length() != 0) {
				params.put("StoreOverride", staticInfo.getStoreOverride());
			}
		} else args.putString("Method", "SalesBy"+salesDimension+"ChartData");
    	args.putInt("ParentResourceId", parentResourceId);
		
		params.put("AuthenticationID", Utility.getToken());
		// The parameter key is built from the dimension. For example, a class row sends
		// "ClassNumber" and a store row sends "StoreNumber".
		if(number != null) params.put(salesDimension+"Number", number);
		if(name != null) params.put("Display", name);
		// The chart asks for hourly figures, whereas the list itself was loaded with the daily
		// interval.
		params.put("Interval", "Hourly");
		// One fixed tag per dimension, for example "Class~Chart". Removing any fragment already
		// under that tag keeps at most one chart per dimension in the manager.
		String tabName = salesDimension+"~Chart";
		df=new SimpleDateFormat("yyyy-MM-dd");
		params.put("Date", df.format(staticInfo.getSelectedDate().getTime()));
		holdDate=df.format(staticInfo.getSelectedDate().getTime());
		args.putSerializable("params", params);
		args.putInt("ParentResourceId", parentResourceId);
		imgView.setArguments(args);
		
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setBreadCrumbTitle(currentTitle);
		args.putString("ApplicationTitle", "Sales by "+salesDimension);
		
		// Remove the fragment that already exists if it exists
    	if(getFragmentManager().findFragmentByTag(tabName) != null){
    		fragmentTransaction.remove(getFragmentManager().findFragmentByTag(tabName));
    	}
    	
		// Same two navigation modes as onListItemClick, but with the fixed chart tag instead of a
		// random one.
		if(salesFragmentTab != null && salesFragmentTab.length() > 0){
			fragmentTransaction.add(parentResourceId, imgView, tabName);
    		fragmentTransaction.hide(this);
    		addTransactionToCustomBackStack(tabName, salesFragmentTab);
		} else{
			fragmentTransaction.replace(parentResourceId, imgView, tabName);
			fragmentTransaction.addToBackStack(tabName);
		}
		fragmentTransaction.commit();
    }
	
	public String getCurrentTitle() {
		return currentTitle;
	}
	
	/**
	 * The overrides list is refetched every time the fragment resumes while visible, so approvals
	 * handled on a later screen disappear on return. The loading check avoids a duplicate request
	 * when a load is already in flight.
	 */
	public void onResume() {
		super.onResume();
		
		if(!this.isHidden() && !loading 
				&& serviceType == ServiceType.Approval) getOverrides();
	}

	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
	}
    
	@Override
	public void onClick(View v) {
		// Only the ItemInfo toolbar acts on the button. It opens the item quantity view for the
		// item captured from an alert detail or from this fragment's arguments.
		if(v.getId()==R.id.ButtonDate){
			switch(toolbarType){
			case ItemInfo:
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.setBreadCrumbTitle(currentTitle);
				GroupedListActivity gl = new GroupedListActivity();
				Bundle args = new Bundle();
	    		args.putString("Mode","ItemQuantity");
	    		args.putInt("ParentResourceId", parentResourceId);
	    		args.putString("Item", item);
	    		args.putString("Display", display);
	    		args.putString("ApplicationTitle", Utility.translateText("[Item] Information"));
	    		// A store is passed only when the alert detail supplied one, so the next screen
	    		// can tell whether a store was chosen.
	    		if(store!=null && !store.equals("")) args.putString("Store", store);
	    		gl.setArguments(args);
	    		// A random tag per tap, used for both the system back stack and the custom back
	    		// stack, as in onListItemClick.
	    		String newFragmentTag = UUID.randomUUID().toString();
	    		if(salesFragmentTab != null && salesFragmentTab.length() > 0){
	    			fragmentTransaction.add(parentResourceId, gl, newFragmentTag);
	        		fragmentTransaction.hide(this);
	        		addTransactionToCustomBackStack(newFragmentTag, salesFragmentTab);
	    		} else{
	    			fragmentTransaction.replace(parentResourceId, gl,
	    					newFragmentTag);
	    			fragmentTransaction.addToBackStack(newFragmentTag);	
	    		}
				fragmentTransaction.commit();
				break;
			}
		}
		
	}
	
	/**
	 * Reloads sales only when something it depends on has changed since the last load. Changes
	 * tracked are the selected date, the store-data preference for class or department lists, or
	 * the store override while that preference is "1". For example, a Class list loaded with
	 * holdStoreOverride "" reloads once the override becomes "12" with the preference "1", but a
	 * Store list would not. A date change reloads any dimension.
	 */
	public void reloadData(){
		
		
		// Do anything that needs to happen when the date is changed
		MobileManagerStaticInfo staticInfo=(MobileManagerStaticInfo)getActivity().getApplicationContext();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        String selectedDate = df.format(staticInfo.getSelectedDate().getTime());
		String currentStoreOverride=staticInfo.getStoreOverride();
		String currentStoreOverridePreference=sharedPrefs.getString("store_data_preference", "0");
		boolean update=false;
		
		// Evaluate the previous states to see if they have changed
		
		if(!selectedDate.equals(holdDate)) update=true; //Checks to see if the date has changed
		// Store override changes only matter if the dimension is class/department
		if(!update && (salesDimension.equals("Class") || salesDimension.equals("Department"))){
			
			// Check to see if the store override preference has changed and update
			if(!currentStoreOverridePreference.equals(holdStoreOverridePreference)) update=true;
		}
		// Update if the dimension is class/department, the store override preference is set to yes
		// and the current store override is different from the previous one
		if(!update 
				&& (salesDimension.equals("Class") || salesDimension.equals("Department"))
				&& currentStoreOverridePreference.equals("1")
				&& !holdStoreOverride.equals(currentStoreOverride)) update=true;
		
		// The snapshots are updated before the request, so an immediate second call with the same
		// state does not start a duplicate load.
		if(update){
			holdStoreOverride=currentStoreOverride;
			holdDate=selectedDate;
			holdStoreOverridePreference=currentStoreOverridePreference;
			getSales();
		}
	}
	
	private void setDate(){
      	MobileManagerStaticInfo staticInfo=(MobileManagerStaticInfo)getActivity().getApplicationContext();
		SimpleDateFormat df=new SimpleDateFormat("MM/dd/yyyy");
		String d=df.format(staticInfo.getSelectedDate().getTime());
		dateButton.setText(d);
		SimpleDateFormat df2=new SimpleDateFormat("yyyy-MM-dd");
		holdDate=df2.format(staticInfo.getSelectedDate().getTime());
	}
    
	/**
	 * Builds report rows. The Guid becomes the row "Id", which a tap passes to EmailActivity as
	 * the report id, and the name and description fill the two text lines.
	 */
	private class handleTasks implements SoapTaskCompleteListener{

		@Override
		public void onTaskComplete(WebServiceResponse response) {
			// Common to every handler: act only while the shared dialog is still showing, and
			// leave without touching the list if dismissing it throws.
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        if(response.getResponseType()==ResponseType.Success){
		        	WebServiceResponseData data=response.getData();
		        	ArrayList<HashMap<String,String>> children=new ArrayList<HashMap<String,String>>();
		        	for(WebServiceResponseData record:data.getChildren()){
		        		HashMap <String, String> tvdata=new HashMap<String,String>();
		        		tvdata.put("Id", record.getField("Guid"));
		        		tvdata.put("Text", record.getField("Name"));
		        		tvdata.put("Description", record.getField("Description"));
		        		children.add(tvdata);
		        	}
		        	String[] from = { "Text", "Description"  };
		        	int[] to={R.id.TextViewSelection,R.id.TextViewSelectionDetail};
		            DisclosureAdapter adapter=new DisclosureAdapter(getActivity(),children,
		            		R.layout.description_row, from, to);
		            setListAdapter(adapter);				        	
		        } else{
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());
		        }
			}
		}
	}
	/**
	 * Builds alert rows, or shows the no-data text when the result is empty or the request failed.
	 */
	private class handleAlerts implements SoapTaskCompleteListener{
		
		@Override
		public void onTaskComplete(WebServiceResponse response) {
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        if(response.getResponseType()==ResponseType.Success){
		        	WebServiceResponseData data=response.getData();
		        	ArrayList<HashMap<String,String>> children=new ArrayList<HashMap<String,String>>();
		        	if(data.getChildren().size()>0){
		        		noDataText.setVisibility(View.GONE);
		        	for(WebServiceResponseData record:data.getChildren()){
		        		HashMap <String, String> tvdata=new HashMap<String,String>();
		        		// ControlNumber becomes the row "Id". A tap sends it into an AlertDetail
		        		// instance, which posts it back as "ControlNumber".
		        		tvdata.put("Id", record.getField("ControlNumber"));
		        		tvdata.put("Text", record.getField("AlertMessage"));
		        		// The leading newline puts a line break between the message and the alert
		        		// time in the detail text.
		        		tvdata.put("Description", "\n"+record.getField("AlertTime"));
		        		children.add(tvdata);
		        	}
		        	String[] from = { "Text", "Description"  };
		        	int[] to={R.id.TextViewSelection,R.id.TextViewSelectionDetail};
		            DisclosureAdapter adapter=new DisclosureAdapter(getActivity(),children,
		            		R.layout.description_row, from, to);
		            setListAdapter(adapter);
		        	}
		        	else noDataText.setVisibility(View.VISIBLE);
		        } else {
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());	
		        	noDataText.setVisibility(View.VISIBLE);
		        }
			}
		}
	}
		
	/**
	 * Lays out one alert as label/value rows. It also captures the alert's item, store and display
	 * item number, which onClick later forwards to the item info screen.
	 */
	private class handleAlertDetail implements SoapTaskCompleteListener{
		
		/**
		 * A null or empty value blanks the label too. For example, an empty "Note" gives a row
		 * with both fields "", so no label appears without a value.
		 */
		private HashMap <String, String> CreateData(String description, String value){
    		HashMap <String, String> data=new HashMap<String,String>();
    		if(value!=null && value.length()!=0){
    		data.put("Desc", description);
    		data.put("Value", value);
    		}
    		else {
    		data.put("Desc", "");
    		data.put("Value", "");
    		}
    		return data;
    	}
	
		
		@Override
		public void onTaskComplete(WebServiceResponse response) {
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        if(response.getResponseType()==ResponseType.Success){
		        	ArrayList<HashMap<String,String>> arraylist=new ArrayList<HashMap<String,String>>();
		        	arraylist.add(CreateData("Time:",response.getField("AlertTime")));
		        	arraylist.add(CreateData("Message:",response.getField("AlertMessage")));
		        	arraylist.add(CreateData(Utility.translateText("[Store]:"),response.getField("StoreNumber")));
		        	arraylist.add(CreateData("C1:",response.getField("C1")));
		        	arraylist.add(CreateData("C2:",response.getField("C2")));
		        	arraylist.add(CreateData("C3:",response.getField("C3")));
		        	arraylist.add(CreateData("C4:",response.getField("C4")));
		        	arraylist.add(CreateData("Note:",response.getField("Note")));
		        	arraylist.add(CreateData(Utility.translateText("[Item] Number:"),response.getField("ItemNumber")));
		        	// With no item number the button is hidden, so onClick cannot open item info
		        	// for an empty item. Otherwise the item fields that onClick reads are filled.
		        	if(response.getField("ItemNumber").equals("")) dateButton.setVisibility(View.GONE);
		    		else {
		    			item=response.getField("ItemNumber");
		    			store=response.getField("StoreNumber");
		    			display=response.getField("DisplayItemNumber");
		    		}
		        	arraylist.add(CreateData("Department:",response.getField("DepartmentNumber")));
		        	arraylist.add(CreateData("Description:",response.getField("ItemDescription")));
		        	arraylist.add(CreateData("Terminal:",response.getField("Terminal")));
		        	arraylist.add(CreateData("User:",response.getField("User")));
		        	arraylist.add(CreateData("Source:",response.getField("AlertSource")));
		        	arraylist.add(CreateData("Popularity:",response.getField("Popularity")));
		        	arraylist.add(CreateData("Document:",response.getField("DocumentNumber")));
		        	String[] from = { "Desc", "Value"  };
		        	int[] to={R.id.TextViewDesc,R.id.TextViewValue};
		            DisclosureAdapter adapter=new DisclosureAdapter(getActivity(),arraylist,
		            		R.layout.detail_row, from, to);
		            setListAdapter(adapter);
		        } else{
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());		        	
		        }
			}
		}
	}
	
	/**
	 * Shows pending overrides and keeps the raw records in data, so a tapped position can forward
	 * the full record to the approval screen.
	 */
	private class handleOverrides implements SoapTaskCompleteListener{

		@Override
		public void onTaskComplete(WebServiceResponse response) {
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        // Cleared once the dialog is dismissed, whatever the outcome, so the next onResume
		        // may fetch again.
		        loading=false;
		        if(response.getResponseType()==ResponseType.Success){
		           	WebServiceResponseData overrides=response.getData();
		        	// Stored before the rows are built and in the same order, which keeps
		        	// data.get(position) in onListItemClick aligned with the adapter rows.
		        	data=overrides.getChildren();
		        	ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		        	if(overrides.getChildren().size()>0){
		        		noDataText.setVisibility(View.GONE);
		        	for(WebServiceResponseData record:overrides.getChildren()){
		        		HashMap <String, String> tvdata=new HashMap<String,String>();
		        		tvdata.put("Text","Terminal: "+record.getField("Terminal"));
		        		// Amounts are formatted to two decimals through the shared helper and
		        		// shown with a leading dollar sign. The reason text closes the block.
		        		tvdata.put("Description","Name: "+record.getField("CustomerName")+"\n"
		        			+"Store: "+record.getField("Store")+"\n"
		        			+"Amount: $"+Utility.DecimalToString(record.getField("TransactionAmount"),2)+"\n"
		        			+"Limit: $"+Utility.DecimalToString(record.getField("CreditLimit"),2)+"\n"
		        			+record.getField("Reason")+"\n");
		        		list.add(tvdata);
		        	}
		        	String[] from = { "Text", "Description"  };
		        	int[] to={R.id.TextViewSelection,R.id.TextViewSelectionDetail};
		            DisclosureAdapter adapter=new DisclosureAdapter(getActivity(),list,
		            		R.layout.description_row, from, to);
		            setListAdapter(adapter);
		        	}
		        	else noDataText.setVisibility(View.VISIBLE);
		        } else {
		        	noDataText.setVisibility(View.VISIBLE);	        	
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());
		        }
			}
		}
		
	}
	
	/**
	 * Renders sales rows for all four dimensions, with the fields chosen by serviceType rather
	 * than by salesDimension. The "Number" and "Display" keys feed onListItemClick when a row is
	 * tapped.
	 */
	private class handleSalesByStore implements SoapTaskCompleteListener{
		@Override
		public void onTaskComplete(WebServiceResponse response) {
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        if(response.getResponseType()==ResponseType.Success){
		           	WebServiceResponseData sales=response.getData();
		        	ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
					// Currency in the default locale with no fraction digits. For example,
					// NetSales "1234.56" shows as $1,235 in a US locale.
					NumberFormat formatter = NumberFormat.getCurrencyInstance();
					formatter.setMaximumFractionDigits(0);
					formatter.setMinimumFractionDigits(0);
		        	for(WebServiceResponseData record:sales.getChildren()){
		        		HashMap <String, String> tvdata=new HashMap<String,String>();
		        		// A company row has no number to send, so its Number, Display and Label
		        		// stay empty. Its amount comes from NetSales.
		        		if(serviceType==ServiceType.SalesCompany){
		        			tvdata.put("Name",record.getField("Name"));
		        			tvdata.put("Number", "");
		        			tvdata.put("Display", "");
		        			tvdata.put("Amount",formatter.format(Double.parseDouble(record.getField("NetSales"))));
		        			tvdata.put("Label", "");
		        			tvdata.put("Mode","Company");
		        		}
		        		else if(serviceType==ServiceType.SalesStore){
		        			tvdata.put("Name",record.getField("Name"));
		        			tvdata.put("Number", record.getField("Number"));
		        			// Store rows read a field named "Sales", unlike the other dimensions,
		        			// which read NetSales. They also show the separate display number.
		        			tvdata.put("Amount",formatter.format(Double.parseDouble(record.getField("Sales"))));
		        			tvdata.put("Label", Utility.translateText("[Store]:"));
		        			tvdata.put("Display",record.getField("DisplayNumber"));
		        			tvdata.put("Mode","Store");
		        		}
		        		else if(serviceType==ServiceType.SalesDepartment){
		        			tvdata.put("Name",record.getField("Name"));
		        			tvdata.put("Number",record.getField("Number"));
		        			tvdata.put("Display",record.getField("Number"));
		        			tvdata.put("Amount",formatter.format(Double.parseDouble(record.getField("NetSales"))));
		        			tvdata.put("Label", "Dept:");
		        			tvdata.put("Mode","Department");
		        		}
		        		else if(serviceType==ServiceType.SalesClass){
		        			tvdata.put("Name",record.getField("Name"));
		        			tvdata.put("Number",record.getField("Number"));
		        			tvdata.put("Display",record.getField("Number"));
		        			tvdata.put("Amount",formatter.format(Double.parseDouble(record.getField("NetSales"))));
		        			tvdata.put("Label", Utility.translateText("[Class]:"));
		            		tvdata.put("Mode","Class");
		        		}
		        		list.add(tvdata);
		        	}
		        	
		        	// The third column shows "Display" with "Label" beside it. serviceType is
		        	// passed to the adapter as well, so it can tell the dimensions apart.
		        	String[] from = { "Name", "Amount", "Display", "Label"  };
		        	int[] to={R.id.text1, R.id.text2,R.id.text3, R.id.text3lbl  };
		            AmountAdapter adapter = new AmountAdapter(getActivity(), list,
		            		R.layout.amount_row, from, to, serviceType);
		            setListAdapter(adapter);
		            // The no-data text depends on the number of rows built, so an empty successful
		            // result shows the message over an empty list.
		            if(list.size()==0) noDataText.setVisibility(View.VISIBLE);
		            else noDataText.setVisibility(View.GONE);
		        }
		        else {
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());		        	
		        	noDataText.setVisibility(View.VISIBLE);		        	
		        }
			}
		}
	}

	private class DisplayNumberComparator implements Comparator<HashMap<String,String>>{

		@Override
		public int compare(HashMap<String, String> map1,
				HashMap<String, String> map2) {
			
			int num1=0; int num2=0;
			try{
				num1=Integer.parseInt(map1.get("Display"));
			}catch(Exception ex){}
			try{
				num2=Integer.parseInt(map2.get("Display"));
			} catch(Exception ex){}
			
			if(num1>num2) return 1;
			else if(num1==num2) return 0;
			else return -1;
		}
		
	}
	
	/**
	 * Shows a customer job's contacts. Each record's fields are joined into one detail block, and
	 * the raw email is kept as a separate key for the adapter.
	 */
	private class handleContacts implements SoapTaskCompleteListener {

		@Override
		public void onTaskComplete(WebServiceResponse response) {
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        if(response.getResponseType()==ResponseType.Success){
		        	WebServiceResponseData data=response.getData();
		        	ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		        	if(data.getChildren().size()>0){
		        		noDataText.setVisibility(View.GONE);
		        	for(WebServiceResponseData record:data.getChildren()){
		        		HashMap <String, String> tvdata=new HashMap<String,String>();
			        		String name;
			        		String title;
			        		String phone;
			        		String mobile;
			        		String email;
			        		String loyalty;
			        		
			        		if(record.getField("Name").equals("")) name="";
			        		else name=record.getField("Name");
			        		if(record.getField("Title").equals("")) title="";
			        		else title=record.getField("Title")+"\n";
			        		if(record.getField("Phone").equals("")) phone="";
			        		else phone=record.getField("Phone");
			        		if(record.getField("Mobile").equals("")) mobile="";
			        		else mobile=" Mobile: "+record.getField("Mobile");
			        		if(record.getField("Email").equals("")) email="";
			        		else email=record.getField("Email");
			        		if(record.getField("LoyaltyId").equals("")) loyalty="";
			        		else loyalty=" Loyalty Id: "+record.getField("LoyaltyId");
			        		tvdata.put("Text", name);
			        		// The phone/mobile line gets a newline only when at least one of them
			        		// is present. For example, an empty title and phone with mobile "X"
			        		// give " Mobile: X\n" followed by the email and loyalty text.
			        		tvdata.put("Detail", title+phone+mobile+((phone.length()+mobile.length())==0?"":"\n")+email+loyalty);
			        		// The raw email is stored apart from the display text and is not in
			        		// the from list, so it is never bound to a text view.
			        		tvdata.put("Email", record.getField("Email"));
			        		list.add(tvdata);
		        	}
		        	String[] from = { "Text", "Detail"  };
		        	int[] to={R.id.TextViewSelection,R.id.TextViewSelectionDetail};
		        	ButtonAdapter adapter=new ButtonAdapter(getActivity(),list,
		            		R.layout.address_row2, from, to);
		            setListAdapter(adapter);
		        	} else noDataText.setVisibility(View.VISIBLE);
		        } else{
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());
		        	noDataText.setVisibility(View.VISIBLE);
		        }
			}
		}
	}
	
	/**
	 * Shows a customer's jobs with a name, a job number and an address block. The job number is
	 * read back as "Id" when a row is tapped.
	 */
	private class handleJobs implements SoapTaskCompleteListener{

		@Override
		public void onTaskComplete(WebServiceResponse response) {
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        if(response.getResponseType()==ResponseType.Success){
		        	WebServiceResponseData data=response.getData();
		        	ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		        	if(data.getChildren().size()>0){
		        		noDataText.setVisibility(View.GONE);
		        	for(WebServiceResponseData record:data.getChildren()){
		        		HashMap <String, String> tvdata=new HashMap<String,String>();
		        		tvdata.put("Id",record.getField("JobNumber"));
		        		String name, address1, address2, city, state, zip;
		        		
		        		if(record.getField("Name").equals("")) name="";
		        		else name=record.getField("Name");
		        		if(record.getField("Address1").equals("")) address1="";
		        		else address1=record.getField("Address1")+"\n";
		        		if(record.getField("Address2").equals("")) address2="";
		        		else address2=record.getField("Address2")+"\n";
		        		if(record.getField("City").equals("")) city="";
		        		else city=record.getField("City")+" ";
		        		if(record.getField("State").equals("")) state="";
		        		else state=record.getField("State")+" ";
		        		if(record.getField("Zip").equals("")) zip="";
		        		else zip=record.getField("Zip");
		        		
		        		tvdata.put("Text",name);
		        		// Each non-empty address part carries its own separator. For example, with
		        		// no Address2, the result is Address1, a newline, then "City State Zip".
		        		tvdata.put("Detail",address1+address2+city+state+zip);
		        		list.add(tvdata);
		        	}
		        	String[] from = { "Text", "Id", "Detail"  };
		        	int[] to={R.id.TextViewSelection,R.id.TextViewId,R.id.TextViewSelectionDetail};
		            DisclosureAdapter adapter=new DisclosureAdapter(getActivity(),list,
		            		R.layout.address_row, from, to);
		            setListAdapter(adapter);
		        	} else noDataText.setVisibility(View.VISIBLE);
		        } else{
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());
		        	noDataText.setVisibility(View.VISIBLE);
		        }
			}
		}
	}
	
	/**
	 * Shows an item's net sales per store with the same zero-decimal currency format as the sales
	 * lists.
	 */
	private class handleAllStoresSales implements SoapTaskCompleteListener{

		@Override
		public void onTaskComplete(WebServiceResponse response) {
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        if(response.getResponseType()==ResponseType.Success){
		        	WebServiceResponseData data=response.getData();
		        	ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
					NumberFormat formatter = NumberFormat.getCurrencyInstance();
					formatter.setMaximumFractionDigits(0);
					formatter.setMinimumFractionDigits(0);
		        	for(WebServiceResponseData record:data.getChildren()){
		        		HashMap <String, String> tvdata=new HashMap<String,String>();
		        		tvdata.put("Name",record.getField("StoreName"));
		        		// The raw store number is kept for the tap handler, while the display
		        		// store number is the one shown in the third column.
		        		tvdata.put("Store", record.getField("StoreNumber"));
		        		tvdata.put("DisplayStoreNumber", record.getField("DisplayStoreNumber"));
		        		tvdata.put("Amount",formatter.format(Double.parseDouble(record.getField("NetSales"))));
		        		tvdata.put("Label", Utility.translateText("[Store]:"));
		        		list.add(tvdata);
		        	}
		        	String[] from = { "Name", "Amount", "DisplayStoreNumber", "Label"  };
		        	int[] to={R.id.text1, R.id.text2,R.id.text3, R.id.text3lbl  };
		            AmountAdapter adapter = new AmountAdapter(getActivity(), list,
		            		R.layout.amount_row, from, to, serviceType);
		            setListAdapter(adapter);
		        } else {
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());			        	
		        }
			}
		}
	}
	
	/**
	 * Shows on-hand, on-order, committed and available quantities per store for one item. Each row
	 * keeps its store number so a tap can open that store's detail.
	 */
	private class handleQuantities implements SoapTaskCompleteListener{

		@Override
		public void onTaskComplete(WebServiceResponse response) {
			if (progress != null&&progress.isShowing()){
		        try {
		        	progress.dismiss();
		        } catch (Exception e) {return;}
		        if(response.getResponseType()==ResponseType.Success){
		        	WebServiceResponseData data=response.getData();
		        	// The no-data text is set from the record count before the rows are built, so
		        	// an empty result shows the message.
		        	if(data.getChildren().size()>0) noDataText.setVisibility(View.GONE);
		        	else noDataText.setVisibility(View.VISIBLE);
		        	ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		        	for(WebServiceResponseData record:data.getChildren()){
		        		HashMap <String, String> tvdata=new HashMap<String,String>();
		        		// Read back by onListItemClick; it is not in the from list and is not shown.
		        		tvdata.put("Store", record.getField("StoreNumber"));
		        		tvdata.put("Desc", record.getField("StoreName"));
		        		tvdata.put("QOH", Utility.DecimalToInt(record.getField("OnHand")));
		        		tvdata.put("QOO", Utility.DecimalToInt(record.getField("OnOrder")));
		        		tvdata.put("CQ", Utility.DecimalToInt(record.getField("Committed")));
		        		tvdata.put("QA", Utility.DecimalToInt(record.getField("Available")));
		        		list.add(tvdata);
		        	}
		        	String[] from = { "Desc", "QOH","QOO","CQ","QA"  };
		        	int[] to={R.id.textstore,R.id.textqoh, R.id.textqoo,R.id.textcq, R.id.textqa  };
		            DisclosureAdapter adapter=new DisclosureAdapter(getActivity(),list,
		            		R.layout.qty_row, from, to);
		            setListAdapter(adapter);
		        } else{
		        	Utility.showAlert(getActivity(),"Error: "+response.getResponseType().toString()+" "+response.getResponseMessage());
		        	noDataText.setVisibility(View.VISIBLE);
		        }
			}
		}
	}
	
	/**
	 * yyyy-MM-dd form of the date used by the last sales load. reloadData compares it with the
	 * current selected date.
	 */
	String holdDate;
	/**
	 * Store override in effect at the last reload. It starts empty and is updated only when
	 * reloadData decides to reload.
	 */
	String holdStoreOverride="";
	/**
	 * Store-data preference at the last load or reload, with "0" when the preference is unset.
	 */
	String holdStoreOverridePreference="0";
	DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener(){
    	boolean fired=false;
 		@Override
 		public void onDateSet(DatePicker view, int year, int monthOfYear,
 				int dayOfMonth) {
 			}
    };
}
