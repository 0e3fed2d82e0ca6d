/*
 * A fragment that sends a report by email. It shows the "Text" argument as a description and
 * pre-fills the email field from the default shared preference "email_preference". Pressing the
 * button shows a blocking progress dialog and runs a SoapTask "RunTask" under "User" with the
 * session token, the report id and the typed address. handleTask then closes the dialog and shows
 * an alert whose OK button pops the back stack.
 */
package com.zalrador.mobilebase.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.HashMap;

public class EmailActivity extends Fragment implements View.OnClickListener {

	View rootView;
	ProgressDialog progress;
	private String reportId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.emailview, container, false);
		Bundle arguments = getArguments();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());

		// Kept for onClick, which sends it as "Guid"; getArguments must not be null here, or these
		// calls throw.
		reportId = arguments.getString("Id");
		TextView description = (TextView) rootView
				.findViewById(R.id.TextViewDesc);
		description.setText(arguments.getString("Text"));
		// The same variable is reused, which works because EditText is a TextView subclass.
		description = (EditText) rootView.findViewById(R.id.EditTextEmail);
		description.setText(settings.getString("email_preference", ""));
		Button button = (Button) rootView.findViewById(R.id.ButtonEmail);
		button.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onClick(View view) {
		// The progress field is shared with handleTask, which only reacts while this dialog is
		// still showing.
		progress = ProgressDialog.show(getActivity(), null,
				"Submitting report.", true);
		HashMap<String, String> par = new HashMap<String, String>();
		par.put("AuthenticationID", Utility.getToken());
		par.put("Guid", reportId);
		par.put("EmailAddress",
				((EditText) rootView.findViewById(R.id.EditTextEmail)).getText()
						.toString());
		SoapTask task = new SoapTask("User", new handleTask(), par);
		task.execute("RunTask");
        Log.d("", reportId);
	}

	private class handleTask implements SoapTaskCompleteListener {
		public void onTaskComplete(WebServiceResponse response) {
			// If the dialog is already gone, or dismiss throws, the response is dropped and no
			// alert appears.
			if (progress != null) {
				if (progress.isShowing()) {
					try {
						progress.dismiss();
					} catch (Exception e) {
						return;
					}
					// Success and error alerts both use this listener, so either way OK leaves
					// this fragment.
					DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							getFragmentManager().popBackStack();
						}
					};
					if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
						Utility.showAlertBase(getActivity(),
								"Report Submitted", ok);
					} else {
						Utility.showAlertBase(
								getActivity(),
								"Error: "
										+ response.getResponseType().toString()
										+ " "
										+ response.getResponseMessage(), ok);
					}
				}
			}
		}
	}
}
