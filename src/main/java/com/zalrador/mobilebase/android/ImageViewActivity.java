/*
 * Fragment that asks a SOAP web service for sales figures or an image and shows the result as a
 * bar chart, a decoded bitmap, or an HTML image inside a web view. onCreateView reads the Service,
 * Method and params arguments and stamps the selected date into params. It adapts the layout to
 * the method and starts a SoapTask. The task's handleResponse callback either rebuilds salesData
 * and calls plotSalesData or shows the image. The four interval tabs in onClick and the change
 * check in reloadData both resend the request. They share the mutable params map, the current
 * method name, the progress dialog that gates responses, and the holdDate, holdStore and
 * holdStoreOverridePreference snapshots.
 */
package com.zalrador.mobilebase.android;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ImageViewActivity extends Fragment implements View.OnClickListener{

	/**
	 * Id given to the web view built in onCreateView, so handleResponse can find that view again
	 * with findViewById.
	 */
	private static final int WEB_VIEW_ID = 642;
	
	TextView noDataTextView;
	/**
	 * True only after onCreateView has swapped the layout for a web view, which happens for
	 * CashBalanceByTerminalByClerkList; handleResponse uses it to pick how an image response is
	 * shown.
	 */
	boolean webView;
	ViewGroup vg;
	View rootView;
	/**
	 * Dialog shown for each request; handleResponse ignores any response that arrives while it is
	 * not showing.
	 */
	ProgressDialog progress;
	Bundle passedBundle;
	String service;
	String method;
	/**
	 * One of Hourly, Daily, Weekly or Monthly; it drives buildTitle and the Interval request
	 * parameter.
	 */
	String interval;
	/**
	 * Date, store override and store-data preference that the last request used; reloadData
	 * compares the current values against these to decide whether to fetch again.
	 */
	String holdDate;
	String holdStore = "";
	String holdStoreOverridePreference = "0";
	TextView totalText;
	/**
	 * Request parameters from the arguments, changed in place (Date, Interval, StoreOverride) and
	 * passed to every SoapTask.
	 */
	HashMap<String, String> params;
	/**
	 * Chart points in server order, each a one-entry map from label to sales text; it is rebuilt
	 * on every chart response.
	 */
	ArrayList<HashMap<String, String>> salesData;
	String display = "";
	String salesFragmentTab = "";
	
	SalesFragment salesFragment;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.imageview, container, false);
		
		// Preference value at creation, "0" when unset; reloadData compares against it.
		holdStoreOverridePreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext())
                .getString("store_data_preference", "0");
		
		noDataTextView = (TextView) rootView.findViewById(R.id.image_view_no_data_text);
		noDataTextView.setVisibility(View.GONE);
		
		vg = (ViewGroup) rootView.findViewById(R.id.chart_view);
		
		//This fragment will need the following data
		//Service: if service equals department or class then the text needs to say
		//that interval by department (or class)
		passedBundle = this.getArguments();
		// Starts as Hourly to match option1, which is highlighted below; it is not put into params
		// until a tab is clicked.
		interval = "Hourly";
		
		webView = false;
		
		// Arguments must carry Service, Method and a params HashMap; without params the
		// containsKey call below throws a NullPointerException.
		service = passedBundle.getString("Service");
		method = passedBundle.getString("Method");
		params = (HashMap<String, String>)passedBundle.getSerializable("params");
		
		if (passedBundle.containsKey("SalesFragment")) {
			
			salesFragmentTab = passedBundle.getString("SalesFragment");
			
		}
		
		if (params.containsKey("Display")) {
			
			display = params.get("Display");
			
			
		}
		
		totalText = (TextView)rootView.findViewById(R.id.totalText);
		totalText.setVisibility(View.GONE);
		
		MobileManagerStaticInfo staticInfo = (MobileManagerStaticInfo)this.getActivity().getApplicationContext();
		
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		// Selected date as year-month-day with dashes; buildTitle parses it back with the same
		// pattern.
		String date = simpleDate.format(staticInfo.getSelectedDate().getTime());
		holdDate = date;
		holdStore = staticInfo.getStoreOverride();
		
		// The first request already uses the selected date.
		params.put("Date",date);
		
		// ItemStatus replaces the toolbar content with a single centered total built from the
		// Amount argument.
		if (method.equals("ItemStatus")) {
			
			LinearLayout toolBar = (LinearLayout)rootView.findViewById(R.id.ToolBar);
			toolBar.removeAllViews();
			
			TextView textView = new TextView(this.getActivity().getBaseContext());
			String text = "Total: $" + passedBundle.getString("Amount");
			textView.setText(text);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			textView.setLayoutParams(layoutParams);
			
			toolBar.addView(textView);
			
		}
		else if (method.equals("CashBalanceByTerminalByClerkList")) {
			
			// The whole layout is cleared, so the image view and chart container leave the view
			// tree and the web view becomes the only display.
			LinearLayout mainLayout = (LinearLayout)rootView.findViewById(R.id.ImageViewLayout);
			mainLayout.removeAllViews();
			
			WebView webView = new WebView(this.getActivity().getBaseContext());
			webView.setId(WEB_VIEW_ID);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			webView.setLayoutParams(layoutParams);
			mainLayout.addView(webView);
			this.webView = true;			
			
		}
		

		//Set up the click listeners of the buttons
		((TextView)rootView.findViewById(R.id.option1)).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.option2)).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.option3)).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.option4)).setOnClickListener(this);
		
		//Set up the color of the first button
		((TextView)rootView.findViewById(R.id.option1)).setTextColor(Color.WHITE);
		((TextView)rootView.findViewById(R.id.option1)).setBackgroundColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));
		
		//Retrieve data from the webservice.
		progress = ProgressDialog.show(this.getActivity(), null, "Loading data.", true);		
		noDataTextView.setVisibility(View.GONE);
		// Runs asynchronously; the result comes back through handleResponse.onTaskComplete.
		new SoapTask(service, new handleResponse(this), params).execute(method);

		
		
		
		return rootView;
	}
	
