/*
 * Inflates the set-password layout into its container and logs the start and resume callbacks; it
 * reads no input and keeps no view references.
 */
package com.ixvetro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvetro.app.R;

public class SetPasswordFragment extends Fragment{
	
	private EditText newPwdText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		return inflater.inflate(R.layout.set_pwd, container, false);
	}
	
	@Override
	public void onResume() {
		// Logged at error level under the "set pwd" tag so the callback order can be traced; for a
		// resumed fragment, start is logged before resume.
		Log.e("set pwd", "resume");
		super.onResume();
	}
	
	@Override
	public void onStart() {
		Log.e("set pwd", "start");
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
