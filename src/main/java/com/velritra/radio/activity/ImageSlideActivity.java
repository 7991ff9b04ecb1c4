/*
 * Shows a swipeable gallery for an event or a contest passed as the "object" extra, building a
 * SwipeAdapter over that object's image list and attaching it to a ViewPager. The adapter's
 * item-change callback moves the pager to the reported position. If the extra is neither type, the
 * pager gets no adapter and stays empty. The options menu is reported as created and every item as
 * handled, without any action.
 */
package com.velritra.radio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.dr.objects.EventDetailsObj;
import com.velritra.radio.R;
import com.dr.objects.ContestDetailsObj;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.SwipeAdapter;

public class ImageSlideActivity extends ToolBarSlidingBaseActivity {

    public static final String TAG = Utils.makeLogTag(ImageSlideActivity.class);

    ViewPager viewPager;
    EventDetailsObj eventDetailsObj;
    ContestDetailsObj contestDetailsObj;

    @Override
    protected int getNavigationIconDrawable() {
        return R.drawable.livepage5_close;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SwipeAdapter adapter = null;
        // The instanceof checks also rule out a missing extra, since null is an instance of
        // neither type.
        if(getIntent().getSerializableExtra("object") instanceof EventDetailsObj) {
            eventDetailsObj = (EventDetailsObj) getIntent().getSerializableExtra("object");
            // The listener refers to the viewPager field, which is only assigned after
            // setContentView below.
            adapter = new SwipeAdapter(this, eventDetailsObj.getEventImages(), new SwipeAdapter.ItemChangeListener() {
                @Override
                public void itemChanged(int position) {
                    viewPager.setCurrentItem(position);
                }
            });
        } else if(getIntent().getSerializableExtra("object") instanceof ContestDetailsObj) {
            contestDetailsObj = (ContestDetailsObj) getIntent().getSerializableExtra("object");

            adapter = new SwipeAdapter(this, contestDetailsObj.getContestGallery(), new SwipeAdapter.ItemChangeListener() {
                @Override
                public void itemChanged(int position) {
                    viewPager.setCurrentItem(position);
                }
            });
        }

        setContentView(R.layout.activity_image_slide);

        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        // The title view is blanked rather than filled from the passed object.
        titleTxt.setText("");

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        if(adapter != null)
            viewPager.setAdapter(adapter);
        // Opens on the first image.
        viewPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
