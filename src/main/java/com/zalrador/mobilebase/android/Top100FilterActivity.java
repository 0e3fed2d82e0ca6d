/*
 * Lets the user edit Top 100 report filters that arrive as Intent extras, and returns the edited
 * set to the caller. onCreate reads the ranking mode, the date, three include flags and three
 * lists of selected ids, then shows them on buttons, labels and toggles. onClick dispatches on the
 * id of the tapped view. Store, department and class lists are loaded once through a SoapTask
 * whose handleLookup callback fills the parallel id and description lists and opens
 * ShowFilterList. Refine sends every value back under the same keys with RESULT_OK, and Cancel
 * sends RESULT_CANCELED.
 */
package com.zalrador.mobilebase.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is the click listener for every button, label and toggle it wires up, so a single
 * onClick tells them apart by view id; the item-selection callbacks do nothing.
 */
public class Top100FilterActivity extends Activity implements OnItemSelectedListener, OnClickListener {

	/**
	 * True ranks by dollars and false by units; it is returned as the "BySales" string "true" or
	 * "false".
	 */
	private boolean isByDollars = true;
	/**
	 * Starts as the current time and is replaced by the parsed "Date" extra when that extra can be
	 * read.
	 */
	private Calendar date = Calendar.getInstance();
	/**
	 * Each include flag defaults to true when its extra is absent, and is shown inverted on its
	 * toggle.
	 */
	private boolean isIncludeStore = true;
	private boolean isIncludeDept = true;
	private boolean isIncludeClass = true;
	
	private TextView storeFilterText;
	private TextView departmentFilterText;
	private TextView classFilterText;
	private TextView dateFilterText;

	private ToggleButton includeStoreToggle;
	private ToggleButton includeDepartmentToggle;
	private ToggleButton includeClassToggle;
	
	/**
	 * storeValues holds the selected store ids. storeIds and storeDesc are parallel lists from the
	 * lookup, so index i in both, and row i of the dialog, refer to the same store. They stay
	 * empty until the first lookup succeeds.
	 */
	private ArrayList<String> storeValues = new ArrayList<String>();
	private ArrayList<String> storeIds = new ArrayList<String>();
	private ArrayList<String> storeDesc = new ArrayList<String>();
	
	/**
	 * Department counterparts of the store lists, with the same index pairing.
	 */
	private ArrayList<String> deptValues = new ArrayList<String>();
	private ArrayList<String> deptIds = new ArrayList<String>();
	private ArrayList<String> deptDesc = new ArrayList<String>();
	
	/**
	 * Class counterparts of the store lists, with the same index pairing.
	 */
	private ArrayList<String> classValues = new ArrayList<String>();
	private ArrayList<String> classIds = new ArrayList<String>();
	private ArrayList<String> classDesc = new ArrayList<String>();

