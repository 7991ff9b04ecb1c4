/*
 * Reads an on-demand category object and a program id from the launching intent and exposes them
 * through the CategoryDetailsListener getters, so the details fragment can get them from its host.
 * closeMe lets that fragment finish the activity through Utils.finishActivity. Both extras are
 * read before setContentView, so they are in place before the layout is inflated. The dialog
 * callbacks have no behavior here.
 */
package com.velritra.radio.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.DialogFragment;

import com.dr.objects.OnDemandCategoryObj;
import com.velritra.radio.R;
import com.velritra.radio.fragment.OnDemandDetailsFragment;
import com.velritra.radio.util.Utils;

public class OnDemandDetailsActivity extends ToolBarSlidingBaseActivity implements OnDemandDetailsFragment.CategoryDetailsListener{

	public static final String TAG=Utils.makeLogTag(OnDemandDetailsActivity.class);
	private OnDemandCategoryObj categoryObject;
	private String catId;
	private String programId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		categoryObject=(OnDemandCategoryObj) getIntent().getSerializableExtra("category_obj");
		programId=getIntent().getStringExtra("progId");
		setContentView(R.layout.activity_ondemand_details);
		setToolBarTitle("On Demand");
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
												@Override
												public boolean onCreateOptionsMenu(Menu menu) {
													// Inflate the menu; this adds items to the action bar if it is present.
													getMenuInflater().inflate(R.menu.menu_home, menu);
													// Only the search action of the home menu is made
													// visible here.
													menu.findItem(R.id.action_search).setVisible(true);
													return true;
												}
												
												
												@Override
												protected int getNavigationIconDrawable() {
													return R.drawable.livepage5_close;
												}
												

												@Override
												public void onDialogPositiveClick(DialogFragment dialog) {
													
												}
												
												@Override
												public void onDialogNegativeClick(DialogFragment dialog) {
												}

	@Override
	public OnDemandCategoryObj getCategoryObject() {
		return categoryObject;
	}

	@Override
	public String getProgramId() {
		// Returns null when the launching intent had no "progId" extra.
		return programId;
	}

	@Override
	public void closeMe() {
		Utils.finishActivity(this);
	}
}
