package com.zalrador.mobilebase.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrador.mobilebase.android.WebServiceResponse.ResponseType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One fragment class serves every mode; the fields below are filled in onCreateView or by the
 * handlers and read later by other handlers and by onClick, so they carry state from the first
 * request through to the screens opened afterwards.
 */
public class GroupedListActivity extends Fragment implements View.OnClickListener 
{
  TextView title;
  /**
   * Item-details response kept by handleItems so that handleQuantity, which runs after the second
   * request, can read price, cost, date and location fields from it.
   */
  WebServiceResponse detailData;
  ExpandableListView expandableListView;
  ExpandableListAdapter adapter;
  /**
   * Shared loading dialog; every handler acts only while it is still showing, so its showing state
   * also decides whether a result is used at all.
   */
  ProgressDialog progress;
  /**
   * Holds the item number in item modes and the customer number in customer modes.
   */
  String item;
  /**
   * Holds the store number in item modes and the job number in customer modes; null means none was
   * given, which selects the company-wide or default-store request and makes customer follow-up
   * screens send job "0".
   */
  String store;
  /**
   * Text shown after the translated item label in titles, passed on unchanged to follow-up
   * screens.
   */
  String display;
  /**
   * Item description or customer name, taken from the Name argument or set from a response by
   * handleQuantity or handleCust.
   */
  String name;
  /**
   * Compared with equals in every branch, so the Mode argument must be present or onCreateView
   * throws on the first comparison.
   */
  public String mode;
  View rootView;
  /**
   * Used as the action-bar title and as the breadcrumb title of every transaction from onClick;
   * stays empty when ApplicationTitle is not passed.
   */
  String currentTitle = "";
  /**
   * Id of the container view that follow-up fragments are added to; forwarded in their arguments
   * so nested screens keep using the same container.
   */
  int parentResourceId;
  
  public GroupedListActivity() {
    // Default container, replaced in onCreateView when the arguments carry ParentResourceId.
    parentResourceId = R.id.content_frame;
  }
  