	ProgressDialog pDialog;
	private ProgressDialog progress;

	ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.top100_filter_view);

	    ((Button) findViewById(R.id.ByDollarsButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.ByUnitsButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_cancel)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_refine)).setOnClickListener(this);
        ((TextView) findViewById(R.id.top100_filter_date)).setOnClickListener(this);
        
        // The extras must include a "BySales" string, because its value is compared directly. The
        // comparison ignores case, so "TRUE" also selects dollars, and any other value selects
        // units.
        Bundle b = this.getIntent().getExtras();
        
        if (b.getString("BySales").equalsIgnoreCase("true")) {
        	
        	((Button) findViewById(R.id.ByDollarsButton)).setTextColor(Color.WHITE);
	    	((Button) findViewById(R.id.ByDollarsButton)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));
	    	isByDollars = true;
        } else {
        	
        	((Button) findViewById(R.id.ByUnitsButton)).setTextColor(Color.WHITE);
	    	((Button) findViewById(R.id.ByUnitsButton)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));
	    	isByDollars = false;
        }          
	    
	    // The incoming date uses the yyyy-MM-dd pattern, and the same pattern is written back on
	    // Refine.
	    String dateString = b.getString("Date");
	    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        
	    // If the value is missing or cannot be parsed, parse throws, and the catch falls back to
	    // today's date.
	    try {
	    	Date d = f.parse(dateString);
        	date.setTime(d);	
        } catch (Exception e) {
        	date = Calendar.getInstance();
        }
        
        dateFilterText = (TextView) findViewById(R.id.top100_filter_date);
        // The screen shows MM/dd/yyyy, which differs from the yyyy-MM-dd pattern used in the
        // extras.
        f = new SimpleDateFormat("MM/dd/yyyy");
        dateFilterText.setText(f.format(date.getTime()));
        
        
        // Boolean.parseBoolean returns true only for "true" in any case, so a value such as "yes"
        // gives false.
        if (b.containsKey("StoreInclude")) {
        	isIncludeStore = Boolean.parseBoolean(b.getString("StoreInclude"));
        }
        if (b.containsKey("DeptInclude")) {
        	isIncludeDept = Boolean.parseBoolean(b.getString("DeptInclude"));
        }
        if (b.containsKey("ClassInclude")) {
        	isIncludeClass = Boolean.parseBoolean(b.getString("ClassInclude"));
        }
        
        // A received list replaces the empty default and becomes the live selection that Accept
        // later rewrites in place.
        if (b.containsKey("StoreFilter")) {
        	storeValues = b.getStringArrayList("StoreFilter");
        }
        if (b.containsKey("DeptFilter")) {
        	deptValues = b.getStringArrayList("DeptFilter");
        }
        if (b.containsKey("ClassFilter")) {
        	classValues = b.getStringArrayList("ClassFilter");
        }
        
        
        // The toggle is checked when the flag is false, so the default include=true shows it
        // unchecked.
        includeStoreToggle = ((ToggleButton)findViewById(R.id.top100filterview_store_include_toggle));
        includeStoreToggle.setChecked(!isIncludeStore);
	    includeStoreToggle.setOnClickListener(this);
	    
	    includeDepartmentToggle = ((ToggleButton)findViewById(R.id.top100filterview_department_include_toggle));
	    includeDepartmentToggle.setChecked(!isIncludeDept);
	    includeDepartmentToggle.setOnClickListener(this);
	    
	    includeClassToggle = ((ToggleButton)findViewById(R.id.top100filterview_class_include_toggle));
	    includeClassToggle.setChecked(!isIncludeClass);
	    includeClassToggle.setOnClickListener(this);
	    
	    storeFilterText = (TextView) findViewById(R.id.top100filterview_store_text);
        // The label shows how many ids are selected; three selected stores give "Store (3)".
        storeFilterText.setText("Store (" + storeValues.size() + ")");
        storeFilterText.setOnClickListener(this);
        
        departmentFilterText = (TextView) findViewById(R.id.top100filterview_department_text);
        departmentFilterText.setText("Department (" + deptValues.size() + ")");
        departmentFilterText.setOnClickListener(this);
        
        classFilterText = (TextView) findViewById(R.id.top100filterview_class_text);
        // The class label is built from a bracketed key passed through Utility.translateText,
        // unlike the store and department labels.
        classFilterText.setText(Utility.translateText("[Class]") + " (" + classValues.size() + ")");
        classFilterText.setOnClickListener(this);
	}
	
	/**
	 * Puts both ranking buttons back to the unselected look, so the caller can highlight just one
	 * of them afterwards.
	 */
	public void ResetByButtons() {
		((Button) findViewById(R.id.ByDollarsButton)).setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_tab));
	    ((Button) findViewById(R.id.ByUnitsButton)).setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_tab));
	    ((Button) findViewById(R.id.ByDollarsButton)).setTextColor(getResources().getColor(R.color.epicor_gray_color));
	    ((Button) findViewById(R.id.ByUnitsButton)).setTextColor(getResources().getColor(R.color.epicor_gray_color));
	}
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		
		// The map is filled only by the lookup branches below.
		HashMap<String,String> parameters = new HashMap<String,String>();

		if (v.getId() == R.id.ByDollarsButton) {
			
			// The reset comes before the highlight, so only the tapped button looks selected.
			ResetByButtons();
			isByDollars = true;
			((Button) findViewById(R.id.ByDollarsButton)).setTextColor(Color.WHITE);
	    	((Button) findViewById(R.id.ByDollarsButton)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));
		
		} else if (v.getId() == R.id.ByUnitsButton) {
		
			ResetByButtons();
			isByDollars = false;
			((Button) findViewById(R.id.ByUnitsButton)).setTextColor(Color.WHITE);
	    	((Button) findViewById(R.id.ByUnitsButton)).setBackgroundColor(getResources().getColor(R.color.epicor_gray_color));
	    	
		} else if (v.getId() == R.id.button_cancel) {
			
	        // The intent carries no data, and RESULT_CANCELED tells the caller to ignore it.
	        Intent i = new Intent();
	        setResult(RESULT_CANCELED, i);
			finish();
			
		} else if (v.getId() == R.id.button_refine) {
        	
	        // The bundle uses the same keys and formats that onCreate reads, so a returned result
	        // can be fed back in unchanged. The booleans become "true" or "false" through string
	        // concatenation.
	        Intent i = new Intent();
	        Bundle b = new Bundle();
	        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
	        
	        b.putString("BySales", ""+isByDollars);
	        b.putString("Date", f.format(date.getTime()));
	        b.putString("StoreInclude", ""+isIncludeStore);
	        b.putString("DeptInclude", ""+isIncludeDept);
	        b.putString("ClassInclude", ""+isIncludeClass);
	        b.putStringArrayList("StoreFilter", storeValues);
	        b.putStringArrayList("DeptFilter", deptValues);
	        b.putStringArrayList("ClassFilter", classValues);
	        i.putExtras(b);
	        setResult(RESULT_OK, i);
			finish();
			
		} else if (v.getId() == R.id.top100filterview_store_text) {
			
			// Once the ids are loaded, the dialog opens at once. Otherwise a lookup runs first,
			// and handleLookup opens the dialog when it completes. A successful but empty response
			// leaves the list empty, so the next tap fetches again.
			if (storeIds != null && storeIds.size() > 0) {
				
				ShowFilterList("Store");				
			} else {
				
				// The indeterminate progress dialog also works as a gate: handleLookup acts only
				// while it is still showing.
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				parameters.put("AuthenticationID", Utility.getToken());
				parameters.put("NameMatch", "");
				// The service type "Store" tells handleLookup which lists to fill, and
				// "LookupStores" is the operation that is run.
				new SoapTask("Store", new handleLookup("Store"),parameters).execute("LookupStores");
			}
		} else if (v.getId() == R.id.top100filterview_department_text) {
			
			if (deptIds != null && deptIds.size() > 0) {
				
				ShowFilterList("Department");				
			} else {
				
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				parameters.put("AuthenticationID", Utility.getToken());
				parameters.put("NameMatch", "");
				new SoapTask("Department", new handleLookup("Department"),parameters).execute("LookupDepartments");
			}
		} else if (v.getId() == R.id.top100filterview_class_text) {
			
			if (classIds != null && classIds.size() > 0) {
				
				ShowFilterList("Class");				
			} else {
				
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				parameters.put("AuthenticationID", Utility.getToken());
				parameters.put("NameMatch", "");
				new SoapTask("Class", new handleLookup("Class"),parameters).execute("LookupClasses");
			}
		} else if (v.getId() == R.id.top100_filter_date) {	
			
			// Calendar.MONTH is zero-based, the same as the picker's month argument, so no
			// conversion is needed.
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		} else if (v.getId() == R.id.top100filterview_store_include_toggle) {
			
			// The toggle has already changed its checked state when the click arrives, so the flag
			// is set to the inverse of the new state.
			isIncludeStore = !includeStoreToggle.isChecked();
		} else if (v.getId() == R.id.top100filterview_department_include_toggle) {
			
			isIncludeDept = !includeDepartmentToggle.isChecked();
		} else if (v.getId() == R.id.top100filterview_class_include_toggle) {
			
			isIncludeClass = !includeClassToggle.isChecked();
		}
	}
	
	/**
	 * A single listener instance serves every picker the activity opens, so its fired flag carries
	 * over from one dialog to the next.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		// A repeat of the date just set is ignored, as the picker may report the same selection twice
		boolean fired = false;
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			// Only a callback that repeats the date just set is skipped, so a second real
			// selection in the same activity is applied.
			if (fired && year == date.get(Calendar.YEAR) && monthOfYear == date.get(Calendar.MONTH)
					&& dayOfMonth == date.get(Calendar.DAY_OF_MONTH)) {
				
				// Clearing the flag means only one repeat is swallowed; a later callback with the
				// same date is applied normally.
				fired = false;
				return;
			}			
			
			// Only year, month and day are set, so the time of day stays at the current time; the
			// display and Refine use only the date part.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH,monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			TextView textView = (TextView) findViewById(R.id.top100_filter_date);
			SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
			textView.setText(f.format(c.getTime()));
			
			// The shared date is replaced only after the label has been updated from the new
			// calendar.
			date = c;
			fired = true;
		}
		
	};
	
	/**
	 * Requires the id and description lists for the type to be loaded and parallel. Rows show the
	 * descriptions and are checked to match the current selection. Accept writes the checked rows
	 * back to the selection, Cancel leaves it unchanged, and All or None only change the check
	 * marks.
	 */
	private void ShowFilterList(final String type) {

		final Dialog dialog = new Dialog(Top100FilterActivity.this);
		dialog.setContentView(R.layout.top100filterdialog);
		
		// The class title is translated the same way as its label, while the other titles use the
		// type name directly.
		if (type.equals("Class")) {
			dialog.setTitle(Utility.translateText("[" + type + "]") + " Filter");
		} else {
			dialog.setTitle(type + " Filter");
		}
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

		final ListView lv = (ListView) dialog.findViewById(R.id.top100filterdialog_listview);
		
		Button btn_accept = (Button)dialog.findViewById(R.id.top100filterdialog_accept);
		Button btn_cancel = (Button)dialog.findViewById(R.id.top100filterdialog_cancel);
		Button btn_all = (Button)dialog.findViewById(R.id.top100filterdialog_all);
		Button btn_none = (Button)dialog.findViewById(R.id.top100filterdialog_none);

        // The handler rebuilds the selection from the checked rows in order. For example, ids [10,
        // 20, 30] with rows 0 and 2 checked give [10, 30] and the label "Store (2)".
        class MyOnClickAcceptListener implements OnClickListener
        {
        	ListView _lv;
        	String _type;
        	
        	public MyOnClickAcceptListener(String type, ListView listview)
        	{
        		_lv = listview;
        		_type = type;
        	}
        	
			@Override
			public void onClick(View v) {
				
				if (_type.equals("Store")) {
					
					// The list is cleared in place, so it stays the same object that Refine later
					// puts in the result bundle.
					storeValues.clear();
					
					for (int i = 0; i < storeIds.size(); i++) {
					
						if (_lv.isItemChecked(i)) {
							
							storeValues.add(storeIds.get(i));
						}
					}	
					
					storeFilterText.setText("Store (" + storeValues.size() + ")");
				} else if (_type.equals("Department")) {
					
					deptValues.clear();
					
					for (int i = 0; i < deptIds.size(); i++) {
					
						if (_lv.isItemChecked(i)) {
							
							deptValues.add(deptIds.get(i));
						}
					}	
					
					departmentFilterText.setText("Department (" + deptValues.size() + ")");
				} else if (_type.equals("Class")) {
					
					classValues.clear();
					
					for (int i = 0; i < classIds.size(); i++) {
					
						if (_lv.isItemChecked(i)) {
							
							classValues.add(classIds.get(i));
						}
					}	
					
					classFilterText.setText(Utility.translateText("[Class]") + " (" + classValues.size() + ")");				
				}
				
				// The dialog closes only after the selection and label are updated.
				dialog.dismiss();
			}
		}
        
        btn_accept.setOnClickListener(new MyOnClickAcceptListener(type, lv));
        
        btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();	
			}
		});
        
        // The handler checks one row per loaded id, but the selection changes only when Accept is
        // pressed.
        class MyOnClickAllListener implements OnClickListener
        {
        	ListView _lv;
        	String _type;
        	
        	public MyOnClickAllListener(String type, ListView listview)
        	{
        		_lv = listview;
        		_type = type;
        	}
        	
			@Override
			public void onClick(View v) {
				
				if (_type.equals("Store")) {
					
					for (int i = 0; i < storeIds.size(); i++) {
						
						lv.setItemChecked(i, true);
					}	
				} else if (_type.equals("Department")) {
					
					for (int i = 0; i < deptIds.size(); i++) {
						
						lv.setItemChecked(i, true);
					}	
				} else if (_type.equals("Class")) {
					
					for (int i = 0; i < classIds.size(); i++) {
						
						lv.setItemChecked(i, true);
					}	
				}
			}
		}
        
        btn_all.setOnClickListener(new MyOnClickAllListener(type, lv));

        // The handler unchecks one row per loaded id; an Accept after it leaves the selection
        // empty.
        class MyOnClickNoneListener implements OnClickListener
        {
        	ListView _lv;
        	String _type;
        	
        	public MyOnClickNoneListener(String type, ListView listview)
        	{
        		_lv = listview;
        		_type = type;
        	}
        	
			@Override
			public void onClick(View v) {

				if (_type.equals("Store")) {
					
					for (int i = 0; i < storeIds.size(); i++) {
						
						lv.setItemChecked(i, false);
					}	
				} else if (_type.equals("Department")) {
					
					for (int i = 0; i < deptIds.size(); i++) {
						
						lv.setItemChecked(i, false);
					}	
				} else if (_type.equals("Class")) {
					
					for (int i = 0; i < classIds.size(); i++) {
						
						lv.setItemChecked(i, false);
					}	
				}
			}
		}
        
        btn_none.setOnClickListener(new MyOnClickNoneListener(type, lv));
        
        // A new adapter is created for each dialog, so rows from an earlier dialog never remain.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_checked);
        
        if (type.equals("Store")) {
        	
        	dataAdapter.clear();
        	dataAdapter.addAll(storeDesc);
        	lv.setAdapter(dataAdapter);
        	
        	// A selected id that is not in the loaded list gets no row, and Accept then drops it,
        	// because the selection is rebuilt only from listed ids.
        	for (int i=0; i < storeIds.size(); i++) {
        	
        		if (storeValues.contains(storeIds.get(i))) {
        		
        			lv.setItemChecked(i, true);
        			
        		} else {
        		
        			lv.setItemChecked(i, false);
        		}
        	}
    	} else if (type.equals("Department")) {
    	
    		dataAdapter.clear();
    		dataAdapter.addAll(deptDesc);
    		lv.setAdapter(dataAdapter);
    	
    		for (int i=0; i < deptIds.size(); i++) {
        	
    			if (deptValues.contains(deptIds.get(i))) {
        		
    				lv.setItemChecked(i, true);
    			} else {
        		
    				lv.setItemChecked(i, false);
    			}
    		}
    	} else if (type.equals("Class")) {
    		
    		dataAdapter.addAll(classDesc);
    		lv.setAdapter(dataAdapter);
    	
    		for (int i=0; i < classIds.size(); i++) {
        	
    			if (classValues.contains(classIds.get(i))) {
        		
    				lv.setItemChecked(i, true);
    			} else {
        		
    				lv.setItemChecked(i, false);
    			}
    		}
    	}
    	
		dialog.show();
	}
	
	/**
	 * Handles the result of a lookup. The service type given at construction decides which pair of
	 * lists is filled and which dialog opens.
	 */
	private class handleLookup implements SoapTaskCompleteListener {

		String _serviceType;
		
		public handleLookup(String serviceType)
		{
			_serviceType = serviceType;
		}
		
		@Override
		public void onTaskComplete(WebServiceResponse response) {
			
			// A result that arrives after the progress dialog is gone is ignored. If dismissing it
			// throws, the result is also dropped.
			if (progress != null && progress.isShowing()) {
				    
				try {
					
					progress.dismiss();
				} catch (Exception e) {
					
					return;
				}
				
				if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
					
					WebServiceResponseData data = response.getData();
					
					if (_serviceType.equals("Store")) {
						
						// New lists are built, and each child adds its "Number" to the ids and its
						// "Name" to the descriptions at the same index, so the lists stay
						// parallel.
						storeIds = new ArrayList<String>();
						storeDesc = new ArrayList<String>();
						
						for(WebServiceResponseData d : data.getChildren()) {
						
							storeIds.add(d.getField("Number"));
							storeDesc.add(d.getField("Name"));
						}
						
						ShowFilterList("Store");	
						
					} else if (_serviceType.equals("Department")) {
						
						deptIds = new ArrayList<String>();
						deptDesc = new ArrayList<String>();
						
						for(WebServiceResponseData d : data.getChildren()) {
						
							deptIds.add(d.getField("Number"));
							deptDesc.add(d.getField("Name"));
						}
						
						ShowFilterList("Department");	
						
					} else if (_serviceType.equals("Class")) {
						
						classIds = new ArrayList<String>();
						classDesc = new ArrayList<String>();
						
						for(WebServiceResponseData d : data.getChildren()) {
						
							classIds.add(d.getField("Number"));
							classDesc.add(d.getField("Name"));
						}
						
						ShowFilterList("Class");	
					}
					
				} else {
				
					// On failure the lists stay as they were, so a type that was never loaded
					// triggers a new lookup on the next tap.
					Utility.showAlert(Top100FilterActivity.this,"Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());				
				}
			}
		}
	}
	
	
}
