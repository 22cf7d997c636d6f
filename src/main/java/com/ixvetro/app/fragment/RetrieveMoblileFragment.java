/*
 * Supplies the mobile-retrieval form's view only; no listeners are attached here.
 */
package com.ixvetro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetro.app.R;

/**
 * 通过手机找回
 */
public class RetrieveMoblileFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_retrieve_mobile, container, false);
	}
}
