/*
 * Inflates the first find-password screen and keeps its send-code view so that the host can switch
 * its clickability.
 */
package com.ixvetro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetro.app.R;

public class FindPasswordFragment extends Fragment {
	
	private TextView sendCodeTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View v = inflater.inflate(R.layout.find_pwd_1, container, false);
		sendCodeTextView = (TextView) v.findViewById(R.id.fp_getcode);
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Valid only after onCreateView has run; before that, sendCodeTextView is null.
	 */
	public void setSendCodeState(boolean state){
		sendCodeTextView.setClickable(state);
	}
}
