/*
 * Lets the user pick ids for one filter mode from a looked-up list, choose include or exclude, and
 * pass the result on to Top100Activity. onCreateView reads the mode and any existing filters from
 * its arguments and loads the last saved choice from the private file named mode plus "_filter".
 * It then starts a SoapTask lookup, whose handleLookup fills items and checks the saved rows. The
 * Filter button writes the file back and replaces the content with a new Top100Activity carrying
 * all three filter lists. items, filterValues and include_or_exclude are state shared across these
 * callbacks.
 */
package com.zalrador.mobilebase.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FilterActivity extends ListFragment implements
		View.OnClickListener {

	View rootView;
	ProgressDialog progress;
	/**
	 * Built only by a successful lookup; the Filter button indexes it by list position.
	 */
	ArrayList<HashMap<String, String>> items;
	String mode;
	/**
	 * Ids saved by the last Filter press; getFilters leaves it non-null even when the read fails.
	 */
	String[] filterValues;
	String stringDate;
	String interval;
	String bySales;
	String storeInclude;
	String deptInclude;
	String classInclude;
	ArrayList<String> storeValues;
	ArrayList<String> deptValues;
	ArrayList<String> classValues;
	/**
	 * True means include and false means exclude; it is false when no saved file exists.
	 */
	boolean include_or_exclude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.filterlistview, container, false);
		Bundle arguments = getArguments();
		mode = arguments.getString("Mode");
		// Each list travels with its include flag and is passed on unchanged unless this mode's
		// filter is the one edited.
		if (arguments.containsKey("StoreFilter")) {
			storeValues = arguments.getStringArrayList("StoreFilter");
			storeInclude = arguments.getString("StoreInclude");
		}

		if (arguments.containsKey("DeptFilter")) {
			deptValues = arguments.getStringArrayList("DeptFilter");
			deptInclude = arguments.getString("DeptInclude");
		}

		if (arguments.containsKey("ClassFilter")) {
			classValues = arguments.getStringArrayList("ClassFilter");
			classInclude = arguments.getString("ClassInclude");
		}

		TextView button = (TextView) rootView.findViewById(R.id.ButtonInclude);
		button.setOnClickListener(this);
		button = (TextView) rootView.findViewById(R.id.ButtonExclude);
		button.setOnClickListener(this);
		button = (TextView) rootView.findViewById(R.id.ButtonClear);
		button.setOnClickListener(this);
		button = (TextView) rootView.findViewById(R.id.ButtonFilter);
		button.setOnClickListener(this);
		// Must run after mode is read, since the file name is built from it; setFilterButtons then
		// labels the flag it loaded.
		getFilters();
		setFilterButtons();

		stringDate = arguments.getString("Date");
		interval = arguments.getString("Interval");
		bySales = arguments.getString("BySales");

		TextView header = (TextView) rootView.findViewById(R.id.HeaderText);
		// Only Store and Class go through translateText with a bracketed key; a mode such as
		// Department is shown as "Filter by Department".
		header.setText("Filter by "
				+ ((mode.equals("Store") || mode.equals("Class")) ? Utility.translateText("[" + mode + "]") : mode));

		ListView list = (ListView) rootView.findViewById(android.R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Stays up until handleLookup dismisses it.
		progress = ProgressDialog.show(getActivity(), null, "Loading data.",
				true);
		HashMap<String, String> par = new HashMap<String, String>();
		par.put("AuthenticationID", Utility.getToken());
		par.put("NameMatch", "");

		// Builds the plural method name: "Store" gives "LookupStores", "Department" gives
		// "LookupDepartments", and "Class" is special-cased to "LookupClasses" instead of
		// "LookupClasss".
		String s = "";
		if (mode.equals("Class"))
			s = "Classes";
		else
			s = mode + "s";
		SoapTask task = new SoapTask(mode, new handleLookup(), par);
		task.execute("Lookup" + s);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void getFilters() {
		try {
			// The file holds "include" or "exclude" on the first line and the ids joined by '^' on
			// the second, the same format the Filter button writes.
			FileInputStream fis = getActivity().openFileInput(mode + "_filter");
			byte[] buffer = new byte[1024];
			StringBuffer sb = new StringBuffer();

			int read;
			while ((read = fis.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, read, "UTF8"));
			}
			// Example: "include\n7^9" sets include_or_exclude to true and filterValues to ["7",
			// "9"], while "exclude" alone gives exclude and no values.
			String[] s = sb.toString().trim().split("\n");
			if (s.length > 0)
				include_or_exclude = s[0].toLowerCase().equals("include");
			else
				include_or_exclude = false;
			if (s.length > 1) {
				filterValues = s[1].split("\\^");
			} else {
				filterValues = new String[0];
			}
			fis.close();
		} catch (Exception e) {
			filterValues = new String[0];
			include_or_exclude = false;
		}
	}

	private void setFilterButtons() {
		TextView button = (TextView) rootView.findViewById(R.id.ButtonInclude);
		TextView button2 = (TextView) rootView.findViewById(R.id.ButtonExclude);
		// The asterisk marks the active choice, so exactly one of the two labels carries it.
		if (include_or_exclude) {
			button.setText("Include*");
		} else {
			button.setText("Include");
		}

		if (!include_or_exclude) {
			button2.setText("Exclude*");
		} else {
			button2.setText("Exclude");
		}
	}

	public void onClick(View view) {
		if (view.getId() == R.id.ButtonInclude) {
			// Both buttons toggle rather than set, so pressing Include while include is active
			// switches to exclude.
			include_or_exclude = !include_or_exclude;
			setFilterButtons();
		} else if (view.getId() == R.id.ButtonExclude) {
			include_or_exclude = !include_or_exclude;
			setFilterButtons();
		} else if (view.getId() == R.id.ButtonClear) {
			// Only unchecks rows; the flag and the saved file stay as they are until Filter is
			// pressed.
			int count = getListView().getCount();
			for (int i = 0; i < count; i++) {
				getListView().setItemChecked(i, false);
			}
		} else if (view.getId() == R.id.ButtonFilter) {
			int cnt = getListView().getCount();
			SparseBooleanArray checked = getListView()
					.getCheckedItemPositions();
			StringBuilder values = new StringBuilder();
			ArrayList<String> valuesArray = new ArrayList<String>();
			// Checked positions map to items by index, and ids are trimmed in the joined string
			// but not in valuesArray; checked ids " 7" and "9" give "7^9".
			for (int i = 0; i < cnt; i++) {
				if (checked.get(i)) {
					HashMap<String, String> item = items.get(i);
					if (values.length() > 0)
						values.append("^");
					valuesArray.add(item.get("Id"));
					values.append(item.get("Id").trim());
				}
			}
			byte[] byteArray = new StringBuilder()
					.append(include_or_exclude ? "include" : "exclude")
					.append("\n").append(values.toString()).toString()
					.getBytes();
			// A failed write is ignored; the selection still reaches Top100Activity through its
			// arguments.
			try {
				FileOutputStream fos = getActivity().openFileOutput(
						mode + "_filter", android.content.Context.MODE_PRIVATE);
				fos.write(byteArray);
				fos.close();
			} catch (Exception e) {
			}

			// Store the selected filter values for the current mode
			if (mode.equals("Store")) {
				storeValues = valuesArray;
				// Flags are passed as the strings "true" or "false".
				storeInclude = (!include_or_exclude) ? "false" : "true";
			} else if (mode.equals("Department")) {
				deptValues = valuesArray;
				deptInclude = (!include_or_exclude) ? "false" : "true";
			} else {
				// Any mode other than Store or Department, including Class, fills the class
				// filter.
				classValues = valuesArray;
				classInclude = (!include_or_exclude) ? "false" : "true";
			}

			// The date, interval and sales option are passed through from this fragment's
			// arguments, along with every filter list that is set; the back stack entry lets Back
			// return here.
			Top100Activity top100 = new Top100Activity();
			Bundle arguments = new Bundle();
			arguments.putString("Interval", interval);
			arguments.putString("Date", stringDate);
			arguments.putString("BySales", bySales);
			if (storeValues != null) {
				arguments.putStringArrayList("StoreFilter", storeValues);
				arguments.putString("StoreInclude", storeInclude);
			}
			if (deptValues != null) {
				arguments.putStringArrayList("DeptFilter", deptValues);
				arguments.putString("DeptInclude", deptInclude);
			}
			if (classValues != null) {
				arguments.putStringArrayList("ClassFilter", classValues);
				arguments.putString("ClassInclude", classInclude);
			}
			top100.setArguments(arguments);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, top100);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	private class handleLookup implements SoapTaskCompleteListener {
		public void onTaskComplete(WebServiceResponse response) {
			// As in the email screen, a response that arrives after the dialog has closed is
			// dropped.
			if (progress != null) {
				if (progress.isShowing()) {
					try {
						progress.dismiss();
					} catch (Exception e) {
						return;
					}
					if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
                        WebServiceResponseData data = response.getData();
                        // Rebuilt on each lookup: "Id" comes from Number and is what gets saved,
                        // while "Text" is the label shown.
                        items = new ArrayList<HashMap<String, String>>();
                        for (WebServiceResponseData child : data.getChildren()) {
                            HashMap<String, String> entry = new HashMap<String, String>();
                            entry.put("Id", child.getField("Number"));
                            entry.put("Text", child.getField("Name"));
                            entry.put("Display", child.getField("DisplayNumber"));
                            items.add(entry);
                        }
						// Only "Text" is bound, to the check-box row layout's text1 view.
						DisclosureAdapter adapter = new DisclosureAdapter(
								getActivity(), items,
								android.R.layout.simple_list_item_multiple_choice,
								new String[] { "Text" },
								new int[] { android.R.id.text1 });
						setListAdapter(adapter);
						// Rows are checked when their trimmed id matches a saved value, as ids are
						// saved trimmed.
						int icount = getListView().getCount();
						for (int i = 0; i < icount; i++) {
							String check = ((HashMap<String, String>) getListView()
									.getItemAtPosition(i)).get("Id");
							boolean found = false;
							// found stays true once any saved value matches; for example, saved
							// ["7", "9"] checks the row whose Id is " 7 ".
							for (int j = 0; j < filterValues.length; j++) {
								if (check.trim().equals(filterValues[j]))
									found = true;
							}
							// Rows that match nothing are explicitly unchecked.
							getListView().setItemChecked(i, found);
						}
					} else {
						// A failed lookup shows the error and leaves the list without an adapter
						// and items unset.
						Utility.showAlert(
								getActivity(),
								"Error: "
										+ response.getResponseType().toString()
										+ " " + response.getResponseMessage());
					}
				}
			}
		}
	}
}
