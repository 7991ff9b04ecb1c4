/*
 * Builds the side navigation menu as a list of label and string-resource pairs, and rebuilds it on
 * every resume from the saved auth type and the start-up object's feature flags. The host activity
 * must implement MenuSelectionListener, which onAttach enforces. Each click forwards the tapped
 * item's resource id and label to that listener. The inner adapter draws rows straight from
 * menuList: it highlights the row at currentItem and turns the final login row into a user row
 * whose picture and name depend on authType and values read from "shared_pref". onCreate must run
 * before onResume, because refreshMenuItems notifies the adapter it creates.
 */
package com.velritra.radio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.velritra.radio.R;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.CustomProfilePictureView;
import com.velritra.radio.views.RoundedNetworkImageView;

import java.util.HashMap;
import java.util.Vector;

public class MenuListFragment extends ListFragment {

	/**
	 * Opened in onCreate from the "shared_pref" file; it supplies the auth type and the signed-in
	 * user's id, name and picture URL.
	 */
	SharedPreferences sPref;

	/**
	 * Replaced wholesale by refreshMenuItems; the adapter reads this field directly, so its
	 * indexes are the list's row positions.
	 */
	Vector<mKeyValue> menuList;
	menuAdapter mAdapter;

	/**
	 * Holds a row position, not a resource id, so a refresh that drops optional items can shift
	 * which item it points to. For example, with events off, position 3 holds Contests instead of
	 * Events.
	 */
	private int currentItem = 0;
	private MenuSelectionListener menuSelectionListener;

	private static final String TAG = Utils.makeLogTag(MenuListFragment.class);
	public static final HashMap<Integer, Integer> menuMapping = new HashMap<Integer, Integer>();

	public static interface MenuSelectionListener {
		public void menuOptionSelected(int menuValue, String menuKey);
	}

	/**
	 * Cached in onResume so that getView can choose the login row's look without reading
	 * preferences for the mode on every bind.
	 */
	int authType = 0;

	@Override
	public void onResume() {
		super.onResume();
		// NO_AUTH_MODE is the default when the key was never saved, which hides both thumbnails in
		// the login row.
		authType = sPref.getInt("auth_type", Commons.NO_AUTH_MODE);
		refreshMenuItems();
	}