/**
 * Shortens values of magnitude 1000 or more to thousands, with no decimal when whole and one
 * decimal otherwise. For example 3000 gives "3 K", 2500 gives "2.5 K" and -1500 gives "-1.5 K".
 * Smaller values are rounded, so 999.6 gives "1000" without the K. The decimal separator follows
 * the default locale.
 */
public String formatStringForK(double label) {
		
		String result = "";
		
		//Check if the label is at least 1000 in magnitude
		if (label >= 1000.0 || label <= -1000.0) {
			
			label = (label / 1000.0);
			
			if (label == Math.floor(label)) {
				result = String.format("%.0f",label);	
			}
			else {
				result = String.format("%.1f",label);
			}
			
			result += " K";
			
		}
		else {
			
			result = String.format("%d", Math.round((float)label));
			
		}
	
		return result;
	}
	
	/**
	 * Builds the bar chart from salesData and puts it into vg. With no data it hides the chart
	 * container instead. The image view is hidden in both cases.
	 */
	public void plotSalesData() {
		
		ImageView imageView = (ImageView)rootView.findViewById(R.id.ImageView);
		imageView.setVisibility(View.GONE);
		
		if (salesData != null && salesData.size() > 0) {
		
			vg.setVisibility(View.VISIBLE);
			
			vg.removeAllViews();
		
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			float labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, this.getActivity().getResources().getDisplayMetrics());
			
			double max = 0;
            double min = 0;
			double total = 0;
            
            XYSeries salesSeries = new XYSeries("Sales");
            XYSeries negativeSalesSeries = new XYSeries("NegativeSales");

            //Sales Series
            for (int i = 0 ; i < this.salesData.size() ; i++) {
			
            	HashMap<String, String> dataPoint = this.salesData.get(i);             
				
				// Each point holds exactly one entry, so the first value is its sales text;
				// parseDouble throws if that text is null or not a number.
				double sales = Double.parseDouble((String)dataPoint.values().toArray()[0]);
				total += sales; 
				
				// Negative values go to their own series so they get the second renderer's color;
				// each index lands in exactly one of the two series.
				if (sales < 0) {
					negativeSalesSeries.add(i,sales);
				}
				else {
					salesSeries.add(i,sales);
				}
				
				// Both bounds start at 0, so the y range always includes zero. Values 5, 12 and -3
				// give -3 to 12, while 5 and 12 alone give 0 to 12.
				if (sales < min) {min = sales;}
				if (sales > max) {max = sales;}
				
				// Add the x label
				renderer.addXTextLabel(i, (String)dataPoint.keySet().toArray()[0]);
				
			}	

            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            dataset.addSeries(salesSeries);
            dataset.addSeries(negativeSalesSeries);
            
            XYSeriesRenderer salesRenderer = new XYSeriesRenderer();
            salesRenderer.setColor(this.getActivity().getResources().getColor(R.color.epicor_green_color));
            salesRenderer.setFillPoints(true);
            salesRenderer.setLineWidth(2);
            salesRenderer.setDisplayChartValues(false);
            salesRenderer.setShowLegendItem(false);
            
            XYSeriesRenderer negativeSalesRenderer = new XYSeriesRenderer();
            negativeSalesRenderer.setColor(this.getActivity().getResources().getColor(R.color.epicor_red_color));
            negativeSalesRenderer.setFillPoints(true);
            negativeSalesRenderer.setLineWidth(2);
            negativeSalesRenderer.setDisplayChartValues(false);
            negativeSalesRenderer.setShowLegendItem(false);

            // Zero numeric x labels leaves only the text labels added in the loop. The y count set
            // here is replaced by the later setYLabels(10).
            renderer.setXLabels(0);
            renderer.setYLabels(0);
            renderer.setChartTitle(buildTitle());
            
            // Grouped with two fixed decimals, so 1234.5 shows as "1,234.50" and 0.5 as ".50".
            DecimalFormat formatter = new DecimalFormat("#,###.00");
            
            renderer.setXTitle("");
            renderer.setYTitle("");
            
            totalText.setVisibility(View.VISIBLE);
            totalText.setText("Total: " + formatter.format(total));
            
            renderer.setYAxisMax(max);
            renderer.setYAxisMin(min);
            // One empty slot on each side. Three points at 0, 1 and 2 are drawn on an axis from -1
            // to 3, so no bar touches the edge.
            renderer.setXAxisMin(-1);
            
            renderer.setXAxisMax(this.salesData.size());
            renderer.setShowGrid(true);
            renderer.setShowGridY(true);
            renderer.setShowGridX(true);
            renderer.setShowAxes(false);
            renderer.setZoomEnabled(false, false);     
            renderer.setYLabels(10);
            // Y axis labels go through GraphYLabelFormat, which shortens thousands the same way
            // formatStringForK does.
            renderer.setYLabelFormat(new GraphYLabelFormat(),0);
            renderer.setChartTitleTextSize(this.getActivity().getResources().getDimension(R.dimen.graph_chart_text_size));
            renderer.setAxisTitleTextSize(this.getActivity().getResources().getDimension(R.dimen.graph_axis_title_text_size));
            renderer.setLabelsTextSize(this.getActivity().getResources().getDimension(R.dimen.graph_labels_text_size));
            renderer.setLegendTextSize(this.getActivity().getResources().getDimension(R.dimen.graph_legend_text_size));
            renderer.setLegendHeight(this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_legend_height));
        	renderer.setMargins(new int[] {this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_top),
        			this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_left),
        			this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom),
        			this.getActivity().getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)});   
        	renderer.setZoomButtonsVisible(false);
            renderer.setBarWidth(35f);
            renderer.setXLabelsAngle(-45);
            renderer.setYLabelsPadding(20f);
            renderer.setXLabelsPadding(0f);
            renderer.setYLabelsAlign(Paint.Align.RIGHT);
            renderer.setXLabelsAlign(Paint.Align.RIGHT);
            renderer.setShowLegend(false);
            renderer.setApplyBackgroundColor(true);
            renderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00)); //The margins are transparent
            renderer.setBackgroundColor(Color.argb(0x00, 0xff, 0x00, 0x00)); //The background is transparent
            renderer.setAxesColor(this.getActivity().getResources().getColor(R.color.epicor_darkgray_color));
            renderer.setGridColor(this.getActivity().getResources().getColor(R.color.epicor_darkgray_color));
            renderer.setLabelsColor(this.getActivity().getResources().getColor(R.color.epicor_darkgray_color));
            renderer.setXLabelsColor(this.getActivity().getResources().getColor(R.color.epicor_darkgray_color));
            renderer.setYLabelsColor(0,this.getActivity().getResources().getColor(R.color.epicor_darkgray_color));
            
            renderer.addSeriesRenderer(salesRenderer);
            renderer.addSeriesRenderer(negativeSalesRenderer);
            
            // A stacked chart draws one bar per index, because each index has a value in only one
            // of the two series. Adding the chart at position 0 makes it the container's first
            // child.
            View view = ChartFactory.getBarChartView(getActivity().getBaseContext(), dataset, renderer, BarChart.Type.STACKED);
            view.setBackgroundColor(Color.WHITE);
            vg.addView(view,0);
            
            
		}
		else {
			//need to hide the chart view
			vg.setVisibility(View.GONE);
		}
			
		
	}
	
	/**
	 * Title is the interval phrase, the service name and an optional number subtitle. For example,
	 * Hourly with service Department, method SalesByDepartmentChartData and DepartmentNumber 12
	 * gives "Sales By Hour For Department 12", followed by " on " and the held date as MM/dd/yy.
	 */
	private String buildTitle() {
		
		String result = "";
		
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		String subtitle = "";

        
        // The Display subtitle appears only for the store chart, and only when params carries
        // Display.
        if (method.equals("SalesByStoreChartData") && params.containsKey("Display")) {
        	
        	subtitle = " " + params.get("Display");
        	
        }
	 	else if (method.equals("SalesByDepartmentChartData") || method.equals("SalesByDepartmentByStoreChartData")) {
        	
	 		subtitle = " " + params.get("DepartmentNumber");
	 		
        }
        else if (method.equals("SalesByClassChartData") || method.equals("SalesByClassByStoreChartData")) {
        	
        	subtitle = " " + params.get("ClassNumber");
        	
        }
        else {
        	
        	subtitle = "";
        	
        }
        
        String service = "";
        
        // Only the Class service name is passed through Utility.translateText; any other name is
        // used as given.
        if (this.service != null && this.service.length() > 0 && this.service.equals("Class")) {
        	
        	service = Utility.translateText("[Class]");
        	
        }
        else {
        	
        	service = this.service;
        	
        }
		
		if (interval.equals("Hourly")) {
			result = "Sales By Hour" + " For " + service + subtitle;
		}
		else if (interval.equals("Daily")) {
			result = "Sales By Day of Week" + " For " + service + subtitle;
		}
		else if (interval.equals("Weekly")) {
			result = "Sales By Week" + " For " + service + subtitle;
		}
		else if (interval.equals("Monthly")) {
			result = "Sales By Month" + " For " + service + subtitle;
		}
		else {
			// An unrecognized interval gives just "Sales By", with no service or subtitle.
			result = "Sales By";
		}		
		
		// Only the hourly title gets a date. holdDate is parsed from yyyy-MM-dd and printed as
		// MM/dd/yy; on a ParseException the title is left without it.
		if (interval.equals("Hourly")) {
			
			Calendar cal = Calendar.getInstance();
			
			try {
				cal.setTime(inputFormat.parse(holdDate));
				SimpleDateFormat printFormat = new SimpleDateFormat("MM/dd/yy");
				result += " on " + printFormat.format(cal.getTime());
			} catch (ParseException e) {
				//We won't concatenate anything onto the title string
			}

			
		}
		
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		

	}

	/**
	 * Resets all four tabs to the normal style and then highlights the clicked one. It stores the
	 * matching interval in params and resends the request with the current method. Only the four
	 * option views are registered with this listener.
	 */
	public void onClick(View view) {
		
		if (view instanceof TextView) {
		
			//Make all of the buttons normal first
			((TextView)rootView.findViewById(R.id.option1)).setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.selected_tab));
			((TextView)rootView.findViewById(R.id.option2)).setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.selected_tab));
			((TextView)rootView.findViewById(R.id.option3)).setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.selected_tab));
			((TextView)rootView.findViewById(R.id.option4)).setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.selected_tab));
			
			//Make all of the texts normal first
			((TextView)rootView.findViewById(R.id.option1)).setTextColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));
			((TextView)rootView.findViewById(R.id.option2)).setTextColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));
			((TextView)rootView.findViewById(R.id.option3)).setTextColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));
			((TextView)rootView.findViewById(R.id.option4)).setTextColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));

			//Make the one we clicked a different color now
			if (view.getId() == R.id.option1) {
				
				interval = "Hourly";
				((TextView)rootView.findViewById(R.id.option1)).setTextColor(Color.WHITE);
				((TextView)rootView.findViewById(R.id.option1)).setBackgroundColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));
				
			}
			else if (view.getId() == R.id.option2) {
				
				interval = "Daily";
				((TextView)rootView.findViewById(R.id.option2)).setTextColor(Color.WHITE);
				((TextView)rootView.findViewById(R.id.option2)).setBackgroundColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));
				
			}
			else if (view.getId() == R.id.option3) {
				
				interval = "Weekly";
				((TextView)rootView.findViewById(R.id.option3)).setTextColor(Color.WHITE);
				((TextView)rootView.findViewById(R.id.option3)).setBackgroundColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));
				
			}
			else if (view.getId() == R.id.option4) {
				
				interval = "Monthly";
				((TextView)rootView.findViewById(R.id.option4)).setTextColor(Color.WHITE);
				((TextView)rootView.findViewById(R.id.option4)).setBackgroundColor(this.getActivity().getResources().getColor(R.color.epicor_gray_color));
				
			}
			
			//Update the params hashmap
			params.put("Interval", interval);
			
			
			//Update the chart
			progress = ProgressDialog.show(this.getActivity(), null, "Loading data.", true);
			
			new SoapTask(service, new handleResponse(this), params).execute(method);
			
		}
		
	}

	
	/**
	 * Axis label format that follows the same thousands rules as formatStringForK, for long and
	 * double values.
	 */
	private class GraphYLabelFormat extends NumberFormat {
		public StringBuffer format(long label, StringBuffer result, FieldPosition position) {
			
			String s = "";
			
			if (label >= 1000.0 || label <= -1000.0) {
				
				// Floating division keeps the fraction, so 1500 gives 1.5 and prints "1.5 K".
				double formattedLabel = label / 1000.0;
				
				if (formattedLabel == Math.floor(formattedLabel)) {
					s = String.format("%.0f",formattedLabel);	
				}
				else {
					s = String.format("%.1f",formattedLabel);
				}
				
				s += " K";
				
			}
			else {
				
				// Rounding a long leaves it unchanged, so 250 prints "250".
				s = String.format("%d", Math.round((double)label));
				
			}
			
			
			result.append(s);
			
			return result;
		}

		public StringBuffer format(double label, StringBuffer result, FieldPosition position) {
			
			String s = "";
			
			if (label >= 1000 || label <= -1000) {
				
				double formattedLabel = label / 1000.0;
				
				if (formattedLabel == Math.floor(formattedLabel)) {
					s = String.format("%.0f",formattedLabel);	
				}
				else {
					s = String.format("%.1f",formattedLabel);
				}
				
				s += " K";
				
			}
			else {
				
				s = String.format("%d", Math.round(label));
				
			}
			
			
			result.append(s);
			
			return result;
		}
		
		/**
		 * Only formatting is supported; parsing always returns null.
		 */
		public Number parse(String source, ParsePosition parsePosition) {
			return null;
		}	    
	    
	}
	
	
    /**
     * Maps an x value to its point's label: the value's text is parsed as a float and rounded, so
     * 2.0 gives index 2. An index outside salesData throws.
     */
    private class GraphXLabelFormat extends Format {

		public StringBuffer format(Object value, StringBuffer buffer,
				FieldPosition position) {

			int index = Math.round(Float.parseFloat(value.toString()));
			HashMap<String, String> dataPoint = salesData.get(index);
			
			buffer.append((String)dataPoint.keySet().toArray()[0]);

			return buffer;
		}

		public Object parseObject(String source, ParsePosition position) {
			
			
			// Parsing is not supported and always returns -1.
			return -1;
		}
    	
    }

    /**
     * Bar chart subclass that keeps BarChart's drawing except for the y labels.
     */
    private class CustomBarChart extends BarChart {

		public CustomBarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
			super(dataset, renderer, type);
		}

		//Y labels are not drawn
		@Override
		protected void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint, int maxScaleNumber,
				int left, int right, int bottom, double[] yPixelsPerUnit, double[] minY) {
		}

    }

	
	
	/**
	 * Completion listener passed to each SoapTask. It holds the fragment so it can call
	 * plotSalesData, and it reads the fragment's fields directly.
	 */
	private class handleResponse implements SoapTaskCompleteListener {
		
		private ImageViewActivity parentView;
		
		public handleResponse(ImageViewActivity parentView) {
			this.parentView = parentView;
		}
		
		public void onTaskComplete(WebServiceResponse response) {
			
			//Only handle the response while our progress dialog is there to be removed
			if (progress != null && progress.isShowing()) {
			
				// dismiss can throw if the dialog's window is gone; the handler then returns
				// without touching any views.
				try {
					
					progress.dismiss();
					
				}catch (Exception e) {
					//If we get an error here don't execute anything
					return;
				}						
			
				//Check to make sure we didn't get an error.
				if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
					
					// Methods ending in ChartData return children with Label and Sales fields;
					// every other method returns one ImageAsBase64 field.
					if (method.endsWith("ChartData")) {
						
						salesData = new ArrayList<HashMap<String, String>>();
						
						//Collect each label and its sales value.
						WebServiceResponseData rootDataObject = response.getData();
						// Each child gets its own map, so repeated labels stay as separate points.
						for(WebServiceResponseData childDataObject : rootDataObject.getChildren()) {
							
							HashMap<String, String> dataPoint = new HashMap<String, String>();
							dataPoint.put(childDataObject.getField("Label"), childDataObject.getField("Sales"));
							salesData.add(dataPoint);
						}
						
						// An empty result shows the no-data text; plotSalesData then hides the
						// chart container.
						if (rootDataObject.getChildren().size() > 0) {
							noDataTextView.setVisibility(View.GONE);
							totalText.setVisibility(View.VISIBLE);
						}
						else {
							noDataTextView.setVisibility(View.VISIBLE);
							totalText.setVisibility(View.GONE);						
						}
						 	
						parentView.plotSalesData();	
					}
					else {
						
						noDataTextView.setVisibility(View.GONE);
						
						String base64EncodedImage = response.getField("ImageAsBase64");
						// The web view that replaced the layout in onCreateView shows the image,
						// since the image view went with the rest of that layout.
						if (webView) {
							((WebView)rootView.findViewById(WEB_VIEW_ID)).loadData("<img src=\"data:image/png;base64," + base64EncodedImage + "\"/>", "text/html", null);
						}
						else {
							// Base64.decode throws IllegalArgumentException on malformed text.
							// decodeByteArray returns null for bytes that are not an image, and
							// that null bitmap clears the image view.
							byte[] decodedString = Base64.decode(base64EncodedImage,Base64.DEFAULT);
								
							Bitmap b = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
							
							ImageView imageView = (ImageView)rootView.findViewById(R.id.ImageView);
							imageView.setImageBitmap(b);
						}
					}

			
				}
				else { //server error
						// Any response type other than Success shows an alert with the type and
						// the server message.
						Utility.showAlert(ImageViewActivity.this.getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
				}			
			
			}
			
		}
		
	}
	
