/*
 * Runs a search screen that looks up inventory items or customers through SOAP calls and opens a
 * detail fragment for the chosen result. The fragment arguments fix the mode: "Item" searches by
 * item number, by description or by scanned UPC, and any other mode searches customers by number,
 * name or phone. A search builds a parameter map, shows the shared progress dialog and starts a
 * SoapTask. The task's listener turns the response children into row maps in items, and LoadData
 * binds those maps to the list. The loading flag blocks a second text search while one is pending,
 * and lookupType, which the tab buttons or the not-found dialog change, picks the service
 * operation. Tapping a row, or a scan with matches in Item mode, adds a GroupedListActivity over
 * this fragment on the back stack.
 */
package com.zalrador.mobilebase.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;

public class LookupActivity extends Fragment implements View.OnClickListener {

    /**
     * Rows come from LoadData; the adapter is set to null when a response is empty or fails, so
     * old rows do not linger.
     */
    ListView listView;
    /**
     * Holds "SKU" or "Description" in Item mode and "Number", "Name" or "Phone" otherwise; it
     * selects the operation in performSearch and the text of the not-found dialog.
     */
    String lookupType;
    /**
     * Only the value "Item" is tested; any other value is handled as a customer lookup everywhere
     * in this class.
     */
    String mode;
    /**
     * Read only in Item mode when a result is opened: "Item" opens quantity detail and "Price"
     * opens price detail; any other value makes the tap or scan open nothing.
     */
    String subMode;
    SharedPreferences prefs;
    /**
     * Set by performSearch and cleared by a result listener only after it has dismissed the
     * progress dialog; while it is true, performSearch starts nothing.
     */
    boolean loading;
    /**
     * Shared by text searches and the UPC lookup; each listener handles a response only while this
     * dialog is still showing.
     */
    ProgressDialog progress;
    /**
     * Each map has the keys Name, Amount, Number, Label and AmountLabel, plus Display for item
     * rows; a successful response replaces the whole list, and onResume rebinds it.
     */
    ArrayList<HashMap<String, String>> items;
    /**
     * Lets the anonymous listeners hide this fragment inside their transactions.
     */
    Fragment currentFragment;
    EditText editText;
    /**
     * Container the detail fragment is added to; it is also passed on in the bundle so the detail
     * screen gets the same container id.
     */
    int parentResourceId = R.id.content_frame;
    /**
     * Mirrors the action bar title each time it changes, and is used as the breadcrumb title of
     * detail transactions; it stays empty if no title argument was given.
     */
    String currentTitle = "";
    /**
     * Refers to the same view as editText; the editor action and the not-found retries read the
     * query through this field.
     */
    EditText searchEditText;
    View rootView;