	public void refreshMenuItems() {

		// A fresh vector on each call, so repeated resumes never append duplicate items.
		menuList = new Vector<mKeyValue>();

		menuList.add(new mKeyValue(this.getString(R.string.menu_item_live),
				R.string.menu_item_live));
		menuList.add(new mKeyValue(this.getString(R.string.menu_item_on_deman),
				R.string.menu_item_on_deman));
		menuList.add(new mKeyValue(this.getString(R.string.menu_item_rj),
				R.string.menu_item_rj));
		// Optional items are added only when their flag is exactly 1; any other value omits the
		// item and moves every later item up one position.
		if (AppState.getStartUpObject().getEventsStatus() == 1)
			menuList.add(new mKeyValue(
					this.getString(R.string.menu_item_events),
					R.string.menu_item_events));
		if (AppState.getStartUpObject().getContestStatus() == 1)
			menuList.add(new mKeyValue(
					this.getString(R.string.menu_item_contests),
					R.string.menu_item_contests));
		menuList.add(new mKeyValue(this.getString(R.string.menu_item_voicebox),
				R.string.menu_item_voicebox));
		if (AppState.getStartUpObject().getPollStatus() == 1)
			menuList.add(new mKeyValue(this.getString(R.string.menu_item_polls),
					R.string.menu_item_polls));
		menuList.add(new mKeyValue(this.getString(R.string.menu_item_shows),
				R.string.menu_item_shows));
		menuList.add(new mKeyValue(this.getString(R.string.menu_item_downloads),
				R.string.menu_item_downloads));
		menuList.add(new mKeyValue(this.getString(R.string.menu_item_playlist),
				R.string.menu_item_playlist));
		// Login is always added last, and onListItemClick relies on it sitting at the final
		// position.
		menuList.add(new mKeyValue(this.getString(R.string.menu_item_login),
				R.string.menu_item_login));

		// mAdapter already exists here because onCreate runs before onResume.
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sPref = getActivity().getSharedPreferences("shared_pref",
				Context.MODE_PRIVATE);
		mAdapter = new menuAdapter();

		setListAdapter(mAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(0);
		view.setBackgroundColor(getResources().getColor(
				R.color.menu_background_color));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position indexes menuList directly, because the adapter maps rows one-to-one onto
		// it.
		mKeyValue value = menuList.elementAt(position);
		// Sends the resource id, which stays the same in every language, together with the
		// displayed label.
		menuSelectionListener.menuOptionSelected(value.value, value.key);
		// The last item (login) is not kept as the highlighted selection
		if (position != menuList.size() - 1) {
			currentItem = position;
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throwing here guarantees menuSelectionListener is set before any click can arrive.
		if (!(activity instanceof MenuSelectionListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ MenuSelectionListener.class.toString());
		} else {
			menuSelectionListener = (MenuSelectionListener) activity;
		}
	}

	/**
	 * Pairs a menu label with the string resource id it came from; getView and the listener
	 * callback use that id as the item's identity.
	 */
	private class mKeyValue {
		public String key;
		public int value;

		public mKeyValue(String key, int value) {
			super();
			this.key = key;
			this.value = value;
		}

	}

	private class menuAdapter extends BaseAdapter {

		/**
		 * Created when onCreate builds the adapter, at which point getActivity() is already
		 * attached.
		 */
		LayoutInflater mInflater = LayoutInflater.from(getActivity());

		@Override
		public int getCount() {
			// Covers the time before the first refreshMenuItems call, while menuList is still
			// null.
			if (menuList == null) {
				return 0;
			} else {
				return menuList.size();
			}
		}

		@Override
		public Object getItem(int pos) {
			return menuList.elementAt(pos);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			View view = convertView;
			// Rows are recycled, so every branch below sets visibility and background explicitly
			// rather than trusting the inflated defaults.
			if (view == null) {
				view = mInflater.inflate(R.layout.list_item_menu, parent, false);
			}

			((TextView) view.findViewById(R.id.text1)).setText(menuList
					.elementAt(pos).key);

			// Matched by resource id rather than position, so the login row is recognised however
			// many optional items are present.
			if (menuList.get(pos).value == R.string.menu_item_login) {
				// A recycled view may come from the highlighted row.
				view.setBackgroundColor(getResources().getColor(
						R.color.menu_background_color));

				// Case 3 shows only the name.
				switch (authType) {
				case Commons.NO_AUTH_MODE:
					view.findViewById(R.id.fb_thumb).setVisibility(View.GONE);
					view.findViewById(R.id.thumb).setVisibility(View.GONE);
					break;
				case Commons.AUTH_FB_MODE:
					view.findViewById(R.id.fb_thumb).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.thumb).setVisibility(View.GONE);

					// With the empty-string defaults, a missing id or name leaves blank text in
					// the row.
					String id = sPref.getString("user_id", "");
					String name = sPref.getString("user_display_name", "");

					((TextView) view.findViewById(R.id.text1)).setText(name);
					((CustomProfilePictureView) view.findViewById(R.id.fb_thumb))
							.setProfileId(id);

					break;
				case Commons.AUTH_GP_MODE:
					view.findViewById(R.id.thumb).setVisibility(View.VISIBLE);
					view.findViewById(R.id.fb_thumb).setVisibility(View.GONE);

					String nme = sPref.getString("user_display_name", "");
					((TextView) view.findViewById(R.id.text1)).setText(nme);

					// Replace the last two characters of the stored picture URL with "40"
					String urlToStore = sPref.getString("user_pic_url", "");
					// For example, a stored URL ending in "x50" becomes one ending in "x40".
					urlToStore = urlToStore.substring(0,
							urlToStore.length() - 2) + "40";

					((RoundedNetworkImageView) view.findViewById(R.id.thumb))
							.setImageUrl(urlToStore, NetworkSingleton
									.getInstance(getActivity())
									.getImageLoader());
					break;
				case Commons.AUTH_R8_MODE:
					view.findViewById(R.id.fb_thumb).setVisibility(View.GONE);
					view.findViewById(R.id.thumb).setVisibility(View.GONE);
					String username = sPref.getString("user_display_name", "");
					((TextView) view.findViewById(R.id.text1))
							.setText(username);
					break;
				}

			} else {

				view.findViewById(R.id.fb_thumb).setVisibility(View.GONE);
				view.findViewById(R.id.thumb).setVisibility(View.GONE);

				// onListItemClick never stores the last position, so a click never moves the
				// highlight onto the login row.
				if (pos == currentItem) {
					view.setBackgroundColor(getResources().getColor(
							R.color.MENU_HIGHLIGHT_COLOR));
				} else {
					view.setBackgroundColor(getResources().getColor(
							R.color.menu_background_color));
				}
			}

			return view;
		}
	}
}