  /**
   * Requires arguments holding Mode; which other keys are read depends on the mode. Each branch
   * stores the identifiers it needs in fields, because the handlers and onClick run later and read
   * them from there, then starts a SoapTask naming a service and method. For every mode except
   * Override the list is still empty when this returns and is filled only when the task's listener
   * runs.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
  {
    Bundle bundle = getArguments();
    mode = bundle.getString("Mode");
    if(bundle.containsKey("ParentResourceId")) {
      parentResourceId = bundle.getInt("ParentResourceId");
    }
    
    if(bundle.containsKey("ApplicationTitle")) {
      currentTitle = bundle.getString("ApplicationTitle");
    }
    // Sets the host activity's action bar, so the title applies to the whole screen while this
    // fragment is shown; it runs before any mode branch.
    getActivity().getActionBar().setTitle(currentTitle);
      
    // Only three layouts are used: one with the four customer buttons, one with a single Approve
    // button, and the item layout with All Stores and Sales buttons for every other mode. Each
    // branch wires just the buttons its layout contains, and onClick tells them apart by id.
    if(mode.equals("Customer")) {
      rootView = inflater.inflate(R.layout.expandablegrouplistc,container,false);
      Button btn = (Button) rootView.findViewById(R.id.ButtonJobs);
      btn.setOnClickListener(this);
      btn = (Button) rootView.findViewById(R.id.ButtonContacts);
      btn.setOnClickListener(this);
      btn = (Button) rootView.findViewById(R.id.ButtonCredit);
      btn.setOnClickListener(this);
      btn = (Button) rootView.findViewById(R.id.ButtonSalesC);
      btn.setOnClickListener(this);
    } 
    else if(mode.equals("Override")) {
      rootView = inflater.inflate(R.layout.expandablegrouplisto,container,false);
      Button btn = (Button) rootView.findViewById(R.id.ButtonApprove);
      btn.setOnClickListener(this);
    }
    else {
      rootView = inflater.inflate(R.layout.expandablegrouplist,container,false);
      Button btn = (Button) rootView.findViewById(R.id.ButtonAllStores);
      // The label is built by Utility.translateText from a bracketed template, the same way the
      // item label in titles is built below.
      btn.setText(Utility.translateText("All [Store]s"));
      btn.setOnClickListener(this);
      btn = (Button) rootView.findViewById(R.id.ButtonSales);
      btn.setOnClickListener(this);
    }
    
    expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
    title = (TextView)rootView.findViewById(R.id.expandableListViewTitle);
    // Cleared while loading; handlers set it once data arrives, while CustomerSales and
    // CustomerCredit set it from the Title argument instead.
    title.setText("");
    HashMap<String,String> hashMap;
    // Shown for every mode, including Override, which sends no request and therefore closes it
    // again straight away further down.
    progress = ProgressDialog.show(getActivity(), null, "Loading data.", true);
    hashMap = new HashMap<String,String>();
    // Every request carries the session token; the mode branches add the item, store, customer or
    // job keys.
    hashMap.put("AuthenticationID", Utility.getToken());
    // First of two chained requests: item details are fetched here, and handleItems asks for
    // quantities only once these succeed.
    if(mode.equals("ItemQuantity")){
      String method;
      item = bundle.getString("Item");
      display = bundle.getString("Display");
      hashMap.put("ItemNumber", item);
      // With a Store argument the screen is already store-specific, so All Stores is hidden and
      // the store-level detail method is called; store also becomes non-null, which handleItems
      // and onClick check.
      if(bundle.containsKey("Store"))
      {
        Button btn = (Button) rootView.findViewById(R.id.ButtonAllStores);
        btn.setVisibility(View.GONE);
        store = bundle.getString("Store");
        hashMap.put("StoreNumber", store);
        method = "ItemDetailsForStore";
      }
      else
      {
        // Without a store, the All Stores button stays visible only when Utility.isMultiStore()
        // returns true.
        if(!Utility.isMultiStore()) {
          Button btn = (Button) rootView.findViewById(R.id.ButtonAllStores);
          btn.setVisibility(View.GONE);
        }
        method = "ItemDetailsForDefaultStore";
      }
      // handleItems receives this response, stores it and issues the quantity request.
      new SoapTask("Inventory",new handleItems(),hashMap).execute(method);
    }
    else if(mode.equals("ItemSales"))
    {
      String method;
      // The whole button bar is hidden in ItemSales mode, so the sales screen offers no further
      // navigation.
      LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.TableLayoutGrouped);
      ll.setVisibility(View.GONE);
      item = bundle.getString("Item");
      display = bundle.getString("Display");
      hashMap.put("ItemNumber", item);
      if(bundle.containsKey("Store"))
      {
        Button btn = (Button) rootView.findViewById(R.id.ButtonAllStores);
        btn.setVisibility(View.GONE);
        store = bundle.getString("Store");
        hashMap.put("StoreNumber", store);
        method = "ItemSalesForStore";
      }
      else
      {
        method = "ItemSalesForCompany";
      }
      // Name is optional here; handleSales puts it into the title as the description.
      if(bundle.containsKey("Name")) {
        name = bundle.getString("Name");
      }
      new SoapTask("Inventory",new handleSales(),hashMap).execute(method);
    }
    else if(mode.equals("ItemPrice"))
    {
      // Price mode hides only the Sales button; All Stores stays available.
      Button btn = (Button) rootView.findViewById(R.id.ButtonSales);
      btn.setVisibility(View.GONE);
      item = bundle.getString("Item");
      display = bundle.getString("Display");
      hashMap.put("ItemNumber", item);
      if(bundle.containsKey("Name")) {
        name = bundle.getString("Name");
      }
      // Always asks for the default store; a Store argument is not read in this mode.
      new SoapTask("Inventory",new handlePrice(),hashMap).execute("ItemPriceForDefaultStore");
    }
    else
    if(mode.equals("Customer"))
    {
      // In customer mode item carries the customer number and store carries the job number, and
      // onClick forwards both under those meanings.
      item = bundle.getString("Customer");
      hashMap.put("CustomerNumber", item);
      if(bundle.containsKey("Job"))
      {
        // A job-level view hides the Jobs button, since a job is already selected.
        Button btn = (Button) rootView.findViewById(R.id.ButtonJobs);
        btn.setVisibility(View.GONE);
        store = bundle.getString("Job");
        hashMap.put("JobNumber", store);
      }
      else
      {
        // Job "0" is sent when no job is given; onClick passes Job "0" to follow-up screens in the
        // same case, so they repeat this customer-level request.
        hashMap.put("JobNumber", "0");
      }
      new SoapTask("Customer",new handleCust(),hashMap).execute("CustomerDetails");
    }
    else if(mode.equals("Override")) {
      // Override sends no request, so the dialog opened above is closed right away; if it is not
      // showing or cannot be dismissed, the view is returned with an empty list.
      if(progress != null && progress.isShowing()) {
        try {
          progress.dismiss();
        }
        catch(Exception ex) {
          return rootView;
        }
      }
      else {
        return rootView;
      }
      // Data is read by fixed position, so the list must hold at least 34 entries in the order its
      // sender uses; amounts get a "$" prefix and go through Utility.DecimalToString with 2 as its
      // second argument.
      ArrayList<String> data = bundle.getStringArrayList("Data");
      ArrayList<String> groups = new ArrayList<String>();
      ArrayList<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();
      title.setText("Override");
      groups.add("Transaction");
      groups.add("Account");
      
      // First group of list
      children.add(new ArrayList<ArrayList<String>>());
      // Child indices run from 0 without gaps because addChild appends the row and then reads that
      // same index back.
      addChild(children,0,0,"Terminal",data.get(0));
      addChild(children,0,1,"Store",data.get(1));
      addChild(children,0,2,"Reason",data.get(2));
      addChild(children,0,3,"Customer#",data.get(3));
      addChild(children,0,4,"Job#",data.get(4));
      addChild(children,0,5,"Transaction#",data.get(6));
      addChild(children,0,6,"Name",data.get(7));
      addChild(children,0,7,"Amount","$" + Utility.DecimalToString(data.get(8),2));
      
      // Second group of list
      children.add(new ArrayList<ArrayList<String>>());
      // This row is labelled "Phone", not "Phone#", so the adapter shows no call button for it.
      addChild(children,1,0,"Auth. Charge",data.get(9));
      addChild(children,1,1,"Phone",data.get(10));
      addChild(children,1,2,"Running Balance","$" + Utility.DecimalToString(data.get(11),2));
      addChild(children,1,3,"Credit Limit","$" + Utility.DecimalToString(data.get(12),2));
      addChild(children,1,4,"Credit Type",data.get(13));
      addChild(children,1,5,"Credit Message",data.get(14));
      addChild(children,1,6,"Stmt. Balance","$" + Utility.DecimalToString(data.get(15),2));
      addChild(children,1,7,"Future Balance","$" + Utility.DecimalToString(data.get(16),2));
      addChild(children,1,8,"Current Balance","$" + Utility.DecimalToString(data.get(17),2));
      addChild(children,1,9,"1-30 Balance","$" + Utility.DecimalToString(data.get(18),2));
      addChild(children,1,10,"31-60 Balance","$" + Utility.DecimalToString(data.get(19),2));
      addChild(children,1,11,"61-90 Balance","$" + Utility.DecimalToString(data.get(20),2));
      addChild(children,1,12,"Over 90 Balance","$" + Utility.DecimalToString(data.get(21),2));
      addChild(children,1,13,"Jan Activity",data.get(22));
      addChild(children,1,14,"Feb Activity",data.get(23));
      addChild(children,1,15,"Mar Activity",data.get(24));
      addChild(children,1,16,"Apr Activity",data.get(25));
      addChild(children,1,17,"May Activity",data.get(26));
      addChild(children,1,18,"Jun Activity",data.get(27));
      addChild(children,1,19,"Jul Activity",data.get(28));
      addChild(children,1,20,"Aug Activity",data.get(29));
      addChild(children,1,21,"Sep Activity",data.get(30));
      addChild(children,1,22,"Oct Activity",data.get(31));
      addChild(children,1,23,"Nov Activity",data.get(32));
      addChild(children,1,24,"Dec Activity",data.get(33));
      
      // Built only after every row is added; the adapter stores these list objects itself rather
      // than copies.
      adapter = new MyExpandableListAdapter(getActivity(), groups, children);
      expandableListView.setAdapter(adapter);
  
      // Expanding the Transaction group is required by onClick, which reads Terminal, Store,
      // Customer# and Job# by their flat position in the list.
      for (int i = 0; i < adapter.getGroupCount(); i++) {
        expandableListView.expandGroup(i);
      }
    }
    else
    if(mode.equals("CustomerSales"))
    {
      // The navigation bar is hidden; the header comes from the Title argument, which the customer
      // screen fills with its own "number - name" title.
      LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.TableLayoutGrouped);
      ll.setVisibility(View.GONE);
      item = bundle.getString("Customer");
      hashMap.put("CustomerNumber", item);
      if(bundle.containsKey("Job"))
      {
        store = bundle.getString("Job");
        hashMap.put("JobNumber", store);
      }
      else
      {
        hashMap.put("JobNumber", "0");
      }
      if(bundle.containsKey("Title")) {
        title.setText(bundle.getString("Title"));
      }

      new SoapTask("Customer",new handleCustSales(),hashMap).execute("CustomerSalesInformation");
    }
    else
    if(mode.equals("CustomerCredit"))
    {
      // Same steps as CustomerSales, differing only in the method called and the handler that
      // draws the result.
      LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.TableLayoutGrouped);
      ll.setVisibility(View.GONE);
      item = bundle.getString("Customer");
      hashMap.put("CustomerNumber", item);
      if(bundle.containsKey("Job"))
      {
        store = bundle.getString("Job");
        hashMap.put("JobNumber", store);
      }
      else
      {
        hashMap.put("JobNumber", "0");
      }
      if(bundle.containsKey("Title")) {
        title.setText(bundle.getString("Title"));
      }

      new SoapTask("Customer",new handleCustCredit(),hashMap).execute("CustomerCreditInformation");
    }
    // For request modes the list is empty at this point and is filled when the SoapTask listener
    // runs.
    return rootView;
  }

  /**
   * These lifecycle overrides only call the superclass; nothing is saved or restored here, so all
   * state comes from the arguments each time the view is created.
   */
  @Override
  public void onResume() 
  {
    super.onResume();
  }
  
