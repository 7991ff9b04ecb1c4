/*
 * Shows the event details screen by inflating fragment_event_details into its container without
 * attaching it; there is no other state or behaviour, apart from a log tag built by
 * Utils.makeLogTag.
 */
package com.velritra.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velritra.radio.R;
import com.velritra.radio.util.Utils;

public class EventDetailsFragment extends Fragment {
	public static final String TAG = Utils.makeLogTag(EventDetailsFragment.class);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_event_details, container, false);
	}

}
