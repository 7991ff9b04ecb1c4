/*
 * Shows the fixed fragment_rjdetails layout; it binds no data and holds no state.
 */
package com.velritra.radio.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velritra.radio.R;

public class RJDetailsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_rjdetails, container, false);
	}
}