    /**
     * Requires arguments that hold a "Mode" string; a null argument bundle or a missing Mode
     * throws here. The number tab is painted as selected first, because every mode starts on its
     * number or SKU search.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.lookup, container, false);

        final Bundle bundle = this.getArguments();
        // The preferences are only used for the store_preference value sent with item searches.
        prefs = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity().getBaseContext());

        ((Button) rootView.findViewById(R.id.button_number))
                .setTextColor(Color.WHITE);
        ((Button) rootView.findViewById(R.id.button_number))
                .setBackgroundColor(getResources().getColor(
                        R.color.epicor_gray_color));

        // Without this argument the detail fragment goes into R.id.content_frame.
        if (bundle.containsKey("ParentResourceId"))
            parentResourceId = bundle.getInt("ParentResourceId");

        // The title is applied only when supplied; otherwise the action bar keeps its current
        // title and currentTitle stays empty.
        if (bundle.containsKey("ApplicationTitle")) {
            currentTitle = bundle.getString("ApplicationTitle");
            getActivity().getActionBar().setTitle(currentTitle);
        }

        editText = (EditText) rootView.findViewById(R.id.EditTextLookup);


        // SubMode may be absent in customer mode, where it is never read.
        mode = bundle.getString("Mode");
        subMode = bundle.getString("SubMode");
        // Gives the platform a default so the later getPlatform().equals calls always have a value
        // to compare.
        if (Utility.getPlatform() == null)
            Utility.setPlatform("Eagle");


        // Item mode starts on SKU search. The wildcard button stays visible only on the one
        // platform that performSearch prefixes with "?".
        if (mode.equals("Item")) {
            lookupType = "SKU";
            ((Button) rootView.findViewById(R.id.button_description))
                    .setText("Description");

            if (!Utility.getPlatform().equals("EagleAuto"))
                ((ImageButton) rootView.findViewById(R.id.ImageButtonWild))
                        .setVisibility(View.GONE);

        } else {
            // Customer mode starts on number search. The second tab becomes a name search and the
            // scan button becomes a phone-search tab, with no wildcard.
            lookupType = "Number";
            ((Button) rootView.findViewById(R.id.button_description))
                    .setText("Name");
            ((Button) rootView.findViewById(R.id.button_scan)).setText("Phone");
            ((ImageButton) rootView.findViewById(R.id.ImageButtonWild))
                    .setVisibility(View.GONE);
        }

        listView = (ListView) rootView.findViewById(R.id.ListViewLookup);

        searchEditText = ((EditText) rootView.findViewById(R.id.EditTextLookup));
        // Plain text with suggestions turned off, so the keyboard offers no word completions for
        // the query.
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Starts a search from the keyboard's search action or from an Enter key event.
        searchEditText
                .setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Some keyboards send only a key event, so Enter also triggers a search.
                        // The event may be null when the action comes from the soft keyboard.
                        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            return performSearch(searchEditText);

                        // Returning false leaves other editor actions to the default handling.
                        return false;
                    }
                });

        ((ImageButton) rootView.findViewById(R.id.ImageButtonWild))
                .setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.button_scan))
                .setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.button_number))
                .setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.button_description))
                .setOnClickListener(this);

        currentFragment = this;

        // Opens the detail screen for the tapped row; what the bundle holds depends on mode and
        // subMode.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HashMap<String, String> map;
                // The adapter was built from items, so the row object is one of those maps.
                map = (HashMap<String, String>) listView
                        .getItemAtPosition(position);
                // The transaction adds the detail fragment and hides this one, rather than
                // replacing it, so this view and its rows survive beneath it.
                final FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                final GroupedListActivity gl = new GroupedListActivity();
                // Asks the fragment manager to save this fragment's state before the transaction
                // hides it.
                SaveFragmentState();
                Bundle bundleTransfer;

                // Number is the item number in item rows and the customer number in customer rows;
                // Display exists only in item rows and is null for customers.
                String item = map.get("Number");
                String display = map.get("Display");
                if (mode.equals("Item")) {
                    // With SubMode "Item", the detail screen opens in ItemQuantity mode with the
                    // translated item label and " Information" as its title.
                    if (subMode.equals("Item")) {
                        bundleTransfer = new Bundle();
                        bundleTransfer.putString("Mode", "ItemQuantity");
                        bundleTransfer.putString("Display", display);
                        bundleTransfer.putString("Item", item);
                        bundleTransfer.putString("ApplicationTitle", Utility.translateText("[Item]") + " Information");
                        bundleTransfer.putInt("ParentResourceId",
                                parentResourceId);
                        gl.setArguments(bundleTransfer);
                        ft.add(parentResourceId, gl, "Test");
                        ft.setBreadCrumbTitle(currentTitle);

                        ft.show(gl);
                        ft.hide(currentFragment);

                        // The back stack entry makes Back remove the detail fragment and show this
                        // list again; executePendingTransactions then runs the commit at once
                        // instead of later.
                        ft.addToBackStack(null);
                        ft.commit();
                        getFragmentManager().executePendingTransactions();
                    }
                    else if (subMode.equals("Price")) {
                        // Same transaction as above, but it opens ItemPrice mode with a translated
                        // price title.
                        bundleTransfer = new Bundle();
                        bundleTransfer.putString("Mode", "ItemPrice");
                        bundleTransfer.putString("Display", display);
                        bundleTransfer.putString("Item", item);
                        bundleTransfer.putInt("ParentResourceId",
                                parentResourceId);
                        bundleTransfer.putString("ApplicationTitle", Utility.translateText("[Item] Price"));
                        gl.setArguments(bundleTransfer);
                        ft.add(parentResourceId, gl, "Test");
                        ft.show(gl);
                        ft.setBreadCrumbTitle(currentTitle);

                        ft.hide(currentFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                        getFragmentManager().executePendingTransactions();
                    }
                } else {
                    // Customer rows pass the number under the key "Customer" instead of "Item",
                    // with a fixed title.
                    bundleTransfer = new Bundle();
                    bundleTransfer.putString("Mode", "Customer");
                    bundleTransfer.putString("Customer", item);
                    bundleTransfer.putInt("ParentResourceId", parentResourceId);
                    bundleTransfer.putString("ApplicationTitle", "Customer Detail");
                    gl.setArguments(bundleTransfer);
                    ft.add(parentResourceId, gl, "Test");
                    ft.show(gl);
                    ft.hide(currentFragment);
                    ft.addToBackStack(null);
                    ft.setBreadCrumbTitle(currentTitle);
                    ft.commit();
                    getFragmentManager().executePendingTransactions();
                }
            }

        });

        return rootView;
    }

    /**
     * Gives the title last shown by this screen, or an empty string if none was set.
     */
    public String getCurrentTitle() {return currentTitle; }

