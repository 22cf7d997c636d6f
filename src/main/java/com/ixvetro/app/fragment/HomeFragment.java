/*
 * Supplies the home screen's view only; no listeners are attached here.
 */
package com.ixvetro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetro.app.R;

/**
 * 首页：照片冲印、写真冲印、拍立得入口，按钮由 MainActivity 处理
 */
public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.home, container, false);
	}
}