  @Override
  public void onHiddenChanged(boolean isHidden)
  {
    super.onHiddenChanged(isHidden);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }  
  
  /**
   * Appends one [label, value] row to a group. The group list must already exist, and child must
   * equal that group's current size: the row is added at the end and then fetched by index, so on
   * an empty group addChild(children,0,0,...) reads index 0 back. A larger index throws
   * IndexOutOfBoundsException, and a smaller one adds the label and value to an older row.
   */
  private void addChild(ArrayList<ArrayList<ArrayList<String>>> children,int group, int child, String label, String data)
  {
    children.get(group).add(new ArrayList<String>());
    children.get(group).get(child).add(label);
    children.get(group).get(child).add(data);
  }
  
  /**
   * First-stage handler in ItemQuantity mode. On success it keeps the details and starts the
   * quantity request, leaving the progress dialog open for handleQuantity to close; a non-null
   * store picks store quantities, otherwise company quantities, matching the choice made in
   * onCreateView.
   */
  private class handleItems implements SoapTaskCompleteListener 
  {
    @Override
    public void onTaskComplete(WebServiceResponse response) 
    {
      if(response.getResponseType() == ResponseType.Success) 
      {
        detailData = response;
        HashMap<String,String> hashMap;
        String method;
        hashMap = new HashMap<String,String>();
        hashMap.put("AuthenticationID", Utility.getToken());
        hashMap.put("ItemNumber", item);
        if(store != null)
        {
          hashMap.put("StoreNumber", store);
          method = "ItemQuantitiesForStore";
        }
        else
        {
          method = "ItemQuantitiesForCompany";
        }
        new SoapTask("Inventory",new handleQuantity(),hashMap).execute(method);
      }
      else {
        // On failure the dialog is closed here because no second request follows; the alert
        // appears only if the dialog was still showing.
        if(progress != null && progress.isShowing()) 
        {
          try {
            progress.dismiss();
          }
          catch(Exception ex) {
            return;
          }
          Utility.showAlertBase(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage(),new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // popBackStackImmediate removes this fragment at once, returning to the screen it
              // was added over.
              getFragmentManager().popBackStackImmediate();
            }
          });
        }
      }
    }
  }

  /**
   * Second-stage handler for ItemQuantity: quantity rows come from this response and every other
   * row from detailData, so it must run only after handleItems has stored that.
   */
  private class handleQuantity implements SoapTaskCompleteListener 
  {
    @Override
    public void onTaskComplete(WebServiceResponse response) {
      if(progress != null && progress.isShowing()) 
      {
        try {
          progress.dismiss();
        }
        catch(Exception ex) {
          return;
        }
        if(response.getResponseType() == ResponseType.Success) 
        {
          String desc;
          WebServiceResponseData data = response.getData();
          ArrayList<String> groups = new ArrayList<String>();
          ArrayList<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();
          int mark;
          if(mode.equals("ItemQuantity")) {
            // The description comes from the details response, overwriting any Name argument, so
            // the All Stores and Sales buttons forward this value.
            name = detailData.getField("ItemDescription");

            desc = "Desc: " + name + "\n" + Utility.translateText("[Item]: ") + display;

            children.add(new ArrayList<ArrayList<String>>());
            // Company view: each quantity row joins the store figure and the company figure with a
            // slash, for example 3/40 for 3 in this store out of 40 overall.
            if(store == null)
            {
              title.setText(desc);
              
              groups.add("STORE/COMPANY TOTALS");
              groups.add("DETAILS");

              addChild(children,0,0,"Qty On Hand",Utility.DecimalToInt(response.getField("StoreOnHand")) + "/" + Utility.DecimalToInt(response.getField("OnHand")));
              addChild(children,0,1,"Qty On Order",Utility.DecimalToInt(response.getField("StoreOnOrder")) + "/" + Utility.DecimalToInt(response.getField("OnOrder")));
              addChild(children,0,2,"Committed Qty", Utility.DecimalToInt(response.getField("StoreCommitted")) + "/" + Utility.DecimalToInt(response.getField("Committed")));
              addChild(children,0,3,"Qty Available",Utility.DecimalToInt(response.getField("StoreAvailable")) + "/" + Utility.DecimalToInt(response.getField("Available")));
            }
            else
            {
              // The store view reads the first child record of the response data, so it expects at
              // least one to be returned.
              WebServiceResponseData storeData = data.getChildren().get(0);
              String storeName = storeData.getField("StoreName");
              // Drop the leading "<number> - " part of the store name
              mark = storeName.indexOf("-");
              // For "12 - Main" the dash is at index 3 and substring(5) gives "Main"; the +2 skips
              // the dash and the space after it, and a name with no dash is kept whole.
              if(mark >= 0) {
                storeName = storeName.substring(mark + 2);
              }
              desc = desc + "\nStore: " + storeName;
              
              title.setText(desc);

              groups.add("STORE TOTALS");
              groups.add("DETAILS");
  
              addChild(children,0,0,"Qty On Hand",Utility.DecimalToInt(storeData.getField("OnHand")));
              addChild(children,0,1,"Qty On Order",Utility.DecimalToInt(storeData.getField("OnOrder")));
              addChild(children,0,2,"Committed Qty", Utility.DecimalToInt(storeData.getField("Committed")));
              addChild(children,0,3,"Qty Available",Utility.DecimalToInt(storeData.getField("Available")));
            }
            
            
            // Second group of list
            children.add(new ArrayList<ArrayList<String>>());
            // A promo or loyalty price equal to the exact string "0" is shown as N/A; any other
            // text, including "0.00", is shown as a dollar amount.
            addChild(children,1,0,"Promo. Price",detailData.getField("PromoPrice").equals("0")?"N/A":("$" + Utility.DecimalToString(detailData.getField("PromoPrice"),2)));
            addChild(children,1,1,"Loyalty Price",detailData.getField("LoyaltyPrice").equals("0")?"N/A":("$" + Utility.DecimalToString(detailData.getField("LoyaltyPrice"),2)));
            addChild(children,1,2,"Retail Price","$" + Utility.DecimalToString(detailData.getField("RetailPrice"),2));
            addChild(children,1,3,"List Price","$" + Utility.DecimalToString(detailData.getField("ListPrice"),2));
            addChild(children,1,4,"Price 1","$" + Utility.DecimalToString(detailData.getField("Price1"),2));
            addChild(children,1,5,"Price 2","$" + Utility.DecimalToString(detailData.getField("Price2"),2));
            addChild(children,1,6,"Price 3","$" + Utility.DecimalToString(detailData.getField("Price3"),2));
            addChild(children,1,7,"Price 4","$" + Utility.DecimalToString(detailData.getField("Price4"),2));
            addChild(children,1,8,"Price 5","$" + Utility.DecimalToString(detailData.getField("Price5"),2));
            
            addChild(children,1,9,"Repl. Cost","$" + Utility.DecimalToString(detailData.getField("ReplacementCost"),2));
            addChild(children,1,10,"Avg. Cost","$" + Utility.DecimalToString(detailData.getField("AverageCost"),2));
            addChild(children,1,11,"GP$","$" + Utility.DecimalToString(detailData.getField("ItemProfit"),2));
            addChild(children,1,12,"GP%",Utility.DecimalToString(detailData.getField("GpPercent"),1));
            addChild(children,1,13,"Last Sale",Utility.DateParseToString(detailData.getField("LastSaleDate")));
            addChild(children,1,14,"Last Receipt",Utility.DateParseToString(detailData.getField("LastReceiptDate")));
            addChild(children,1,15,"Last Phy. Inv.",Utility.DateParseToString(detailData.getField("LastPhysicalDate")));
            addChild(children,1,16,"Order Point",(detailData.getField("OrderPoint")));
            addChild(children,1,17,"Popularity",(detailData.getField("PopularityCode")));
            // Compared in lower case, so "True" or "TRUE" shows YES and any other value shows NO.
            addChild(children,1,18,"Discontinued",(detailData.getField("Discontinued").toLowerCase().equals("true")?"YES":"NO"));
            addChild(children,1,19,"Vendor",(detailData.getField("PrimaryVendor")));
            addChild(children,1,20,"Manufacturer",(detailData.getField("MfgVendor")));
            addChild(children,1,21,"Mfg. Part#",(detailData.getField("MfgPart")));
            
            addChild(children,1,22,"Location 1",detailData.getField("Location1"));
            addChild(children,1,23,"Location 2",detailData.getField("Location2"));
            addChild(children,1,24,"Location 3",detailData.getField("Location3"));
            addChild(children,1,25,"Location 4",detailData.getField("Location4"));
            addChild(children,1,26,"Location 5",detailData.getField("Location5"));
            addChild(children,1,27,"Location 6",detailData.getField("Location6"));
          } 
          // Replaces any earlier adapter; every group is expanded so rows are visible without
          // tapping the headers.
          adapter = new MyExpandableListAdapter(getActivity(), groups, children);
          expandableListView.setAdapter(adapter);

          for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
          }
        } else {
          // Confirming the alert pops this fragment, so a failed lookup returns to the previous
          // screen.
          Utility.showAlertBase(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage(),new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              getFragmentManager().popBackStackImmediate();
            }
          });
        }
      }
    }
  }
  
  /**
   * Builds five period groups, each holding units, sales dollars and gross profit read from fields
   * that share the period's prefix (MTD, L30, YTD, LY, L12).
   */
  private class handleSales implements SoapTaskCompleteListener 
  {
    @Override
    public void onTaskComplete(WebServiceResponse response) 
    {
      if(progress != null && progress.isShowing()) 
      {
        try {
          progress.dismiss();
        }
        catch(Exception ex) {
          return;
        }
        if(response.getResponseType() == ResponseType.Success) 
        {
          ArrayList<String> groups = new ArrayList<String>();
          ArrayList<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();
          String desc;
      
          desc = "Desc: " + name + "\n" + Utility.translateText("[Item]: ") + display;
          // The store line is added only when a store was requested; the company view has no store
          // name.
          if(store != null)
          {
            String storeName = response.getField("StoreName");
            desc += "\nStore: " + storeName;
          }
          title.setText(desc);
          groups.add("MONTH TO DATE");
          groups.add("LAST 30 DAYS");
          groups.add("YEAR TO DATE");
          groups.add("LAST YEAR");
          groups.add("LAST 12 MONTHS");
  
          children.add(new ArrayList<ArrayList<String>>());
          addChild(children,0,0,"Sales Units",Utility.DecimalToInt(response.getField("MTDUnits")));
          addChild(children,0,1,"Sales Dollars","$" + Utility.DecimalToString(response.getField("MTDSales"),2));
          addChild(children,0,2,"Gross Profit","$" + Utility.DecimalToString(response.getField("MTDGrossProfit"),2));
          children.add(new ArrayList<ArrayList<String>>());
          addChild(children,1,0,"Sales Units",Utility.DecimalToInt(response.getField("L30Units")));
          addChild(children,1,1,"Sales Dollars","$" + Utility.DecimalToString(response.getField("L30Sales"),2));
          addChild(children,1,2,"Gross Profit","$" + Utility.DecimalToString(response.getField("L30GrossProfit"),2));
          children.add(new ArrayList<ArrayList<String>>());
          addChild(children,2,0,"Sales Units",Utility.DecimalToInt(response.getField("YTDUnits")));
          addChild(children,2,1,"Sales Dollars","$" + Utility.DecimalToString(response.getField("YTDSales"),2));
          addChild(children,2,2,"Gross Profit","$" + Utility.DecimalToString(response.getField("YTDGrossProfit"),2));
          children.add(new ArrayList<ArrayList<String>>());
          addChild(children,3,0,"Sales Units",Utility.DecimalToInt(response.getField("LYUnits")));
          addChild(children,3,1,"Sales Dollars","$" + Utility.DecimalToString(response.getField("LYSales"),2));
          addChild(children,3,2,"Gross Profit","$" + Utility.DecimalToString(response.getField("LYGrossProfit"),2));
          children.add(new ArrayList<ArrayList<String>>());
          addChild(children,4,0,"Sales Units",Utility.DecimalToInt(response.getField("L12Units")));
          addChild(children,4,1,"Sales Dollars","$" + Utility.DecimalToString(response.getField("L12Sales"),2));
          addChild(children,4,2,"Gross Profit","$" + Utility.DecimalToString(response.getField("L12GrossProfit"),2));

          adapter = new MyExpandableListAdapter(getActivity(), groups, children);
          expandableListView.setAdapter(adapter);

          for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
          }
        } else {
          Utility.showAlertBase(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage(),new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              getFragmentManager().popBackStackImmediate();
            }
          });
        }
      }
    }
  }
  
  /**
   * Draws a single group titled with the store name from the response, holding prices, on-hand and
   * on-order quantities and the six locations.
   */
  private class handlePrice implements SoapTaskCompleteListener 
  {
    @Override
    public void onTaskComplete(WebServiceResponse response) 
    {
      if(progress != null && progress.isShowing()) 
      {
        try {
          progress.dismiss();
        }
        catch(Exception ex) {
          return;
        }
        if(response.getResponseType() == ResponseType.Success) 
        {
          ArrayList<String> groups = new ArrayList<String>();
          ArrayList<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();
          // The description is taken from this response rather than from the Name argument.
          title.setText("Desc: " + response.getField("ItemDescription") + "\n" + Utility.translateText("[Item]: ") + display);
          
          groups.add(response.getField("StoreName"));
          children.add(new ArrayList<ArrayList<String>>());
          
          
          addChild(children,0,0,"Retail Price","$" + Utility.DecimalToString(response.getField("RetailPrice"),2));
          addChild(children,0,1,"List Price","$" + Utility.DecimalToString(response.getField("ListPrice"),2));
          addChild(children,0,2,"Loyalty Price",response.getField("LoyaltyPrice").equals("0")?"N/A":("$" + Utility.DecimalToString(response.getField("LoyaltyPrice"),2)));
          addChild(children,0,3,"Promo. Price",response.getField("PromoPrice").equals("0")?"N/A":("$" + Utility.DecimalToString(response.getField("PromoPrice"),2)));
          addChild(children,0,4,"Price 1","$" + Utility.DecimalToString(response.getField("Price1"),2));
          addChild(children,0,5,"Price 2","$" + Utility.DecimalToString(response.getField("Price2"),2));
          addChild(children,0,6,"Price 3","$" + Utility.DecimalToString(response.getField("Price3"),2));
          addChild(children,0,7,"Price 4","$" + Utility.DecimalToString(response.getField("Price4"),2));
          addChild(children,0,8,"Price 5","$" + Utility.DecimalToString(response.getField("Price5"),2));
          addChild(children,0,9,"Qty On Hand",Utility.DecimalToInt(response.getField("OnHand")));
          addChild(children,0,10,"Qty On Order",Utility.DecimalToInt(response.getField("OnOrder")));
          addChild(children,0,11,"Location 1",response.getField("Location1"));
          addChild(children,0,12,"Location 2",response.getField("Location2"));
          addChild(children,0,13,"Location 3",response.getField("Location3"));
          addChild(children,0,14,"Location 4",response.getField("Location4"));
          addChild(children,0,15,"Location 5",response.getField("Location5"));
          addChild(children,0,16,"Location 6",response.getField("Location6"));

          adapter = new MyExpandableListAdapter(getActivity(), groups, children);
          expandableListView.setAdapter(adapter);

          for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
          }
        } else {
          Utility.showAlertBase(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage(),new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              getFragmentManager().popBackStackImmediate();
            }
          });
        }
      }
    }
  }
  
  /**
   * Keeps the customer name in name for the Jobs button and sets the title to "number - name",
   * which is the text the Credit and Sales buttons forward as their Title.
   */
  private class handleCust implements SoapTaskCompleteListener 
  {
    @Override
    public void onTaskComplete(WebServiceResponse response) 
    {
      if(progress != null && progress.isShowing()) 
      {
        try {
          progress.dismiss();
        }
        catch(Exception ex) {
          return;
        }
        if(response.getResponseType() == ResponseType.Success) 
        {
          ArrayList<String> groups = new ArrayList<String>();
          ArrayList<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();
          
          name = response.getField("Name");
          title.setText(response.getField("CustomerNumber") + " - " + name);

          groups.add("DETAILS");
          children.add(new ArrayList<ArrayList<String>>());
          
          addChild(children,0,0,"Customer#", response.getField("CustomerNumber"));
          addChild(children,0,1,"Job#", response.getField("JobNumber"));
          addChild(children,0,2,"Name", response.getField("Name"));
          addChild(children,0,3,"Address 1", response.getField("Address1"));
          addChild(children,0,4,"Address 2", response.getField("Address2"));
          addChild(children,0,5,"City", response.getField("City"));
          addChild(children,0,6,"State", response.getField("State"));
          addChild(children,0,7,"Zip/Postal", response.getField("Zip"));
          // "Phone#" is the exact label the adapter checks before offering the call button.
          addChild(children,0,8,"Phone#", response.getField("Phone"));
          addChild(children,0,9,"Fax#", response.getField("Fax"));
          addChild(children,0,10,"Contact", response.getField("Contact"));
          addChild(children,0,11,"Loyalty ID", response.getField("LoyaltyNumber"));

          adapter = new MyExpandableListAdapter(getActivity(), groups, children);
          expandableListView.setAdapter(adapter);

          for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
          }
        } else {
          Utility.showAlertBase(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage(),new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              getFragmentManager().popBackStackImmediate();
            }
          });
        }
      }
    }
  }

  /**
   * Dollar rows here go through Utility.DecimalToDollars rather than DecimalToString, and the
   * transaction count is shown as received.
   */
  private class handleCustSales implements SoapTaskCompleteListener 
  {
    @Override
    public void onTaskComplete(WebServiceResponse response) 
    {
      if(progress != null && progress.isShowing()) 
      {
        try {
          progress.dismiss();
        }
        catch(Exception ex) {
          return;
        }
        if(response.getResponseType() == ResponseType.Success) 
        {
          ArrayList<String> groups = new ArrayList<String>();
          ArrayList<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();
          
          groups.add("SALES DETAILS");
          children.add(new ArrayList<ArrayList<String>>());
          
          addChild(children,0,0,"Sales Last Year","$" + Utility.DecimalToDollars(response.getField("SalesLastYear"),2));
          addChild(children,0,1,"Sales Period To Date","$" + Utility.DecimalToDollars(response.getField("SalesPeriodToDate"),2));
          addChild(children,0,2,"Sales Year To Date","$" + Utility.DecimalToDollars(response.getField("SalesYearToDate"),2));
          addChild(children,0,3,"Cost Last Year","$" + Utility.DecimalToDollars(response.getField("CostLastYear"),2));
          addChild(children,0,4,"Cost Period To Date","$" + Utility.DecimalToDollars(response.getField("CostPeriodToDate"),2));
          addChild(children,0,5,"Cost Year To Date","$" + Utility.DecimalToDollars(response.getField("CostYearToDate"),2));
          addChild(children,0,6,"Last Year GP","$" + Utility.DecimalToDollars(response.getField("LastYearGPAmount"),2));
          addChild(children,0,7,"Gross Dollars","$" + Utility.DecimalToDollars(response.getField("GrossProfitDollars"),2));
          addChild(children,0,8,"Trade Discount","$" + Utility.DecimalToDollars(response.getField("TradeDiscount"),2));
          addChild(children,0,9,"Terms Discount","$" + Utility.DecimalToDollars(response.getField("SalesTermsDiscount"),2));
          addChild(children,0,10,"Invoice Total","$" + Utility.DecimalToDollars(response.getField("InvoiceTotal"),2));
          addChild(children,0,11,"Transactions",response.getField("TransactionCount"));
          
          adapter = new MyExpandableListAdapter(getActivity(), groups, children);
          expandableListView.setAdapter(adapter);

          for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
          }
        } else {
          Utility.showAlertBase(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage(),new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              getFragmentManager().popBackStackImmediate();
            }
          });
        }
      }
    }
  }
  
  /**
   * Dollar rows get a "$" prefix; the counts of aging periods and the loyalty point totals are
   * shown as received.
   */
  private class handleCustCredit implements SoapTaskCompleteListener 
  {
    @Override
    public void onTaskComplete(WebServiceResponse response) 
    {
      if(progress != null && progress.isShowing()) 
      {
        try {
          progress.dismiss();
        }
        catch(Exception ex) {
          return;
        }
        if(response.getResponseType() == ResponseType.Success) 
        {
          ArrayList<String> groups = new ArrayList<String>();
          ArrayList<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();
          
          groups.add("CREDIT DETAILS");
          children.add(new ArrayList<ArrayList<String>>());
          
          addChild(children,0,0,"Credit Limit","$" + Utility.DecimalToString(response.getField("CreditLimit"),2));
          addChild(children,0,1,"Current Balance","$" + Utility.DecimalToString(response.getField("CurrentBalance"),2));
          addChild(children,0,2,"1-30 Day Balance","$" + Utility.DecimalToString(response.getField("Balance30"),2));
          addChild(children,0,3,"31-60 Day Balance","$" + Utility.DecimalToString(response.getField("Balance60"),2));
          addChild(children,0,4,"61-90 Day Balance","$" + Utility.DecimalToString(response.getField("Balance90"),2));
          addChild(children,0,5,"90 and Over Balance","$" + Utility.DecimalToString(response.getField("BalanceOver90"),2));
          addChild(children,0,6,"Fin. Charge Balance","$" + Utility.DecimalToString(response.getField("FinanceChargeBalance"),2));
          addChild(children,0,7,"Returns YTD","$" + Utility.DecimalToString(response.getField("ReturnsYTD"),2));
          addChild(children,0,8,"Fin. Charge Last Yr","$" + Utility.DecimalToString(response.getField("FinanceChargeLYR"),2));
          addChild(children,0,9,"Fin. Charge YTD","$" + Utility.DecimalToString(response.getField("FinanceChargeYTD"),2));
          addChild(children,0,10,"Credit Rep.",response.getField("CreditRep"));
          addChild(children,0,11,"Times 1-30",response.getField("Times1to30"));
          addChild(children,0,12,"Times 31-60",response.getField("Times31to60"));
          addChild(children,0,13,"Times 61-90",response.getField("Times61to90"));
          addChild(children,0,14,"Times Over 90",response.getField("TimesOver90"));
          addChild(children,0,15,"Times No Activity",response.getField("TimesNoActivity"));
          addChild(children,0,16,"Loyalty Points YTD",response.getField("TripPointsYTD"));
          addChild(children,0,17,"Loyalty Points PTD",response.getField("TripPointsPTD"));
          
          adapter = new MyExpandableListAdapter(getActivity(), groups, children);
          expandableListView.setAdapter(adapter);

          for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
          }
        } else {
          Utility.showAlertBase(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage(),new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              getFragmentManager().popBackStackImmediate();
            }
          });
        }
      }
    }
  }
  
  /**
   * Dispatches on the clicked button's id. Every navigation branch takes the same steps: hide this
   * fragment, add the new one to parentResourceId, show it and add the transaction to the back
   * stack before committing, so Back removes the new screen and reveals this one with its list
   * intact. Branches that pass Mode reopen this class in another mode; those that pass Type open
   * SelectionListViewActivity.
   */
  @Override
  public void onClick(View button) 
  {
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.setBreadCrumbTitle(currentTitle);
    GroupedListActivity fragment = new GroupedListActivity();
    
    int id = button.getId();
    if (id == R.id.ButtonApprove) {
    // Rows of the expanded "Transaction" group: 1 Terminal, 2 Store, 4 Customer#, 5 Job#
    ArrayList transaction = (ArrayList) expandableListView.getItemAtPosition(1);
    ArrayList store = (ArrayList) expandableListView.getItemAtPosition(2);
    ArrayList customer = (ArrayList) expandableListView.getItemAtPosition(4);
    ArrayList job = (ArrayList) expandableListView.getItemAtPosition(5);
    // Replaces the field's dialog reference; handleApprove closes this new dialog.
    progress = ProgressDialog.show(getActivity(), null, "Approving transaction", true);
    HashMap<String,String> hashMap = new HashMap<String,String>();
    hashMap.put("AuthenticationID", Utility.getToken());
    // Each list item is a [label, value] row from the adapter, so index 1 is the value; these
    // positions hold only while the Transaction group stays expanded and its rows keep their
    // order.
    hashMap.put("CustomerNumber", (String) customer.get(1));
    hashMap.put("JobNumber", (String) job.get(1));
    hashMap.put("Store", (String) store.get(1));
    hashMap.put("Terminal", (String) transaction.get(1));
    // Only approval is sent from this screen, with the flag passed as the string "true".
    hashMap.put("Approve", "true");
    new SoapTask("User",new handleApprove(),hashMap).execute("OverrideTransaction");
  }
  else
  if (id == R.id.ButtonAllStores) 
  {
    Bundle bundle = new Bundle();
    // The screen type travels as the enum's ordinal, so the receiving screen must map the integer
    // back using the same ServiceType order.
    bundle.putInt("Type", ServiceType.InventoryAllStores.ordinal());
    bundle.putString("Item",this.item);
    bundle.putString("Name",this.name);
    bundle.putString("Display", display);
    bundle.putString("ApplicationTitle", Utility.translateText("[Item]") + " All Stores");
    // The current header text is forwarded so the next screen can show the same description.
    bundle.putString("Title", title.getText().toString());
    bundle.putInt("ParentResourceId", parentResourceId);
    SelectionListViewActivity myFragment = new SelectionListViewActivity();
    myFragment.setArguments(bundle);
    ft.hide(this);
    ft.add(parentResourceId,myFragment);
    ft.setBreadCrumbTitle(currentTitle);
    ft.show(myFragment);
    ft.addToBackStack(null);
    ft.commit();
  }
  else if (id == R.id.ButtonSales) 
  {
    Bundle bundle = new Bundle();
    bundle.putString("Mode", "ItemSales");
    bundle.putString("Item",this.item);
    bundle.putString("Name",this.name);
    bundle.putString("Display", display);
    bundle.putString("ApplicationTitle", Utility.translateText("[Item]") + " Sales");
    bundle.putInt("ParentResourceId", parentResourceId);

    // The store is forwarded only when this screen is store-specific, so the sales screen then
    // calls the store method instead of the company method.
    if(store != null) {
      bundle.putString("Store",this.store);
    }
    fragment.setArguments(bundle);
    ft.hide(this);
    ft.add(parentResourceId,fragment);
    ft.setBreadCrumbTitle(currentTitle);
    ft.show(fragment);
    ft.addToBackStack(null);
    ft.commit();
  }
  else if (id == R.id.ButtonJobs) 
  {
    Bundle bundle = new Bundle();
    bundle.putInt("Type", ServiceType.CustomerJob.ordinal());
    bundle.putString("ApplicationTitle", "Customer Jobs");
    // name is set by handleCust, so it is null if this button is pressed before the customer
    // response arrives.
    bundle.putString("Title",this.name);
    bundle.putString("Customer",this.item);
    bundle.putInt("ParentResourceId", parentResourceId);
    SelectionListViewActivity myFragment = new SelectionListViewActivity();
    myFragment.setArguments(bundle);
    ft.hide(this);
    ft.add(parentResourceId,myFragment);
    ft.setBreadCrumbTitle(currentTitle);
    ft.show(myFragment);
    ft.addToBackStack(null);
    ft.commit();
  }
  else if (id == R.id.ButtonContacts) 
  {
    Bundle bundle = new Bundle();
    bundle.putInt("Type", ServiceType.CustomerContact.ordinal());
    // The contacts header uses the customer number rather than the name.
    bundle.putString("Title",this.item + " Contacts:");
    bundle.putString("ApplicationTitle", "Customer Contacts");
    bundle.putString("Customer",this.item);
    // In customer mode store holds the job number; "0" matches the job value sent when no job is
    // selected.
    if(store != null) {
      bundle.putString("Job",this.store);
    }
    else {
      bundle.putString("Job","0");
    }
    bundle.putInt("ParentResourceId", parentResourceId);
    SelectionListViewActivity myFragment = new SelectionListViewActivity();
    myFragment.setArguments(bundle);
    ft.hide(this);
    ft.add(parentResourceId, myFragment);
    ft.setBreadCrumbTitle(currentTitle);
    ft.show(myFragment);
    ft.addToBackStack(null);
    ft.commit();
  }
  else if (id == R.id.ButtonCredit) 
  {
    Bundle bundle = new Bundle();
    bundle.putString("Mode", "CustomerCredit");
    // Forwards the "number - name" header set by handleCust so the credit screen shows which
    // customer it covers.
    bundle.putString("Title",title.getText().toString());
    bundle.putString("Customer",this.item);
    if(store != null) {
      bundle.putString("Job",this.store);
    }
    else {
      bundle.putString("Job","0");
    }
    bundle.putString("ApplicationTitle", "Customer Credit");
    bundle.putInt("ParentResourceId", parentResourceId);
    
    fragment.setArguments(bundle);
    ft.hide(this);
    ft.add(parentResourceId,fragment);
    ft.setBreadCrumbTitle(currentTitle);
    ft.show(fragment);
    ft.addToBackStack(null);
    ft.commit();
  }
  else if (id == R.id.ButtonSalesC) {
    Bundle bundle = new Bundle();
    bundle.putString("Mode", "CustomerSales");
    // Forwards the same header to the sales screen, which sets it as its title.
    bundle.putString("Title",title.getText().toString());
    bundle.putString("Customer",this.item);
    if(store != null) {
      bundle.putString("Job",this.store);
    }
    else {
      bundle.putString("Job","0");
    }
    bundle.putString("ApplicationTitle", "Customer Sales");
    bundle.putInt("ParentResourceId", parentResourceId);
    
    fragment.setArguments(bundle);
    ft.hide(this);
    ft.add(parentResourceId,fragment);
    ft.setBreadCrumbTitle(currentTitle);
    ft.show(fragment);
    ft.addToBackStack(null);
    ft.commit();
  }
  }

  /**
   * Only a successful approval closes this screen, after the alert is confirmed; an InternalError
   * or any other failure shows an alert and leaves the override screen in place.
   */
  private class handleApprove implements SoapTaskCompleteListener {
    @Override
    public void onTaskComplete(WebServiceResponse response) {
      if(progress != null && progress.isShowing()) {
        try {
          progress.dismiss();
        }
        catch(Exception ex) {
          return;
        }
        OnClickListener onClickListener = new OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // popBackStack is scheduled rather than run at once, unlike the immediate pop used by
            // the data handlers.
            getFragmentManager().popBackStack();
          }
        };
        if(response.getResponseType() == ResponseType.Success) 
        {
          Utility.showAlertBase(getActivity(), "Approval Complete",onClickListener);
        }
        else if(response.getResponseType() == ResponseType.InternalError){
          Utility.showAlert(getActivity(),"Request Failed\n\n" + response.getResponseMessage());
        }
        else {
          Utility.showAlert(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
        }
      }
    }
  }

  /**
   * Serves the two levels of the list from the lists built by the handlers: group titles from
   * groups and, for each group, rows that are [label, value] lists; it keeps the lists it is
   * given, so they must not change after it is set.
   */
  public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<String> groups;
    private ArrayList<ArrayList<ArrayList<String>>> children;

    public MyExpandableListAdapter(Context context, ArrayList<String> groups,
        ArrayList<ArrayList<ArrayList<String>>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public ArrayList<String> getChild(int groupPosition, int childPosition) {
        // Returns the whole row list; getChildView reads the label at 0 and the value at 1, and
        // ExpandableListView.getItemAtPosition returns this same list for a child position, which
        // onClick relies on.
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which hasStableIds reports as stable; that holds because no
        // screen changes its lists after the adapter is set.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) 
    {
     final String label = getChild(groupPosition, childPosition).get(0);
     final String value = getChild(groupPosition, childPosition).get(1);
     // Row views are recycled: a new one is inflated only when none is supplied, so every field
     // and the call button's visibility must be set on each call.
     if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.groupchild, null);
     }
     
     TextView item = (TextView) convertView.findViewById(R.id.TextViewChild01);
     item.setText(label);

     item = (TextView) convertView.findViewById(R.id.TextViewChild02);
     item.setText(value);
     
     // The background is reset on every bind, recycled views included.
     convertView.setBackgroundColor(Color.WHITE);
     
     // Call button only for phone rows holding a 10-digit number
     ImageButton ib = (ImageButton) convertView.findViewById(R.id.imageButtonPhone);
     if(label.equals("Phone#"))
     {
       // Non-digits are stripped, so "(123) 456-7890" becomes "1234567890", ten digits, and shows
       // the button; any other length hides it.
       final String digits = value.replaceAll("[^0-9]","");
       if(digits.length() == 10) {
         ib.setVisibility(View.VISIBLE);
         ib.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
             // ACTION_CALL places the call directly instead of opening the dialer, which Android
             // allows only with the CALL_PHONE permission; startActivity resolves to the enclosing
             // fragment's method.
             Intent callIntent = new Intent(Intent.ACTION_CALL);
             callIntent.setData(Uri.parse("tel:" + digits));
             startActivity(callIntent);
           }
         });
       }
       else {
         ib.setVisibility(View.GONE);
       }
     }
     else {
       // Hidden explicitly because a recycled view may have shown the button for an earlier phone
       // row.
       ib.setVisibility(View.GONE);
     }
     
     return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the rows added for the group, so a group with no addChild calls would show as an
        // empty header.
        return children.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group headers follow the same recycling pattern with their own layout, and only the title
     * text is set.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        String group = getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.groupparent, null);
        }
        
        TextView item = (TextView) convertView.findViewById(R.id.TextViewGroup);
        item.setText(group);

        return convertView;
    } 

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
     return true;
    } 
   }    
}