    /**
     * The state that saveFragmentInstanceState returns is not kept anywhere.
     */
    public void SaveFragmentState() {
        getFragmentManager().saveFragmentInstanceState(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (items != null && items.size() > 0)
            LoadData();

        isHidden();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false without doing anything while a search is pending; otherwise it starts one
     * SoapTask and returns true before the response arrives. Item searches go to handleItemLookup
     * and customer searches go to handleCustLookup. An empty query is still sent.
     */
    private boolean performSearch(EditText et) {
        if (loading) {
            return false;
        }
        // The flag is set before the dialog appears, and the listener clears it again only after
        // it has dismissed that dialog.
        loading = true;
        progress = ProgressDialog.show(getActivity(), null,
                "Loading data.", true);
        HashMap<String, String> hashMap = new HashMap<String, String>();

        if (mode.equals("Item")) {

            // With the wildcard on and the matching platform, typing 123 sends ?123; on other
            // platforms the wildcard state is ignored.
            if (lookupType.equals("SKU")) {
                hashMap.put("AuthenticationID", Utility.getToken());

                boolean wildcard = false;
                String itemNumber = et.getText().toString();
                ImageButton ib = (ImageButton) rootView.findViewById(R.id.ImageButtonWild);
                // A null tag counts as off; onClick sets the tag to "y" or "n" as the button
                // toggles.
                if (ib.getTag() != null && ib.getTag().toString().equals("y"))
                    wildcard = true;
                if (Utility.getPlatform().equals("EagleAuto") && wildcard)
                    itemNumber = "?" + itemNumber;
                hashMap.put("ItemNumberMatch", itemNumber);
                // Uses store "1" when no store preference has been saved.
                hashMap.put("StoreNumber",
                        prefs.getString("store_preference", "1"));
                new SoapTask("Inventory", new handleItemLookup(), hashMap)
                        .execute("LookupInventoryByItemNumberAndStore");
            } else {
                // Any item lookupType other than SKU runs the description operation.
                hashMap.put("AuthenticationID", Utility.getToken());
                hashMap.put("DescriptionMatch", et.getText().toString());
                hashMap.put("StoreNumber",
                        prefs.getString("store_preference", "1"));
                new SoapTask("Inventory", new handleItemLookup(), hashMap)
                        .execute("LookupInventoryByDescriptionAndStore");
            }
        } else {

            // Customer searches send no store number.
            if (lookupType.equals("Number")) {
                hashMap.put("AuthenticationID", Utility.getToken());
                hashMap.put("CustomerNumberMatch", et.getText().toString());
                new SoapTask("Customer", new handleCustLookup(), hashMap)
                        .execute("LookupCustomersByNumber");
            } else if (lookupType.equals("Name")) {
                hashMap.put("AuthenticationID", Utility.getToken());
                hashMap.put("NameMatch", et.getText().toString());
                new SoapTask("Customer", new handleCustLookup(), hashMap)
                        .execute("LookupCustomersByName");
            } else {
                // Reached for any lookupType other than Number or Name, which in practice is the
                // Phone tab.
                hashMap.put("AuthenticationID", Utility.getToken());
                hashMap.put("CustomerPhoneMatch", et.getText().toString());
                new SoapTask("Customer", new handleCustLookup(), hashMap)
                        .execute("LookupCustomersByPhone");
            }
        }
        return true;
    }

    /**
     * Paints all three tabs as unselected; each caller then highlights its own tab with a white
     * label on the gray background.
     */
    public void ResetByButtons() {
        ((Button) rootView.findViewById(R.id.button_number))
                .setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.selected_tab));
        ((Button) rootView.findViewById(R.id.button_description))
                .setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.selected_tab));
        ((Button) rootView.findViewById(R.id.button_scan))
                .setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.selected_tab));

        ((Button) rootView.findViewById(R.id.button_number))
                .setTextColor(getResources().getColor(
                        R.color.epicor_gray_color));
        ((Button) rootView.findViewById(R.id.button_description))
                .setTextColor(getResources().getColor(
                        R.color.epicor_gray_color));
        ((Button) rootView.findViewById(R.id.button_scan))
                .setTextColor(getResources().getColor(
                        R.color.epicor_gray_color));
    }


    /**
     * Hides the soft keyboard using the search field's window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                ((EditText) rootView.findViewById(R.id.EditTextLookup))
                        .getWindowToken(), 0);
    }

    /**
     * Returns true even when performSearch refused because a search was pending.
     */
    public boolean onSearchRequested() {
        performSearch((EditText) rootView.findViewById(R.id.EditTextLookup));
        return true;
    }

    /**
     * Builds a new adapter from items on each call. Item rows show Display in text3, and customer
     * rows show Number there, because customer maps have no Display key.
     */
    private void LoadData() {
        if (mode.equals("Item")) {

            DisclosureAdapter adapter = new DisclosureAdapter(
                    getActivity(), items, R.layout.lookup_row,
                    new String[] { "Name", "Amount", "Display", "Label", "AmountLabel" },
                    new int[] { R.id.text1, R.id.text4, R.id.text3, R.id.text3lbl, R.id.text4lbl });

            listView.setAdapter(adapter);
        } else {
            DisclosureAdapter dAdapter = new DisclosureAdapter(
                    getActivity(), items, R.layout.lookup_row,
                    new String[] { "Name", "Amount", "Number", "Label", "AmountLabel" },
                    new int[] { R.id.text1, R.id.text4, R.id.text3, R.id.text3lbl, R.id.text4lbl });

            listView.setAdapter(dAdapter);

        }
    }

    /**
     * Handles item number and description results. A non-empty result fills the list, an empty one
     * offers to search the other field, and a failed one shows an error alert.
     */
    private class handleItemLookup implements SoapTaskCompleteListener {

        @Override
        public void onTaskComplete(WebServiceResponse response) {
            // The keyboard is hidden first, even when the response is then ignored.
            hideKeyboard();

            // If the dialog is missing or no longer showing, the response is dropped and the list
            // is not changed.
            if (progress == null || !progress.isShowing())
                return;

            // If dismissing throws, the response is dropped as well.
            try {
                progress.dismiss();
            } catch (Exception e) {
                return;
            }
            loading = false;

            if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
                WebServiceResponseData data = response.getData();
                // A new list replaces the previous results, even if the response turns out to be
                // empty.
                items = new ArrayList<HashMap<String, String>>();
                if (data.getChildren().size() > 0) {
                    HashMap<String, String> map;
                    for (WebServiceResponseData wsd : data.getChildren()) {
                        map = new HashMap<String, String>();
                        map.put("Display", wsd.getField("DisplayItemNumber"));
                        map.put("Number", wsd.getField("ItemNumber"));
                        map.put("Name", wsd.getField("Description"));
                        // Quantity on hand goes through Utility.DecimalToInt before it is shown
                        // under the QOH label.
                        map.put("Amount", Utility.DecimalToInt(wsd.getField("QuantityOnHand")));
                        map.put("Label", Utility.translateText("[Item]:"));
                        map.put("AmountLabel", "QOH:");
                        items.add(map);
                    }
                    LoadData();
                } else {
                    // Clears the old rows so they do not stay under the not-found dialog.
                    listView.setAdapter(null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    if (lookupType.equals("SKU")) {
                        builder.setTitle(Utility.translateText("[Item]") + " Not Found");
                        builder.setMessage(Utility.translateText("[Item]") + " not found, search Description?");

                    } else {
                        builder.setTitle(Utility.translateText("[Item]") + " Not Found");
                        builder.setMessage(Utility.translateText("[Item]") + " not found, search Number?");
                    }

                    // Yes swaps SKU and Description, restyles the matching tab, retitles the
                    // screen and reruns the search with the same text. The retry proceeds because
                    // loading was cleared above.
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    if (lookupType.equals("SKU")) {
                                        lookupType = "Description";
                                        ResetByButtons();
                                        ((Button) rootView
                                                .findViewById(R.id.button_description))
                                                .setTextColor(Color.WHITE);
                                        ((Button) rootView
                                                .findViewById(R.id.button_description))
                                                .setBackgroundColor(getResources()
                                                        .getColor(
                                                                R.color.epicor_gray_color));

                                        // After the switch the title reads as the translated item
                                        // label followed by " By Description".
                                        if (mode.equals("Item"))
                                            getActivity()
                                                    .getActionBar()
                                                    .setTitle(
                                                            Utility.translateText("[" +
                                                                    mode + "]")
                                                                    + " By "
                                                                    + lookupType);
                                        else
                                            getActivity()
                                                    .getActionBar()
                                                    .setTitle(
                                                            mode + " By "
                                                                    + lookupType);
                                        // The title is read back from the action bar so the
                                        // breadcrumb title matches what is shown.
                                        currentTitle = getActivity()
                                                .getActionBar().getTitle()
                                                .toString();
                                    } else {
                                        // Reached when a description search found nothing; it
                                        // returns to SKU search.
                                        lookupType = "SKU";
                                        ResetByButtons();
                                        ((Button) rootView
                                                .findViewById(R.id.button_number))
                                                .setTextColor(Color.WHITE);
                                        ((Button) rootView
                                                .findViewById(R.id.button_number))
                                                .setBackgroundColor(getResources()
                                                        .getColor(
                                                                R.color.epicor_gray_color));

                                        if (mode.equals("Item"))
                                            getActivity()
                                                    .getActionBar()
                                                    .setTitle(
                                                            Utility.translateText("[" +
                                                                    mode + "]")
                                                                    + " By Number");
                                        else
                                            getActivity().getActionBar()
                                                    .setTitle(
                                                            mode + " By Number");
                                        currentTitle = getActivity()
                                                .getActionBar().getTitle()
                                                .toString();
                                    }
                                    performSearch(searchEditText);
                                }
                            });
                    // No only closes the dialog and leaves the list empty.
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // Failures show the response type and message, for example "Error: " followed by
                // the type name and the text the service returned.
                listView.setAdapter(null);
                Utility.showAlert(
                        getActivity(),
                        "Error: " + response.getResponseType().toString() + " "
                                + response.getResponseMessage());
            }
        }

    }

    /**
     * Handles customer results with the same dialog and loading guards as the item handler. Rows
     * carry the customer number under a fixed NBR: label and leave the amount columns blank.
     */
    private class handleCustLookup implements SoapTaskCompleteListener {

        @Override
        public void onTaskComplete(WebServiceResponse response) {
            hideKeyboard();

            if (progress == null || !progress.isShowing())
                return;

            try {
                progress.dismiss();
            } catch (Exception e) {
                return;
            }
            loading = false;
            if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
                WebServiceResponseData data = response.getData();
                // Unlike the item handler, this one builds the rows first and then checks whether
                // any were added.
                items = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map;
                for (WebServiceResponseData wsd : data.getChildren()) {
                    map = new HashMap<String, String>();
                    map.put("Number", wsd.getField("Number"));
                    map.put("Name", wsd.getField("Name"));
                    // Empty Amount and AmountLabel values leave the quantity columns blank in the
                    // shared row layout.
                    map.put("Amount", "");
                    map.put("Label", "NBR:");
                    map.put("AmountLabel", "");
                    items.add(map);
                }
                if (items.size() > 0)
                    LoadData();
                else {
                    listView.setAdapter(null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    // Number and Name each offer the other as a retry. Phone has no alternative,
                    // so it shows a plain alert and returns before the dialog is built.
                    if (lookupType.equals("Number")) {
                        builder.setTitle("Customer Not Found");
                        builder.setMessage("Customer not found, search Name?");
                    } else if (lookupType.equals("Name")) {
                        builder.setTitle("Customer Not Found");
                        builder.setMessage("Customer not found, search Number?");
                    } else {
                        Utility.showAlert(getActivity(), "Customer not found");
                        return;
                    }


                    // Yes swaps Number and Name, restyles the tab and reruns the search with the
                    // same text.
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    if (lookupType.equals("Number")) {
                                        lookupType = "Name";
                                        ResetByButtons();
                                        ((Button) rootView
                                                .findViewById(R.id.button_description))
                                                .setTextColor(Color.WHITE);
                                        ((Button) rootView
                                                .findViewById(R.id.button_description))
                                                .setBackgroundColor(getResources()
                                                        .getColor(
                                                                R.color.epicor_gray_color));

                                        // With mode "Customer", the title becomes "Customer By
                                        // Name".
                                        getActivity().getActionBar().setTitle(
                                                mode + " By " + lookupType);
                                        currentTitle = getActivity()
                                                .getActionBar().getTitle()
                                                .toString();

                                    } else {
                                        // Reached when a name search found nothing; it returns to
                                        // number search.
                                        lookupType = "Number";
                                        ResetByButtons();
                                        ((Button) rootView
                                                .findViewById(R.id.button_number))
                                                .setTextColor(Color.WHITE);
                                        ((Button) rootView
                                                .findViewById(R.id.button_number))
                                                .setBackgroundColor(getResources()
                                                        .getColor(
                                                                R.color.epicor_gray_color));

                                        getActivity().getActionBar().setTitle(
                                                mode + " By Number");
                                        currentTitle = getActivity()
                                                .getActionBar().getTitle()
                                                .toString();
                                    }
                                    performSearch(searchEditText);
                                }
                            });
                    // No closes the dialog and leaves the list empty.
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // The old rows are cleared before the error alert appears.
                listView.setAdapter(null);
                Utility.showAlert(
                        getActivity(),
                        "Error: " + response.getResponseType().toString() + " "
                                + response.getResponseMessage());
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Handles the scan lookup started by onActivityResult. It does not touch the keyboard, and on
     * success it opens a detail screen directly instead of listing the rows.
     */
    private class handleUPCLookup implements SoapTaskCompleteListener {

        @Override
        public void onTaskComplete(WebServiceResponse response) {

            // The "Looking up UPC." dialog from onActivityResult is the one checked and dismissed
            // here.
            if (progress == null || !progress.isShowing())
                return;

            try {
                progress.dismiss();
            } catch (Exception e) {
                return;
            }
            loading = false;

            if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
                WebServiceResponseData data = response.getData();
                items = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map;
                for (WebServiceResponseData wsd : data.getChildren()) {
                    map = new HashMap<String, String>();
                    map.put("Display", wsd.getField("DisplayItemNumber"));
                    map.put("Number", wsd.getField("ItemNumber"));
                    map.put("Name", wsd.getField("Description"));
                    // This operation returns the quantity in a field named QOH, not the
                    // QuantityOnHand field used by the text searches.
                    map.put("Amount", Utility.DecimalToInt(wsd.getField("QOH")));

                    map.put("Label", Utility.translateText("[Item]:"));
                    map.put("AmountLabel", "QOH:");

                    items.add(map);
                }

                if (items.size() > 0) {
                    final FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    final GroupedListActivity gl = new GroupedListActivity();
                    Bundle bundleTransfer;
                    if (mode.equals("Item")) { // Item mode opens the first match directly.

                        // Only the first match is opened; the other matches stay in items for a
                        // later LoadData, such as the one in onResume.
                        map = items.get(0);

                        // The same subMode rules as a row tap apply: Item opens quantity detail,
                        // Price opens price detail, and any other value opens nothing.
                        if (subMode.equals("Item")) {
                            bundleTransfer = new Bundle();
                            bundleTransfer.putString("Mode", "ItemQuantity");
                            bundleTransfer.putString("Display",
                                    map.get("Display"));
                            bundleTransfer.putString("Item", map.get("Number"));
                            bundleTransfer.putString("ApplicationTitle", Utility.translateText("[Item]") + " Information");
                            bundleTransfer.putInt("ParentResourceId",
                                    parentResourceId);
                            gl.setArguments(bundleTransfer);
                            ft.add(parentResourceId, gl, "Test");
                            ft.setBreadCrumbTitle(currentTitle);
                            ft.show(gl);
                            ft.hide(currentFragment);

                            ft.addToBackStack(null);
                            ft.commit();
                            getFragmentManager().executePendingTransactions();
                        } else if (subMode.equals("Price")) {
                            bundleTransfer = new Bundle();
                            bundleTransfer.putString("Mode", "ItemPrice");
                            bundleTransfer.putString("Display",
                                    map.get("Display"));
                            bundleTransfer.putString("Item", map.get("Number"));
                            bundleTransfer.putInt("ParentResourceId",
                                    parentResourceId);
                            bundleTransfer.putString("ApplicationTitle", Utility.translateText("[Item] Price"));
                            gl.setArguments(bundleTransfer);
                            ft.add(parentResourceId, gl, "Test");
                            ft.show(gl);
                            ft.setBreadCrumbTitle(currentTitle);
                            ft.hide(currentFragment);
                            ft.addToBackStack(null);
                            ft.commit();
                            getFragmentManager().executePendingTransactions();
                        }
                    }

                } else {
                    // With no match, the list and any earlier results stay as they were.
                    Utility.showAlert(getActivity(), "UPC not found");
                }
            } else {
                Utility.showAlert(
                        getActivity(),
                        "Error: " + response.getResponseType().toString() + " "
                                + response.getResponseMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                // The loading flag is not set here, so this lookup does not block a text search.
                progress = ProgressDialog.show(getActivity(), null,
                        "Looking up UPC.", true);
                String UPC = result.getContents();
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("AuthenticationID", Utility.getToken());
                hashMap.put("UPC", UPC);
                // The scanned code is sent as the UPC parameter, together with the authentication
                // token.
                new SoapTask("Inventory", new handleUPCLookup(), hashMap)
                        .execute("InventoryInquiryByUPC");
            }
        }
    }

    /**
     * forSupportFragment routes the scan result back to this fragment's onActivityResult; the
     * scanner may rotate freely.
     */
    private void startScan() {
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    @Override
    public void onClick(View v) {
        // Toggles the wildcard button between its two icons and stores "y" or "n" in its tag,
        // which performSearch reads.
        if (v.getId() == R.id.ImageButtonWild) {
            ImageButton ib = (ImageButton) v;
            String tag = "";
            if (ib.getTag() != null)
                tag = ib.getTag().toString();

            if (tag.equals("y")) {
                ib.setImageDrawable(getResources().getDrawable(R.drawable.wild));
                ib.setTag("n");
            } else {
                ib.setImageDrawable(getResources().getDrawable(R.drawable.wilds));
                ib.setTag("y");
            }
            // Returns focus to the search field so typing can continue.
            editText.requestFocusFromTouch();
        }
        // In Item mode this button clears the query and starts a scan. In customer mode it selects
        // phone search instead.
        if (v.getId() == R.id.button_scan) {
            editText.setText("");
            if (mode.equals("Item")) {
                MobileManagerStaticInfo mmsi = (MobileManagerStaticInfo) getActivity().getApplicationContext();
                // Sets the ignore-resume flag on the application object, cast to
                // MobileManagerStaticInfo, before the scanner activity opens.
                mmsi.setIgnoreResume(true);
                startScan();
            } else {
                ResetByButtons();
                ((Button) rootView.findViewById(R.id.button_scan))
                        .setTextColor(Color.WHITE);
                ((Button) rootView.findViewById(R.id.button_scan))
                        .setBackgroundColor(getResources().getColor(
                                R.color.epicor_gray_color));
                // Phone search then goes through the last branch of performSearch.
                lookupType = "Phone";
                getActivity().getActionBar().setTitle(mode + " By " + lookupType);
                currentTitle = getActivity().getActionBar().getTitle()
                        .toString();
                editText.requestFocusFromTouch();
            }
        }
        // Selects number search in either mode and clears the query text.
        if (v.getId() == R.id.button_number) {
            editText.setText("");
            ResetByButtons();
            ((Button) rootView.findViewById(R.id.button_number))
                    .setTextColor(Color.WHITE);
            ((Button) rootView.findViewById(R.id.button_number))
                    .setBackgroundColor(getResources().getColor(
                            R.color.epicor_gray_color));

            if (mode.equals("Item")) {
                lookupType = "SKU";
                // Only the platform tested here gets the translated item label; otherwise the
                // title is the raw mode, for example "Item By Number".
                if (Utility.getPlatform().equals("EagleAuto"))
                    getActivity().getActionBar().setTitle(Utility.translateText("[" + mode + "]") + " By Number");
                else
                    getActivity().getActionBar().setTitle(mode + " By Number");
                currentTitle = getActivity().getActionBar().getTitle()
                        .toString();
            } else {
                lookupType = "Number";
                getActivity().getActionBar().setTitle(mode + " By " + lookupType);
                currentTitle = getActivity().getActionBar().getTitle()
                        .toString();
            }
            editText.requestFocusFromTouch();
        }
        // Selects description search in Item mode or name search in customer mode, and clears the
        // query text.
        if (v.getId() == R.id.button_description) {
            editText.setText("");
            ResetByButtons();
            ((Button) rootView.findViewById(R.id.button_description))
                    .setTextColor(Color.WHITE);
            ((Button) rootView.findViewById(R.id.button_description))
                    .setBackgroundColor(getResources().getColor(
                            R.color.epicor_gray_color));
            if (mode.equals("Item")) {
                lookupType = "Description";
                // Titles follow the same rule as the number tab: a translated label on that one
                // platform, otherwise "Item By Description".
                if (Utility.getPlatform().equals("EagleAuto"))
                    getActivity().getActionBar().setTitle(Utility.translateText("[" + mode + "]") + " By Description");
                else
                    getActivity().getActionBar().setTitle(
                            mode + " By Description");
                currentTitle = getActivity().getActionBar().getTitle()
                        .toString();
            } else {
                // With mode "Customer", the title becomes "Customer By Name".
                lookupType = "Name";
                getActivity().getActionBar().setTitle(mode + " By " + lookupType);
                currentTitle = getActivity().getActionBar().getTitle()
                        .toString();
            }
            editText.requestFocusFromTouch();
        }
    }

}
