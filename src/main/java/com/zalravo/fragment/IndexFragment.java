/*
 * Home tab fragment whose whole view is the index_fragment layout, inflated unattached so the
 * fragment manager adds it to the container.
 */
package com.zalravo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalravo.R;

/**
 * The home tab.
 */
public class IndexFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_fragment, container, false);
	}
}
