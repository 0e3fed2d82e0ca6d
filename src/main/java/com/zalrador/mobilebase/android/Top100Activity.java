/*
 * Fragment that lists ranked item sales returned by the Top100ItemsSoldQuery call on the Inventory
 * service. onCreateView reads the arguments and then calls getTop100. The arguments are the
 * container id, the title, the interval, the date, whether to rank by sales or units, and the
 * store, department and class filters. getTop100 shows a progress dialog and starts a SoapTask,
 * and handleTop100 dismisses the dialog and binds the rows. Interval buttons change the interval
 * and reload. The filter button opens Top100FilterActivity for a result, which onActivityResult
 * applies before reloading. Tapping a row replaces the parent container with a drill-down fragment
 * and adds it to the back stack.
 */
package com.zalrador.mobilebase.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Top100Activity extends Fragment implements View.OnClickListener {
	
	/**
	 * The selected day. Only its date part matters, because getTop100 sends it formatted as
	 * yyyy-MM-dd.
	 */
	Calendar date;
    
	ListView listView;
	TextView noDataText;
	View rootView;
	/**
	 * Expected to be Daily, Weekly or Monthly. It is sent as the interval parameter and forwarded
	 * to the multi-store drill-down.
	 */
	String interval;
	
	/**
	 * A null list means no filter for that dimension, and getTop100 then sends an empty string in
	 * its place.
	 */
	ArrayList<String> storeValues;
	ArrayList<String> deptValues;
	ArrayList<String> classValues;
	
	/**
	 * Sent unchanged as the include-or-exclude flag for the matching filter, and replaced by
	 * "false" when null.
	 */
	String storeInclude;
	String deptInclude;
	String classInclude;

	boolean bySales; // if false, then by units    
	/**
	 * Rewritten by every getTop100 call. The filter screen and the drill-down reuse it so that
	 * both match the data on screen.
	 */
	String stringDate;
    /**
     * The dialog from the latest getTop100 call. handleTop100 drops any response that arrives once
     * this dialog is gone.
     */
    ProgressDialog progress;
    
    /**
     * Container whose content the drill-down fragments replace. Callers can override it with the
     * ParentResourceId argument.
     */
    int parentResourceId;
    String currentTitle;
    
    TextView dateButton;
    
    /**
     * Copies the picked date into date, updates the label and reloads.
     */
    DatePickerDialog.OnDateSetListener dateListener =  new DatePickerDialog.OnDateSetListener() {
        boolean fired = false; //keep track if this dateset call back has been used already or not
     
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Calls alternate: the first applies the date and sets the flag, and the next one only
            // clears it. With two callbacks per pick, the date is applied once.
            if (fired) {
                fired = false;
            } else {
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDate();
                getTop100();
                fired = true;
            }
             
        }
    };
    
    /**
     * Defaults to today, the top100 container and an empty title until onCreateView reads the
     * arguments.
     */
    public Top100Activity() {
    	date = Calendar.getInstance();
    	//default to Resource Id of R.id.top100_main_container
    	parentResourceId = R.id.top100_main_container;
    	currentTitle = "";
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.top100, container, false);
    	
    	
    	// The arguments bundle is dereferenced without a null check, so callers must always set
    	// one. Each individual key is optional.
    	Bundle bundle = this.getArguments();    	
    	
    	//get the resource id of the parent
		if (bundle.containsKey("ParentResourceId")) {			
			parentResourceId = bundle.getInt("ParentResourceId");
		}
		
		//get the current title
		if (bundle.containsKey("ApplicationTitle")) {			
			// The title is also copied to the action bar.
			currentTitle = bundle.getString("ApplicationTitle");
			
			//also set the Actionbar title
			getActivity().getActionBar().setTitle(currentTitle);
		}
		
		noDataText = (TextView) rootView.findViewById(R.id.top_100_no_data_text);
		noDataText.setVisibility(View.GONE);
    	
    	listView = (ListView)rootView.findViewById(R.id.ListViewTop100);
    	
		((Button)rootView.findViewById(R.id.top100_button_daily)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.top100_button_weekly)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.top100_button_monthly)).setOnClickListener(this);
		((ImageButton)rootView.findViewById(R.id.top100_button_filter)).setOnClickListener(this);

		// Set item click listener on list items.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @SuppressWarnings("unchecked")
			@Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	        	
	        	// The row is the map built in handleTop100, so the keys Number, Display and Name
	        	// are always present.
	        	final HashMap<String, String> row = (HashMap<String, String>) listView.getItemAtPosition(position);            	

	        	String itemNumber = row.get("Number");	        	
	        	String itemDisplay = row.get("Display");
	        	
	        	// Multi-store setups open per-store sales for the same interval and date, which is
	        	// why interval and stringDate are forwarded. Other setups open the item quantity
	        	// view. Both replace the parent container and push onto the back stack so Back
	        	// returns here, and both use the current title as the breadcrumb.
	        	if (Utility.isMultiStore()) {
	        		final String titleHeader = "Desc: " + row.get("Name") + "\n" + Utility.translateText("[Item]: ") + itemDisplay.trim();
					SelectionListViewActivity f = new SelectionListViewActivity();
					Bundle bundle = new Bundle();
					bundle.putInt("Type", ServiceType.InventoryAllStoresSales.ordinal());
					bundle.putString("Item", itemNumber);
					bundle.putString("Display", itemDisplay);
					bundle.putString("Title", titleHeader);
					bundle.putString("Interval",interval);
					bundle.putString("Date", stringDate);
					bundle.putString("ApplicationTitle", Utility.translateText("[Item]") + " Sales by Store");
					bundle.putInt("ParentResourceId", parentResourceId);
					f.setArguments(bundle);
					
					FragmentTransaction fts = getFragmentManager().beginTransaction();
					fts.setBreadCrumbTitle(currentTitle);
					fts.replace(parentResourceId, f);
					fts.addToBackStack( null );
					fts.commit();	
	        		
	        	} else {                	
                	GroupedListActivity f = new GroupedListActivity();
                	Bundle bundle = new Bundle();
                	bundle.putString("Mode", "ItemQuantity");
                	bundle.putString("Item", itemNumber);
					bundle.putString("Display", itemDisplay);
					bundle.putInt("ParentResourceId", parentResourceId);
					bundle.putString("ApplicationTitle", Utility.translateText("[Item]") + " Sales");
					f.setArguments(bundle);
					FragmentTransaction fts = getFragmentManager().beginTransaction();
					fts.setBreadCrumbTitle(currentTitle);
					fts.replace(parentResourceId, f);
					fts.addToBackStack( null );
					fts.commit();	                		
        		}
	        }
	    });     
    	
        // Defaults to Daily when no interval is passed.
        if (bundle.containsKey("Interval")) {
        	interval = bundle.getString("Interval");
        } else {
        	interval = "Daily";
        }
		
		
		// Any value other than Daily or Weekly highlights Monthly; for example, Yearly highlights
		// Monthly but is still sent as-is.
		if(interval.equals("Daily")){
			((Button)rootView.findViewById(R.id.top100_button_daily)).setTextColor(Color.WHITE);
			((Button)rootView.findViewById(R.id.top100_button_daily)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));	
		} else if(interval.equals("Weekly")){
			((Button)rootView.findViewById(R.id.top100_button_weekly)).setTextColor(Color.WHITE);
			((Button)rootView.findViewById(R.id.top100_button_weekly)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));	
		} else {
			((Button)rootView.findViewById(R.id.top100_button_monthly)).setTextColor(Color.WHITE);
			((Button)rootView.findViewById(R.id.top100_button_monthly)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));	
		}
		
		// Having a date means we're historical.  No Date means  make it today...
		if (bundle.containsKey("Date")) {
			stringDate = bundle.getString("Date");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// If the date fails to parse, the constructor's default of today stays in effect.
			try {
				Date d = format.parse(stringDate);
				date.setTime(d);
			} catch (Exception e) {}
		} 
		
		// bySales == false means by units instead...
		if (bundle.containsKey("BySales")) {
			// BySales arrives as a string and is compared case-insensitively, so TRUE gives true
			// and any other value gives false. A missing key means rank by sales.
			bySales = bundle.getString("BySales").toLowerCase().equals("true");
		} else {
			bySales = true;
		}
		
		// Filters are only set when their key is present, and each value list travels with its
		// include flag.
		if (bundle.containsKey("StoreFilter")) {
			storeValues = bundle.getStringArrayList("StoreFilter");
			storeInclude = bundle.getString("StoreInclude");
		} 
		
		if (bundle.containsKey("DeptFilter")) {
			deptValues = bundle.getStringArrayList("DeptFilter");
			deptInclude = bundle.getString("DeptInclude");
		} 
		
		if (bundle.containsKey("ClassFilter")) {
			classValues = bundle.getStringArrayList("ClassFilter");
			classInclude = bundle.getString("ClassInclude");
		} 
		
		// Every time the view is created, data loads immediately with the state gathered above.
		getTop100();
    			
		return rootView;
    	

    }
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    /**
     * Restores all three interval buttons to the unselected look, so onClick can then highlight
     * exactly one.
     */
    public void ResetByButtons(){
    	// Need to clear all buttons to default style first
    	((Button)rootView.findViewById(R.id.top100_button_daily)).setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_tab));
    	((Button)rootView.findViewById(R.id.top100_button_weekly)).setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_tab));
    	((Button)rootView.findViewById(R.id.top100_button_monthly)).setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_tab));
    	((Button)rootView.findViewById(R.id.top100_button_daily)).setTextColor(getResources().getColor(R.color.epicor_gray_color));
    	((Button)rootView.findViewById(R.id.top100_button_weekly)).setTextColor(getResources().getColor(R.color.epicor_gray_color));
    	((Button)rootView.findViewById(R.id.top100_button_monthly)).setTextColor(getResources().getColor(R.color.epicor_gray_color));
    }

	@Override
	public void onClick(View v) {
		// Each interval button clears the others, highlights itself and reloads, keeping the
		// current date and filters.
		if(v.getId() == R.id.top100_button_daily){
			ResetByButtons();
			interval = "Daily";
			((Button)rootView.findViewById(R.id.top100_button_daily)).setTextColor(Color.WHITE);
			((Button)rootView.findViewById(R.id.top100_button_daily)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));
			getTop100();
		} else if(v.getId() == R.id.top100_button_weekly){
			ResetByButtons();
			interval = "Weekly";
			((Button)rootView.findViewById(R.id.top100_button_weekly)).setTextColor(Color.WHITE);
			((Button)rootView.findViewById(R.id.top100_button_weekly)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));
			getTop100();
		} else if(v.getId() == R.id.top100_button_monthly){
			ResetByButtons();
			interval = "Monthly";
			((Button)rootView.findViewById(R.id.top100_button_monthly)).setTextColor(Color.WHITE);
			((Button)rootView.findViewById(R.id.top100_button_monthly)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));
			getTop100();
		} else if(v.getId() == R.id.top100_button_filter){
			// The filter screen receives the current date, ranking mode and filters so it opens
			// with the present state.
			Intent filterIntent = new Intent(getActivity(), Top100FilterActivity.class);
			
			//set up a bundle to send with the intent.
			Bundle bundle = new Bundle();
			bundle.putString("Date", stringDate);
			// Sends the ranking mode as the string "true" or "false", matching the parseBoolean in
			// onActivityResult.
			bundle.putString("BySales", "" + bySales);
			
			if (storeValues != null){
				bundle.putStringArrayList("StoreFilter",storeValues);
				bundle.putString("StoreInclude",storeInclude);
			}
			
			if  (deptValues != null) {
				bundle.putStringArrayList("DeptFilter",deptValues);
				bundle.putString("DeptInclude", deptInclude);
			}
			
			if (classValues != null) {
				bundle.putStringArrayList("ClassFilter",classValues);
				bundle.putString("ClassInclude", classInclude);
			}
			
			//put extras on to the intent
			filterIntent.putExtras(bundle);
	        
	        //set ignore resume
	    	((MobileManagerStaticInfo)getActivity().getApplicationContext()).setIgnoreResume(true);	
			
			// Request code 0 matches the only case onActivityResult handles.
			getParentFragment().startActivityForResult(filterIntent,0);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, or that are not RESULT_OK, leave the data unchanged
        // with no reload.
        if (requestCode == 0) {
        	if (resultCode == Activity.RESULT_OK) {
        		Bundle bundle = data.getExtras();
            
        		// parseBoolean yields false for null or for anything except "true" in any case.
        		bySales = Boolean.parseBoolean(bundle.getString("BySales"));
	            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	            
	            try {
					// If the returned date fails to parse, the previously selected date is kept.
					this.date.setTime(format.parse(bundle.getString("Date")));
				} catch (ParseException e) {}
	            
	            //Set up the Filter
	            storeInclude = bundle.getString("StoreInclude");
	            deptInclude = bundle.getString("DeptInclude");
	            classInclude = bundle.getString("ClassInclude");
	            
	            // The returned lists replace the previous filters entirely.
	            storeValues = bundle.getStringArrayList("StoreFilter");
	            deptValues = bundle.getStringArrayList("DeptFilter");
	            classValues = bundle.getStringArrayList("ClassFilter");
	            
	            //Set up the indicator
	            boolean filterActive = false;
	            // The icon shows the applied state when any list has at least one value. Empty
	            // lists are still sent as empty StringLists rather than empty strings.
	            if(storeValues.size() > 0 || deptValues.size() > 0 || classValues.size() > 0){
	            	filterActive = true;
	            }
	            ImageView filterBtn = (ImageView)rootView.findViewById(R.id.top100_button_filter);
				if(filterActive){filterBtn.setImageResource(R.drawable.filter_applied);}
				else{filterBtn.setImageResource(R.drawable.apply_filter);}
	            
	            getTop100();
	        }
		}

	}
	
	/**
	 * Shows a modal progress dialog, refreshes stringDate from date, builds the request parameters
	 * and starts the query. handleTop100 later dismisses the dialog and fills the list.
	 */
	private void getTop100() {

		progress = ProgressDialog.show(getActivity(), null, "Loading data.", true);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		stringDate = format.format(date.getTime());
	
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("AuthenticationID",Utility.getToken());
		params.put("interval", interval);
		params.put("Date", stringDate);
		StringList stores;
		StringList departments;
		StringList classes;
			// A null filter list is sent as an empty string; otherwise its values are copied into
			// a StringList.
			if (storeValues != null) {
				stores = new StringList();
					for (String store : storeValues) {
						stores.add(store);
					}
				params.put("Stores",stores);
			} else {
				params.put("Stores", "");
			}
			// The include flags default to "false" when unset.
			params.put("StoreIncludeOrExclude", (storeInclude == null) ? "false" : storeInclude);
			if (deptValues != null) {
				departments = new StringList();
					for (String dept : deptValues) {
						departments.add(dept);
					}	
				params.put("Departments", departments);
			} else {
				params.put("Departments", "");
			}
			params.put("DepartmentIncludeOrExclude", (deptInclude == null) ? "false" : deptInclude);
			if (classValues != null) {
				classes = new StringList();
					for (String classValue : classValues) {
						classes.add(classValue);
					}	
				params.put("Classes", classes);
			} else {
				params.put("Classes", "");
			}
			params.put("ClassIncludeOrExclude", (classInclude == null) ? "false" : classInclude);
			params.put("BySales","" + bySales);
		
			noDataText.setVisibility(View.GONE);
		
			// The fourth argument selects the object-parameter path so StringList values can be
			// sent. Each call creates a fresh handler.
			SoapTask task = new SoapTask("Inventory", new handleTop100(), params, true);
			task.execute("Top100ItemsSoldQuery");
	}
	
	/**
	 * Formats date as MM/dd/yyyy for the date label.
	 */
	private void setDate () {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		String mdate = format.format(date.getTime());
		dateButton.setText(mdate);	  
	}
	
	/**
	 * Called on the UI thread once the query finishes, and converts the response into list rows.
	 */
	private class handleTop100 implements SoapTaskCompleteListener {
		@Override
		public void onTaskComplete(WebServiceResponse response) {

			// No dialog, or one already dismissed, means no fetch is awaiting this reply, so it is
			// ignored.
			if (progress == null || !progress.isShowing()) return;
			
			try {
				// If dismissing fails, the method returns without touching the views.
				progress.dismiss();
			} catch (Exception ex) {
				return;
			}
			
			if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
				WebServiceResponseData data = response.getData();
				ArrayList<Map<String, String>> transformedList = new ArrayList<Map<String, String>>();

                // Each child record becomes one row map, keyed to the columns given to
                // DisclosureAdapter below.
                for(WebServiceResponseData wsrd : data.getChildren()) {
                	HashMap<String, String> map = new HashMap<String, String>();
                	map.put("Display", wsrd.getField("DisplayItemNumber"));
                	map.put("Number", wsrd.getField("ItemNumber"));
                	map.put("Name", wsrd.getField("Description"));
                	map.put("Label", Utility.translateText("[Item]:"));
                	map.put("AmountLabel", "");
                	
                	// Units are parsed as a double and truncated, so 12.0 gives 12 and 3.9 gives
                	// 3.
                	int units = (int) Double.parseDouble(wsrd.getField("Units"));
                	Double sales = Double.parseDouble(wsrd.getField("Sales"));
                	
                	// Formats currency with no decimals using half-even rounding. In a US locale,
                	// 1234.5 becomes $1,234 and 1235.5 becomes $1,236.
                	NumberFormat f = NumberFormat.getCurrencyInstance();
                	f.setMaximumFractionDigits(0);
                	f.setMinimumFractionDigits(0);
                	f.setRoundingMode(RoundingMode.HALF_EVEN);
                	f.setGroupingUsed(true);
        			String amt = f.format(sales);
                	
                	// bySales decides which value fills the main Amount column and which goes to
                	// OtherAmount.
                	map.put("Amount", bySales ? amt : units + "");
                	map.put("OtherAmount", bySales ? units + "" : amt);

                	transformedList.add(map);               
                }
			
				// The keys and view ids pair up by position, so Name goes to text1, Amount to
				// text2, and so on.
				DisclosureAdapter adapter = new DisclosureAdapter(getActivity(), transformedList,R.layout.top100_row,
						new String[] { "Name", "Amount", "Display", "Label", "AmountLabel", "OtherAmount" },
						new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text3lbl, R.id.text4lbl , R.id.text4} );
					
				listView.setAdapter(adapter);
				
				// Change the visibility of the no data found message:
				if(transformedList.size() == 0){
					noDataText.setVisibility(View.VISIBLE);
				} else {
					noDataText.setVisibility(View.GONE);
				}

			} else {
				// On failure, the no-data message is shown along with an alert giving the response
				// type and message.
				noDataText.setVisibility(View.VISIBLE);
				Utility.showAlert(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
			}
			
			}
			


	}
}
