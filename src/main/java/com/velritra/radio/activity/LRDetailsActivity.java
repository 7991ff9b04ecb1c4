/*
 * Shows one live program's details from the intent's "object" extra and lets the user toggle a
 * reminder for it on the server. onCreate fills the views, then looks up the program id in the
 * startup customer status notify list to preset the switch. A switch change stores the chosen
 * state in isPinned and opens a dialog: a login prompt when the stored auth type is no-auth,
 * otherwise a confirm dialog whose positive click calls setReminder or deletePinned depending on
 * isPinned. Negative clicks and failed requests set the switch back through
 * changeReminderButtonStatus.
 */
package com.velritra.radio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.LRScheduleObj;
import com.dr.objects.NotifyObj;
import com.dr.objects.ResponseObj;
import com.velritra.radio.R;
import com.velritra.radio.media.ReminderHandler;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LRDetailsActivity extends ToolBarSlidingBaseActivity {

	public static final String TAG=Utils.makeLogTag(LRDetailsActivity.class);
	private SharedPreferences pref;
	/**
	 * Reminder entry for this program, or null until it is found in the startup list or built
	 * after a successful set; deletePinned sends its reminder id.
	 */
	NotifyObj notifyObj;
	/**
	 * Switch state the user last chose; the dialog callbacks read it to choose between setting and
	 * removing the reminder.
	 */
	boolean isPinned=false;
	private LRScheduleObj obj;
	private Switch reminderToggle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lrdetails);
		pref=getSharedPreferences("shared_pref", MODE_PRIVATE);
		reminderToggle=(Switch)findViewById(R.id.toggle_reminder);
		// The id of this object drives the notify-list lookup and both server requests.
		obj=(LRScheduleObj)getIntent().getSerializableExtra("object");
		updateContents(obj);
		
		// Each link of the chain is checked before the list is read; if any is null the switch
		// starts unchecked.
		if(AppState.getStartUpObject()!=null&&AppState.getStartUpObject().getCustomerStatus()!=null&&AppState.getStartUpObject().getCustomerStatus().getLrNotify()!=null) {
			ArrayList<NotifyObj> list=AppState.getStartUpObject().getCustomerStatus().getLrNotify();
			if(!list.isEmpty()) {
				for(int i=0;i<list.size();i++) {
					// Matching is by program id; the break keeps the first match, so later
					// duplicates are ignored.
					if(list.get(i).getProgramId().equals(obj.getId())){
						Log.d(TAG, obj.getId() + " true");
						notifyObj=list.get(i);
						isPinned=true;
						break;
					}
				}
			}
		}
		// Set before the listener is attached below, so the preset state does not open a confirm
		// dialog.
		if(isPinned)
			reminderToggle.setChecked(true);
		reminderToggle.setOnCheckedChangeListener(mCheckedChangeListener);
	}

	private void updateContents(LRScheduleObj obj) {
		NetworkImageView networkImageView = findViewById(R.id.banner);
		networkImageView.setImageUrl(obj.getBanner_image_url(), NetworkSingleton.getInstance(this).getImageLoader());
		TextView textView = findViewById(R.id.show_name);
		textView.setText(obj.getProgramName());
		textView = (TextView) findViewById(R.id.rj_name);
		textView.setText(Utils.mergeRjs(obj.getRjList()));
		textView = (TextView) findViewById(R.id.show_time);
		// The text is the show-days string, then the start/end string, then a closing " )".
		textView.setText(Utils.getShowDays(obj.getProgramType()) + Utils.getStartEndTimeString(obj.getStartTime(), obj.getEndTime()) + " )");
		textView = (TextView) findViewById(R.id.show_description);
		textView.setText(obj.getProgramDesc());
	}
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isPinned=isChecked;
			// Unchecking with no known notifyObj leaves no reminder id to remove, so no dialog is
			// shown and the switch is just set to unchecked without the listener.
			if(!isChecked) {
				if (notifyObj != null)
				togglePinItem(isChecked);
				else
					changeReminderButtonStatus(false);
			}
			else 
				togglePinItem(isChecked);
		}
	};

	@Override
	public void onDialogPositiveClick(DialogFragment fragment) {
		// "log_req" comes from togglePinItem when the user is not signed in; the program and its
		// type are passed to SignInActivity along with the pin flag.
		if(fragment.getTag().equals("log_req")) {
			Intent intent=new Intent(getBaseContext(), SignInActivity.class);
			intent.putExtra("pin",true);
			intent.putExtra("media_object",obj);
			intent.putExtra("media_type",getString(R.string.live_prog_type));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if(fragment.getTag().equals("confirm_req")){
			// isPinned holds the state picked before the dialog: false sends a remove request with
			// notifyObj's reminder id, true sends a set request.
			if(!isPinned) {
				deletePinned(notifyObj,getString(R.string.live_prog_type));
			}
			else
				setReminder();
		}

	}

	@Override
	public void onDialogNegativeClick(DialogFragment fragment) {
		if(fragment.getTag().equals("log_req"))
			dismissDialog("log_req");
		else if(fragment.getTag().equals("confirm_req")){
			dismissDialog("confirm_req");
		}
		// Puts the switch back to the opposite of the choice. Example: the user checks the switch,
		// so isPinned is true, then cancels, and the switch is set to unchecked without firing the
		// listener.
		changeReminderButtonStatus(!isPinned);
	}

	private void togglePinItem(boolean isChecked){
		
		// A missing auth_type defaults to NO_AUTH_MODE, so it counts as not signed in.
		if(pref.getInt("auth_type", Commons.NO_AUTH_MODE)==Commons.NO_AUTH_MODE)
			showAlertDialog("log_req",getString(R.string.ask_for_login_head),getString(R.string.reminder_login_req));
		else
		{
			if(isChecked)
				showAlertDialog("confirm_req",getString(R.string.pin_confirm_head),getString(R.string.lr_pin_confirm_msg));
			else
				showAlertDialog("confirm_req",getString(R.string.pin_confirm_head),getString(R.string.lr_pin_remove_msg));
		}
	}
	private void setReminder() {
		// Posts the stored customer id (empty if none is stored), the program id and program type
		// "1".
		String url=Utils.getUrl(getBaseContext())+getResources().getString(R.string.post_set_reminder);
		Map<String,String> map=new HashMap<>();
		map.put(getResources().getString(R.string.param_cust_id),pref.getString("radio_user_id",""));
		map.put(getResources().getString(R.string.param_prog_id),obj.getId());
		map.put(getResources().getString(R.string.param_prog_type),"1");
		PostRequest<ResponseObj> request=new PostRequest<ResponseObj>(TAG, url, ResponseObj.class,null,map, new Response.Listener<ResponseObj>() {
			@Override
			public void onResponse(ResponseObj response) {
				// Only reqStatus 200 counts as success; the new notifyObj keeps the returned
				// reminder id so a later uncheck can delete it.
				if(response.getReqStatus()==200){

					showToast(getString(R.string.reminder_success_msg));
					notifyObj=new NotifyObj();
					notifyObj.setProgramType(obj.getShowType());
					notifyObj.setProgramName(obj.getProgramName());
					notifyObj.setProgramId(obj.getId());
					notifyObj.setStartTime(obj.getStartTime());
					notifyObj.setReminderId(response.getReminderId());
					notifyObj.setStatus("1");
					Log.d(TAG, notifyObj.getProgramId()+" added");
					// updatePins adds the pin to the customer status's notify list.
					Utils.updatePins(getBaseContext(),response.getReminderId(),obj,getString(R.string.live_prog_type));

				}
				else {
					// On failure the switch goes back to unchecked.
					changeReminderButtonStatus(false);
					showToast(getString(R.string.general_error_msg));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				changeReminderButtonStatus(false);
				showToast(getString(R.string.general_error_msg));
				Log.d(TAG,"E R R O R   I N  NETWORK");
				error.printStackTrace();
			}
		});

		NetworkSingleton.getInstance(getBaseContext()).addToRequestQueue(request);

	}
	/**
	 * Only the reminder id is sent; the notifyObj parameter shadows the field.
	 */
	private void deletePinned(final NotifyObj notifyObj, final String progType) {
		String url = Utils.getUrl(getBaseContext()) + getResources().getString(R.string.post_remove_reminder);
		Map<String, String> map = new HashMap<>();
		map.put(getResources().getString(R.string.param_reminder_id), notifyObj.getReminderId());
		PostRequest<ResponseObj> request=new PostRequest<>(TAG, url, ResponseObj.class, null,map, new Response.Listener<ResponseObj>() {
			@Override
			public void onResponse(ResponseObj response) {
				if(response.getReqStatus()==200) {
					showToast("Notification Updated");
					// After a 200 response the local pinned status entries are removed, and for
					// the live program type the local reminder for that program id is deleted too.
					ReminderHandler.deletePinnedStatusObjects(getBaseContext(),notifyObj,progType);
					if (progType.equals(getString(R.string.live_prog_type))) {
						Log.d(TAG, notifyObj.getProgramId() + " removed");
						ReminderHandler.deleteReminder(getBaseContext(), notifyObj.getProgramId());
					}
				}else {
					// On failure the switch goes back to checked, because removal was not
					// confirmed.
					changeReminderButtonStatus(true);
					showToast(getResources().getString(R.string.general_error_msg));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				changeReminderButtonStatus(true);
				showToast(getResources().getString(R.string.general_error_msg));
			}
		});

		NetworkSingleton.getInstance(getBaseContext()).addToRequestQueue(request);
	}
	// Updates the switch without triggering the checked-change listener
	private void changeReminderButtonStatus(boolean status){
		reminderToggle.setOnCheckedChangeListener(null);
		reminderToggle.setChecked(status);
		// Reattached so later taps go through the dialog flow again.
		reminderToggle.setOnCheckedChangeListener(mCheckedChangeListener);
	}

	@Override
	protected int getNavigationIconDrawable() {
		return R.drawable.livepage5_close;
	}

												/**
												 * No menu is inflated, so the toolbar shows no
												 * option items.
												 */
												@Override
												public boolean onCreateOptionsMenu(Menu menu) {
													return true;
												}
												
												@Override
												public boolean onOptionsItemSelected(MenuItem item) {
													// Every item is reported as handled, so none reaches
													// the base class handling.
													return true;
												}
}
