/*
 * Provides a screen that unlocks a user account. Tapping the button sends the entered user id and
 * a require-password-change flag to the UnlockUser SOAP operation. handleUnlock closes the
 * progress dialog and reports the outcome, clearing the field on success.
 */
package com.zalrador.mobilebase.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalrador.mobilebase.android.WebServiceResponse.ResponseType;

import java.util.HashMap;

public class UnlockActivity extends Fragment {
	
	View rootView;
	ProgressDialog progress;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    		
        rootView =  inflater.inflate(R.layout.unlock, container,false);

        ((Button)rootView.findViewById(R.id.Button01)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String id = ((EditText)rootView.findViewById(R.id.EditTextUnlock)).getText().toString();

				// An empty id shows a toast and sends no request.
				if (id.equals("")) {
					
					Toast.makeText(getActivity(), "You must enter a user", Toast.LENGTH_SHORT).show();
					return;
				}
				
				CheckBox requirePasswordChange = ((CheckBox)rootView.findViewById(R.id.CheckBoxRequire));

				// The progress dialog is kept so that handleUnlock can dismiss it and tell whether
				// the result should still be shown.
				progress = ProgressDialog.show(getActivity(), null, "Unlocking user.", true);
				
				HashMap<String,String> parameters = new HashMap<String,String>();
				
		        parameters.put("AuthenticationID", Utility.getToken());
		        parameters.put("User", id);
		        parameters.put("StoreNumber", "");
		        // The checkbox state is sent as the string "true" or "false".
		        parameters.put("RequirePasswordChange", "" + requirePasswordChange.isChecked());
		        
		    	new SoapTask("User", new handleUnlock(),parameters).execute("UnlockUser");
			}
		});
        
        return rootView;
    }

    
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
    
	

    private class handleUnlock implements SoapTaskCompleteListener {

		
		@Override
		public void onTaskComplete(WebServiceResponse response) {
			
			// A result is ignored once the progress dialog is gone, and also when dismissing it
			// throws.
			if (progress != null && progress.isShowing()) {
				    
				try {
					
					progress.dismiss();
				} catch (Exception e) {
					
					return;
				}
			
				// On success the user id field is cleared. On failure it keeps its text so the
				// request can be sent again.
				if (response.getResponseType() == ResponseType.Success) {
					
					Utility.showAlert(getActivity(), "User Unlocked");
					((EditText)rootView.findViewById(R.id.EditTextUnlock)).setText("");
				} else if (response.getResponseType() == ResponseType.InternalError) {
					
					// An InternalError gets its own "Request Failed" message, and every other
					// response type shows its type name followed by the message.
					Utility.showAlert(getActivity(), "Request Failed\n\n" + response.getResponseMessage());
				} else {
				
					Utility.showAlert(getActivity(), "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());				
				}
			}
		}
	}
}