/**
 * Fetches again only when something changed since the last request. That means the selected date
 * changed, or, for the Department and Class services, the store-data preference changed. It also
 * reloads for those services when the preference is "1" and the store override changed.
 */
public void reloadData() {
		
		//Check if the preference changed or the date
		MobileManagerStaticInfo staticInfo = (MobileManagerStaticInfo)this.getActivity().getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext());
		
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String date = simpleDate.format(staticInfo.getSelectedDate().getTime());
		String holdStoreOverride = prefs.getString("store_data_preference", "0");
		
		boolean reload = false;
		
		if (!date.equals(this.holdDate)) {
			
			reload = true;
			
		}
		else if ((service.equals("Department") || service.equals("Class")) && !holdStoreOverridePreference.equals(holdStoreOverride)) {
			
			reload = true;
			
		}
		else if ((service.equals("Department") || service.equals("Class")) && (holdStoreOverride.equals("1") && !holdStore.equals(staticInfo.getStoreOverride()))) {
			
			reload = true;
			
		}
		
		if (reload) {
			
			params.put("Date", date);
			
			// Preference "0" drops the ByStore variant, except for SalesByStoreChartData, which
			// keeps its name. For example SalesByDepartmentByStoreChartData becomes
			// SalesByDepartmentChartData. The StoreOverride parameter is also removed.
			if (holdStoreOverride.equals("0")) {

				if (this.method.contains("ByStore") && !this.method.equals("SalesByStoreChartData")) {
					this.method = this.method.replace("ByStore", "");
				}
				
				if (params.containsKey("StoreOverride")) {
					
					params.remove("StoreOverride");
					
				}
				
				
			}
			else {
				
				// Otherwise Department and Class methods switch to their ByStore variant, so
				// SalesByClassChartData becomes SalesByClassByStoreChartData. The method name must
				// contain ChartData, or substring throws.
				if (!this.method.contains("ByStore") && (service.equals("Class") || service.equals("Department"))) {
					this.method = this.method.substring(0, this.method.indexOf("ChartData")) + "ByStoreChartData";
				}
				
				// An empty override removes the parameter instead of sending an empty value.
				if (!staticInfo.getStoreOverride().equals("")) {
					
					params.put("StoreOverride", staticInfo.getStoreOverride());
					
				}
				else if (params.containsKey("StoreOverride")) {
					
					params.remove("StoreOverride");
					
				}
				
				
			}
			
			// Snapshots are updated before the request goes out, so the next reloadData compares
			// against this load.
			this.holdDate = date;
			this.holdStore = staticInfo.getStoreOverride();
			this.holdStoreOverridePreference = holdStoreOverride;
			
			progress = ProgressDialog.show(this.getActivity(), null, "Loading data.", true);
			noDataTextView.setVisibility(View.GONE);
			new SoapTask(service,new handleResponse(this),params).execute(this.method);			
			
			
		}

	}

	/**
	 * Builds and sends a SOAP 1.1 request synchronously and returns the response body cast to
	 * SoapObject. The method name picks which argument properties are added. Names outside the
	 * listed ones, including the ChartData methods, get only AuthenticationID. A primitive
	 * response makes the cast throw ClassCastException.
	 */
	public SoapObject soap(String method,String soapAction,String namespace,String url) throws IOException, XmlPullParserException{

	    //Add the method into namespace
		SoapObject request = new SoapObject(namespace, method);

	    //Add the parameters into this method
		request.addProperty("AuthenticationID", "5");
		
		if (method.equals("SalesByStore")) {
			
		    request.addProperty("StoreNumber",this.passedBundle.getString("StoreNumber"));
		    request.addProperty("Interval",interval);
			
		}
		else if (method.equals("SalesByDepartment")) {
			
			request.addProperty("DepartmentNumber",this.passedBundle.getString("DepartmentNumber"));
			request.addProperty("Interval",interval);
			
		}
		else if (method.equals("SalesByClass")) {
			
			request.addProperty("ClassNumber",this.passedBundle.getString("ClassNumber"));
			request.addProperty("Interval",interval);
			
		}
		else if (method.equals("SalesByEmployee")) {
			
			request.addProperty("EmployeeID",this.passedBundle.getString("EmployeeID"));
			request.addProperty("Interval",interval);
			
		}
		else if (method.equals("ItemStatus")) {
			
			request.addProperty("SKU",this.passedBundle.getString("SKU"));
			request.addProperty("Interval",interval);
			
		}
		else if (method.equals("CashBalanceByTerminalByClerkList")) {
			
			request.addProperty("StoreNumber", this.passedBundle.getString("StoreNumber"));
			
		}
	    //Declare the version of the SOAP request
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

	    envelope.setOutputSoapObject(request);
	    // Makes ksoap2 encode the request in the form .NET web services expect.
	    envelope.dotNet = true;

	    //this is the actual part that will call the webservice
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
	    // With debug on, the transport keeps the raw request and response text after each call.
	    androidHttpTransport.debug = true;                              
	    
	    
	    
	    // Blocking network call; Android forbids it on the main thread, so callers must run it in
	    // the background.
	    androidHttpTransport.call(soapAction, envelope);

	    // Get the SoapResult from the envelope body.
	    Object result = envelope.getResponse();
	
	    return (SoapObject) result;
	}	
	
}
