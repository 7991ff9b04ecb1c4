/*
 * Hosts the app's main screen: a navigation drawer whose choices swap fragments into one
 * container, plus startup routing for deep links and push notifications. onCreate reads the launch
 * intent into loadType, path and catId, then onPostCreate calls openApp, which acts on them, for
 * example by opening a live-radio or on-demand detail screen after a network lookup; onPostCreate
 * then selects the live screen. A broadcast receiver tracks which kind of playback the media
 * service reports, and isLiveStreamPlaying passes that to the live fragment. Every onCreate also
 * shows either a countdown dialog with the days left before a fixed cutoff or, once that has
 * passed, a final update dialog.
 */
package com.velritra.radio.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dr.objects.LRScheduleObj;
import com.dr.objects.LiveRadioWithScheduleObj;
import com.dr.objects.OnDemandCategoryObj;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.velritra.radio.R;
import com.velritra.radio.fragment.DownloadListFragment;
import com.velritra.radio.fragment.EventsFragment;
import com.velritra.radio.fragment.LiveRadioFragment;
import com.velritra.radio.fragment.MenuListFragment;
import com.velritra.radio.fragment.OnDemandFragment;
import com.velritra.radio.fragment.PlaylistFragment;
import com.velritra.radio.fragment.RJsFragment;
import com.velritra.radio.fragment.VoiceboxFragment;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HomeActivity extends ToolBarSlidingBaseActivity implements
        MenuListFragment.MenuSelectionListener, LiveRadioFragment.LiveRadioCallBacks {

    /**
     * Intent extra key for the push message text; its presence is what marks an intent as a push
     * notification for handlePushNot.
     */
    public static final String EXTRA_MESSAGE = "message";

    private static final String TAG = Utils.makeLogTag(HomeActivity.class);
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The two playback flags are set together by the play replies in mBroadcastReceiver, so after
     * any play reply exactly one of them is true.
     */
    private boolean isRadioPlaying = false,
            isOnDemandPlaying = false,
            showDemo = false;
    /**
     * Startup routing mode read by openApp: -1 plain launch, 0 deep link in path, 1 live reminder
     * push, 2 on-demand push using catId. It is reset in onCreate so it reflects only the current
     * launch intent.
     */
    private int loadType = -1;
    private String catId = null, path;
    private boolean isReturningBack = false;
    MenuListFragment menuFragment;
    /**
     * Drives the search item's visibility in onCreateOptionsMenu; it is true only while the
     * on-demand screen is selected.
     */
    private boolean showSearch = false;
    SharedPreferences prefs;

    /**
     * Whole days left before the cutoff, filled by getTimeRemaining and kept as a field so
     * showNewVersionDialog can put it in its message.
     */
    private long mDaydiff;

    /**
     * Holds the most recently queued request; each fetch overwrites it.
     */
    PostRequest pReq = null;

    @Override
    protected int getNavigationIconDrawable() {
        return R.drawable.ic_drawer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        path = getIntent().getStringExtra("path");
        loadType = -1;
        // A non-blank path extra means a deep link and takes priority over any push extras on the
        // same intent.
        if(path != null && path.trim().length() > 0){
            loadType = 0;
        } else if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0){
            if (getIntent().getStringExtra(EXTRA_MESSAGE) != null) {
                // Runs before onPostCreate so that the loadType and catId it sets are ready when
                // openApp reads them.
                handlePushNot(getIntent(), false);
            }
        }
        setContentView(R.layout.activity_home);
        menuFragment = (MenuListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_lyt);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mToolBar, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Zero or negative days, including the result after a failed parse, lead to the final
        // dialog, which has no Cancel button.
        int timeRemaining = getTimeRemaining();
        if (timeRemaining >0) {
            showNewVersionDialog();
        }
        else {
            showFinalDialog();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes true so an on-demand push fetches its category right away, since onPostCreate and
        // openApp do not run again for an intent delivered to the existing activity.
        if (intent.getStringExtra(EXTRA_MESSAGE) != null) {
            handlePushNot(intent, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns the whole days from today to a fixed target date, both parsed with the same
     * day-level format, and caches the count in mDaydiff.
     */
    public int getTimeRemaining(){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
        String strDate="October 31 2019";
        Date futureDate;
        try {
            futureDate=simpleDateFormat.parse(strDate);
            // Formatting now and parsing it back drops the time of day, so both dates sit at local
            // midnight and their difference is a whole number of days.
            Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            Log.d(TAG, "Date diff Calendar instance =====> " + currentDate.getTime() +
                    " =====> " + futureDate.getTime());
            long diff = futureDate.getTime() - currentDate.getTime();

            // For example, a diff of 259,200,000 ms divided by 86,400,000 ms per day gives 3;
            // integer division drops any leftover hours, and a target already passed gives a
            // negative count.
            mDaydiff = (diff/(1000*60*60*24));
            Log.d(TAG,"Date diff ======> "+mDaydiff);
            return (int) mDaydiff;

        } catch (ParseException e) {
            e.printStackTrace();
        }catch (java.text.ParseException e){
            e.printStackTrace();
        }


        // Reached only after a parse failure; it returns the previous mDaydiff, which is 0 on
        // first use, so onCreate shows the final dialog.
        return (int) mDaydiff;
    }


    // ------------------- Version Notification ------------------------------
    private void showNewVersionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        builder.setMessage(getString(R.string.new_version)+" "+mDaydiff+" days")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String playstoreUrl = "https://play.google.com/store/apps/details?id=com.media8k.radio";
                        // Opens the store listing through whichever app handles the view intent.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreUrl)));

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Important Announcement");
        alert.show();


    }

    private void showFinalDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // With only a positive button and setCancelable(false), this dialog closes only through
        // Ok, which also opens the store listing.
        builder.setMessage(getString(R.string.final_version_update))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String playstoreUrl = "https://play.google.com/store/apps/details?id=com.media8k.radio";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreUrl)));

                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle("Important Announcement");
        alert.show();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }



    private void handlePushNot(Intent intent, boolean isNewIntent) {
        // A push without not_type is treated as a general message and only shown as a toast.
        switch (intent.getIntExtra("not_type",Commons.PUSH_GEN_NOT)) {
            case Commons.PUSH_GEN_NOT:
                showToast(intent.getStringExtra(EXTRA_MESSAGE));
                break;

            case Commons.PUSH_LR_MSG:
                // Only records the mode; openApp maps 1 to the live screen, the same as a plain
                // launch.
                loadType = 1;
                showToast("Live Program Reminder Time Updated");
                break;

            case Commons.PUSH_OD_MSG:
                loadType = 2;
                // Stored in a field because on first launch openApp case 2 reads it later.
                catId = intent.getStringExtra("odCategoryId");
                // on first launch openApp() loads the category instead
                if(isNewIntent)
                    getCategories(catId, null);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the navigation icon to the drawer's open or closed state after the activity is
        // restored.
        mDrawerToggle.syncState();
        // Acts on the startup mode set in onCreate; the next line then always puts the live screen
        // in the container, which for modes -1 and 1 repeats the same selection.
        openApp();
        menuOptionSelected(R.string.menu_item_live, getString(R.string.menu_item_live));

        // The deferred link result is only logged and does not change routing.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        //process applink data
                        if (appLinkData != null) {
                            Log.i("DEBUG_FACEBOOK_SDK", appLinkData.getArgumentBundle().toString());
                        } else {
                            Log.i("DEBUG_FACEBOOK_SDK", "AppLinkData is Null");
                        }
                    }
                }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // Re-evaluated each time menuOptionSelected calls invalidateOptionsMenu.
        menu.findItem(R.id.action_search).setVisible(showSearch);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume taps on the navigation icon before any other item
        // handling.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Dispatches on the broadcast_type extra using the media service's reply codes; pause,
            // status, seek, skip and continue replies need no change here.
            switch (intent.getExtras().getInt("broadcast_type")) {
                case MediaService.PLAY_LR_REPLY:
                    // Play replies switch the playback flags and build the matching player panel;
                    // init replies only build the panel and leave the flags unchanged.
                    isRadioPlaying = true;
                    isOnDemandPlaying = false;
                    initLRPanel();
                    break;

                case MediaService.PAUSE_LR_REPLY:
                case MediaService.LR_STATUS_REPLY:
                case MediaService.CONTINUE_LR_REPLY:
                    break;

                case MediaService.PLAY_OD_REPLY:
                    isRadioPlaying = false;
                    isOnDemandPlaying = true;
                    initODPanel();
                    break;

                case MediaService.PAUSE_OD_REPLY:
                case MediaService.SEEK_OD_REPLY:
                case MediaService.NEXT_OD_REPLY:
                case MediaService.PREV_OD_REPLY:
                case MediaService.STATUS_OD_REPLY:
                case MediaService.CONTINUE_OD_REPLY:
                    break;

                case MediaService.ERROR_REPLY:
                    showToast(getString(R.string.player_error_msg));
                    break;

                case MediaService.INIT_LR_PLAYER_REPLY:
                    initLRPanel();
                    break;

                case MediaService.INIT_OD_PLAYER_REPLY:
                    initODPanel();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return mBroadcastReceiver;
    }

    @Override
    public void menuOptionSelected(int id, String title) {
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);

        // An ad is shown for every selection; the downloads branch hides it again straight after.
        showAd();

        switch (id) {
            case R.string.menu_item_live:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new LiveRadioFragment(), LiveRadioFragment.TAG)
                        .commit();
                break;

            case R.string.menu_item_on_deman:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new OnDemandFragment(), OnDemandFragment.TAG)
                        .commit();
                break;


            case R.string.menu_item_rj:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new RJsFragment(), RJsFragment.TAG)
                        .commit();
                break;

            case R.string.menu_item_events:
                openEventFrag("events");

                break;

            case R.string.menu_item_contests:
                openEventFrag("contests");
                break;

            case R.string.menu_item_shows:
                openEventFrag("shows");
                break;

            case R.string.menu_item_polls:
                openEventFrag("polls");
                break;

            case R.string.menu_item_playlist:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new PlaylistFragment(), PlaylistFragment.TAG)
                        .commit();
                break;

            case R.string.menu_item_voicebox:
                // voicebox needs a signed-in user
                if(prefs.getInt("auth_type", Commons.NO_AUTH_MODE) == Commons.NO_AUTH_MODE) {
                    showAlertDialog("log_req", getString(R.string.ask_for_login_head), getString(R.string.voicebox_login_req));
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new VoiceboxFragment(), VoiceboxFragment.TAG)
                            .commit();
                }
                break;

            case R.string.menu_item_downloads:
                hideAd();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new DownloadListFragment(), DownloadListFragment.TAG)
                        .commit();
                break;

            case R.string.menu_item_login:
                // Login opens a separate activity and leaves the current fragment in place.
                startActivity(new Intent(this, SignInActivity.class));
                break;

            default:
                break;
        }
        // Skipped for login so the toolbar title and search item keep describing the screen that
        // is still shown.
        if(id != R.string.menu_item_login) {
            setToolBarTitle(title);

            showSearch = id == R.string.menu_item_on_deman;
            // Makes the framework call onCreateOptionsMenu again so the new showSearch value takes
            // effect.
            invalidateOptionsMenu();
        }
        findViewById(R.id.container).setVisibility(View.VISIBLE);
    }

    /**
     * Events, contests, shows and polls share one fragment class, told apart by the screen_type
     * argument.
     */
    private void openEventFrag(String screenType) {
        EventsFragment eventsFrag = new EventsFragment();
        Bundle args = new Bundle();
        args.putString("screen_type", screenType);
        eventsFrag.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, eventsFrag, EventsFragment.TAG)
                .commit();
    }

    @Override
    public boolean isLiveStreamPlaying() {
        // Reports the flag kept up to date by mBroadcastReceiver to LiveRadioFragment through its
        // callback interface.
        return isRadioPlaying;
    }

    @Override
    public void playLiveStream(LiveRadioWithScheduleObj obj) {
        sendLRPlayActionToService(obj);
    }

    private void sendLRPlayActionToService(LiveRadioWithScheduleObj obj) {
    }

    @Override
    public void updateContents() {

    }

    private void openApp() {
        String progId = null;

        // -1 and 1 both land on the live screen.
        switch (loadType) {
            case -1:
            case 1:
                menuOptionSelected(R.string.menu_item_live, getString(R.string.menu_item_live));
                break;

            case 0:
                // deep link path: /<type>/<id>[/<progId>]
                String[] segments = path.trim().split("\\/");
                // A path without the leading slash, such as "odDetails/12", gives only two
                // segments and is rejected here.
                if(segments.length < 3) {
                    showToast("Error in URL format");
                } else if(segments[1].equals("showsDetails") || segments[1].equals("showDetails")) {
                    if (segments[2] != null && segments[2].trim().length() > 0) {
                        getLiveRadioProg(segments[2]);
                    }
                } else if(segments[1].equals("odDetails")) {
                    updateStatus(TAG, "Fetching On Demand Program");
                    // An optional fourth segment names a program inside the category; otherwise
                    // progId stays null.
                    if(segments.length == 4)
                        progId = segments[3];
                    getCategories(segments[2], progId);
                }

                break;

            case 2:
                showToast("Paattiamma says new Program has been added in 8k Radio! Listen now…");
                // Uses the catId stored by handlePushNot during onCreate.
                getCategories(catId, null);
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the full category list and searches it on the device; catId picks the category, and
     * progId, which may be null, is passed through to the details screen.
     */
    private void getCategories(final String catId, final String progId) {
        updateStatus(TAG, "Fetching On Demand Details");

        // The endpoint is the base URL from Utils followed by a path from the resources.
        String url = Utils.getUrl(this) + getResources().getString(R.string.fetch_od_categories);

        pReq = new PostRequest<OnDemandCategoryObj[]>(TAG, url, OnDemandCategoryObj[].class,
                null, null, new Response.Listener<OnDemandCategoryObj[]>() {
            @Override
            public void onResponse(OnDemandCategoryObj[] objs) {
                OnDemandCategoryObj categoryObj = null;

                // Linear search in which the first category with a matching id wins.
                for(OnDemandCategoryObj obj : objs) {
                    if(obj.getId().equals(catId)) {
                        categoryObj = obj;
                        break;
                    }
                }

                // When no category matches, the on-demand list screen is opened after the toast.
                if(categoryObj == null) {
                    showToast(getString(R.string.od_program_not_found));
                    menuOptionSelected(R.string.menu_item_on_deman, getString(R.string.menu_item_on_deman));
                } else {
                    Intent intent = new Intent(HomeActivity.this, OnDemandDetailsActivity.class);
                    intent.putExtra("category_obj", categoryObj);
                    intent.putExtra("progId", progId);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Request failures only show a general error toast and change no screen.
                showToast(HomeActivity.this.getResources().getString(R.string.general_error_msg));
            }
        });

        // The request runs asynchronously; its listeners are called later, not within this method.
        NetworkSingleton.getInstance(this).addToRequestQueue(pReq);
    }


    /**
     * Posts the show id and opens the live program details screen with the returned schedule.
     */
    private void getLiveRadioProg(String showId) {
        updateStatus(TAG, "Fetching Live Radio Program Details");

        String url = Utils.getUrl(this)
                + getResources().getString(R.string.fetch_lr_details);

        HashMap<String, String> params = new HashMap<>();
        params.put("showId", showId);

        pReq = new PostRequest<LRScheduleObj>(TAG, url, LRScheduleObj.class,
                null, params, new Response.Listener<LRScheduleObj>() {
            @Override
            public void onResponse(LRScheduleObj schedule) {
                if(schedule == null) {
                    // Reuses the on-demand not-found message for a missing live program.
                    showToast(getString(R.string.od_program_not_found));
                } else {
                    Intent intent = new Intent(HomeActivity.this, LRDetailsActivity.class);
                    intent.putExtra("object", schedule);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showToast(HomeActivity.this.getResources().getString(R.string.general_error_msg));
            }
        });

        NetworkSingleton.getInstance(this).addToRequestQueue(pReq);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Only the voicebox login prompt uses this tag; positive clicks on any other dialog are
        // ignored.
        if (dialog.getTag().equals("log_req")) {
            startActivity(new Intent(this, SignInActivity.class));
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }
}
