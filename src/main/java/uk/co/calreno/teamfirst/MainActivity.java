/*
 * Hosts the app's main screen: a row of image-button tabs swaps fragments into main_fragment, and
 * the left and right navigation drawers and tab fragments call back into it through the listener
 * interfaces it implements. onCreate prefetches the deals list, wires both drawers, builds the
 * fused location client, starts push registration and loads the user's details. When details
 * arrive, userDetailsUpdated pushes them into both drawers, the team fragment and the city filters
 * of the ticket and store pagers. The location client connects in onStart only after the tutorial
 * has been seen, and its cached fix feeds a registered listener and the detail screen. Each
 * onResume routes unsigned or new users away, then starts a 10-second handler loop that uploads
 * pending redeems; onPause stops it along with location updates.
 */
package uk.co.calreno.teamfirst;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.fragments.DealListPagerFragment;
import uk.co.calreno.teamfirst.fragments.ListFragment;
import uk.co.calreno.teamfirst.fragments.MyTeamFragment;
import uk.co.calreno.teamfirst.fragments.ViewPagerFragment;
import uk.co.calreno.teamfirst.lib.Constants;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.ImagePickerActivity;
import uk.co.calreno.teamfirst.lib.MGDialog;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.menu.NavigationDrawerFragmentLeft;
import uk.co.calreno.teamfirst.menu.NavigationDrawerFragmentRight;
import uk.co.calreno.teamfirst.models.ListItem;
import uk.co.calreno.teamfirst.models.User;
import uk.co.calreno.teamfirst.models.UserDetails;
import uk.co.calreno.teamfirst.my_team_fragments.FragmentTargets;

/**
 * Acts as the callback target for list selection, Play services connection, location fixes, both
 * drawers and the targets screen, so all of these reach the fields below on the UI thread.
 */
public class MainActivity extends ImagePickerActivity implements ListFragment.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, NavigationDrawerFragmentLeft.LeftNavigationDrawerCallbacks, NavigationDrawerFragmentRight.RightNavigationDrawerCallbacks, FragmentTargets.OnTargetsListener {

    /**
     * Request code handed to the Play services error dialog raised in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Location updates are asked for every 10000 ms, and the fastest accepted rate is half of
     * that, 5000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Bundle keys written in onSaveInstanceState and read back in updateValuesFromBundle.
     */
    protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    protected static final String LOCATION_KEY = "location-key";
    protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationDrawerFragmentLeft mLeftDrawerView;
    private NavigationDrawerFragmentRight mRightDrawerView;

    /**
     * Single listener slot; setting a new one replaces the old, and it is notified only through
     * locationUpdated.
     */
    private Constants.ClientLocationListener locationListener;

    /**
     * Starts true, so onConnected begins periodic updates unless a restored bundle stored false.
     */
    private boolean mRequestingLocationUpdates = true;
    /**
     * Latest known fix, or null before any fix; written by onConnected, onLocationChanged and the
     * restored bundle, and read by onItemSelected and locationUpdated.
     */
    protected Location mLastLocation;
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;

    /**
     * Null until the first successful app_users/get response; the redeem loop retries the fetch
     * while it stays null.
     */
    public UserDetails userDetails;

    /* GCM */
    private GoogleCloudMessaging gcm;
    /**
     * Keys inside the GCM preferences file: the cached registration id and the versionCode it was
     * stored under.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Registration id, taken from preferences in onCreate or set by registerInBackground on its
     * worker thread.
     */
    private String gcmId;
    /**
     * Passed to gcm.register; onCreate also re-registers when the cached id equals this value.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Must run in onCreate before onStart, onStop, onResume and onPause, since each of them
     * dereferences mGoogleApiClient without a null check.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // getLastLocation can return null when no fix exists yet; locationUpdated then does
        // nothing.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        locationUpdated();

        // Periodic updates may only be requested on a connected client, which onConnected
        // guarantees.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Until the tutorial has been seen the client never connects, so onConnected never runs and no
     * fix is collected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(User.getHasSeenTutorial(this)) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // disconnect is skipped when onStart did not connect, for example before the tutorial is
        // done.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Fixes are delivered to onLocationChanged; both callers reach this only while the client is
     * connected.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }


    /**
     * High accuracy priority with the 10 s interval and 5 s fastest interval declared above.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Notifies the new listener at once with the cached fix, if there is one, so it need not wait
     * for the next connection.
     */
    public void setLocationListener(Constants.ClientLocationListener locationListener) {
        this.locationListener = locationListener;
        this.locationUpdated();
    }

    /**
     * Keys absent from the bundle leave the field defaults in place: updates on and no location.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {

        Log.i("TeamFirst", "Updating values from bundle");

        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        REQUESTING_LOCATION_UPDATES_KEY);
            }

            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                mLastLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }
        }
    }


    /**
     * Only stores the fix for later reads; it does not call locationUpdated.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // mLastLocation may be null here, and putParcelable stores the null as is.
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, mLastLocation);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void locationUpdated() {
        // Both the listener and a fix must exist; otherwise the call is dropped.
        if(this.locationListener != null && this.mLastLocation != null) {
            this.locationListener.onLocationUpdated(this.mLastLocation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fixes and the pending-redeem loop; handler and runnable are assigned in onResume,
        // which always precedes onPause.
        stopLocationUpdates();
        handler.removeCallbacks(runnable);
    }

    protected void stopLocationUpdates() {
        // Removing updates from a client that is not connected is skipped.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the error code; no resolution is attempted and location stays unavailable.
        Log.i("TeamFirst", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("TeamFirst", "Connection suspended");
        // Reconnects at once; a later onConnected refreshes the fix and restarts updates if the
        // flag is still set.
        mGoogleApiClient.connect();
    }


    /**
     * Store deals pager; the only deals pager that city changes reach.
     */
    private DealListPagerFragment dealListPagerFragment;
    /**
     * Ticket pager, also filtered by city from userDetailsUpdated and the right drawer.
     */
    private ViewPagerFragment ticketListPagerFragment;
    /**
     * Home tab fragment, fed user details and stats clicks.
     */
    private MyTeamFragment myTeamFragment;
    /**
     * Tab buttons; four of them map to fragments and tab_qr opens the scanner instead.
     */
    private ImageButton tab_home;
    private ImageButton tab_online;
    private ImageButton tab_qr;
    private ImageButton tab_store;
    private ImageButton tab_tickets;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout must be set before any findViewById below.
        setContentView(R.layout.activity_main);

        setUpActionBar();

        // fetch the list of deals in the background:
        String url = String.format("deals/list/%d/%d",0,0);

        // The deals request carries no parameters; both ids in the path are zero.
        RequestParams params = new RequestParams();

        // Its success handler only defers to the base handler, so the response is left to
        // CreateaResponseHandler and RestClient with the trailing arguments as given.
        RestClient.get(this, url, params, new CreateaResponseHandler(this){

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

            }

        }, true, true, 7200, "deals_list");

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Restored before buildGoogleApiClient so that onConnected sees the restored update flag
        // and fix.
        updateValuesFromBundle(savedInstanceState);

        // Every field here is null on a new instance, so in onCreate this block always runs.
        if(this.mDrawerLayout == null ||  this.mLeftDrawerView == null || this.mRightDrawerView == null || this.mDrawerToggle == null) {

            this.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            this.mLeftDrawerView = (NavigationDrawerFragmentLeft) getSupportFragmentManager().findFragmentById(
                    R.id.left_drawer);

            this.mRightDrawerView = (NavigationDrawerFragmentRight) getSupportFragmentManager().findFragmentById(
                    R.id.right_drawer);

            // Both drawer fragments are set up against the same DrawerLayout.
            this.mLeftDrawerView.setUp(R.id.drawer_layout, (DrawerLayout) findViewById(R.id.drawer_layout));
            this.mRightDrawerView.setUp(R.id.drawer_layout, (DrawerLayout) findViewById(R.id.drawer_layout));

            // ActionBarDrawerToggle ties together the the proper interactions
            // between the navigation drawer and the action bar app icon.
            this.mDrawerToggle = new ActionBarDrawerToggle(this, this.mDrawerLayout, null, R.string.drawer_open, R.string.drawer_close) {

                // Passing 0 for the right drawer keeps the toggle indicator at rest while that
                // drawer slides; only the left drawer animates it.
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                    if (drawerView != null && drawerView == findViewById(R.id.right_drawer)) {
                        super.onDrawerSlide(drawerView, 0);
                    } else {
                        super.onDrawerSlide(drawerView, slideOffset);
                    }

                }

            };

            // The toggle receives all drawer open, close and slide events through this listener.
            this.mDrawerLayout.setDrawerListener(this.mDrawerToggle);

        }

        // Configures the shared image loader singleton before any fragment loads images.
        initImageLoader(MainActivity.this);

        this.buildGoogleApiClient();

        // Push registration runs only when Play services is available; otherwise checkPlayServices
        // has shown a dialog or finished the activity.
        if(this.checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(this);
            // Empty when nothing is cached or the app version has changed since it was stored.
            gcmId = this.getRegistrationId(this);

            // A missing id triggers a fresh registration; a cached one is re-sent to the backend
            // on each launch.
            if (gcmId.isEmpty() || gcmId.equals(SENDER_ID)) {
                registerInBackground();
            } else {
                sendRegistrationIdToBackend();
            }
        } else {
            Log.i("TeamFirst", "No valid Google Play Services APK found.");
        }

        this.tab_home = (ImageButton)findViewById(R.id.tab_home);
        this.tab_online = (ImageButton)findViewById(R.id.tab_online);
        this.tab_qr = (ImageButton)findViewById(R.id.tab_qr);
        this.tab_store = (ImageButton)findViewById(R.id.tab_store);
        this.tab_tickets = (ImageButton)findViewById(R.id.tab_tickets);

        // TYPE_DEALS selects the store list and TYPE_DISCOUNTS the online list. The online fragment
        // is kept only in the map, so city changes from userDetailsUpdated and the drawer reach
        // only the store fragment.
        this.dealListPagerFragment = DealListPagerFragment.newInstance(DealListPagerFragment.TYPE_DEALS);
        this.ticketListPagerFragment = ViewPagerFragment.newInstance();
        this.myTeamFragment = MyTeamFragment.newInstance();

        // Maps each fragment tab to its fragment; tab_qr is kept out because it launches an
        // activity instead.
        final HashMap<ImageButton, Fragment> fragmentMap = new HashMap<>();

        fragmentMap.put(this.tab_home, this.myTeamFragment);
        fragmentMap.put(this.tab_store, this.dealListPagerFragment);
        // This online discounts pager is created inline and held only by the map.
        fragmentMap.put(this.tab_online, DealListPagerFragment.newInstance(DealListPagerFragment.TYPE_DISCOUNTS));
        fragmentMap.put(this.tab_tickets, this.ticketListPagerFragment);

        // Opens the QR reader activity; the current tab and its colour stay unchanged.
        this.tab_qr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity.this.startActivity(QrCodeReaderActivity.BuiltIntent(MainActivity.this, null, false));
            }

        });

        // Each listener captures its own final entry, so a click selects the fragment paired with
        // that button.
        Iterator it = fragmentMap.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry pair = (Map.Entry) it.next();

            ((ImageButton)pair.getKey()).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Resets all four mapped tabs to black before selectTab tints the chosen one
                    // orange, so only one tab is highlighted.
                    Iterator innerIterator = fragmentMap.entrySet().iterator();
                    while (innerIterator.hasNext()) {
                        Map.Entry innerPair = (Map.Entry) innerIterator.next();
                        ((ImageButton)innerPair.getKey()).setColorFilter(getResources().getColor(R.color.black));
                    }
                    selectTab((ImageButton)pair.getKey(), (Fragment)pair.getValue());
                }

            });

        }


        // get user details:
        this.getUserDetails();

        // Opens on the home tab, which locks the right drawer closed.
        selectTab(this.tab_home, fragmentMap.get(this.tab_home));

    }

    /**
     * Runs only for a signed-in user (id above zero); the response populates userDetails and fans
     * it out through userDetailsUpdated.
     */
    private void getUserDetails() {

        if (User.getUserId(this) > 0) {
            RequestParams params = new RequestParams();
            RestClient.post(this, "app_users/get/" + User.getUserId(this), params, new CreateaResponseHandler(this) {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);

                    try {
                        // A missing Data object throws JSONException, which is printed and leaves
                        // userDetails unchanged.
                        JSONObject user = jsonObject.getJSONObject("Data");
                        userDetails = new UserDetails(user);
                        userDetailsUpdated();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                    // On failure, existing details are re-pushed to the views; a toast is shown
                    // only when nothing has loaded yet.
                    if(userDetails == null) {
                        Toast.makeText(MainActivity.this, "Unable to load your stats, please make sure you have a working connection", Toast.LENGTH_SHORT).show();
                    } else {
                        userDetailsUpdated();
                    }
                }
            });
        }

    }

    /**
     * Fans details out to the left drawer, right drawer, team fragment and both city filters; the
     * store pager gets false, whereas the drawer path passes true.
     */
    private void userDetailsUpdated() {

        if (userDetails != null) {

            this.mLeftDrawerView.onUserDetails(userDetails);
            this.mRightDrawerView.setUserDetails(userDetails);
            this.myTeamFragment.onDataUpdated(userDetails);

            // Both pagers are created in onCreate, so these checks pass whenever this runs after
            // onCreate.
            if (this.ticketListPagerFragment != null) {
                this.ticketListPagerFragment.setCityId(userDetails.city_id);
            }

            if (this.dealListPagerFragment != null) {
                this.dealListPagerFragment.setCityId(userDetails.city_id, false);
            }
        }

    }

    /**
     * Created fresh in each onResume and cancelled in onPause.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Posts one redeem; success removes the id from the pending store, and failure leaves it for
     * the next loop tick.
     */
    private void uploadRedeem(final String dealId) {

        MainActivity.this.runOnUiThread(new Runnable() {

            public void run() {

                RequestParams params = new RequestParams();
                RestClient.post(MainActivity.this, "deals/redeem/" + dealId, params, new CreateaResponseHandler(MainActivity.this) {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);

                        Constants.removePendingRedeems(MainActivity.this, dealId);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                        Log.d("TeamFirst", "Unable to upload pending redeem");
                    }
                });
            }

        });

    }


    /**
     * The right drawer is unlocked only for store (TYPE_IN_STORE) and tickets (TYPE_TICKETS) and is
     * locked closed on other tabs. The types match onNavigationDrawerItemSelected.
     */
    private void selectTab(ImageButton item, Fragment fragment) {

        // The right drawer's type must be set whenever it is unlocked, because it reports that
        // type back to onNavigationDrawerItemSelected.
        if(item == this.tab_store || item == this.tab_tickets) {
            this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.right_drawer));

            if(item == this.tab_store) {
                this.mRightDrawerView.setType(NavigationDrawerFragmentRight.TYPE_IN_STORE);
            } else {
                this.mRightDrawerView.setType(NavigationDrawerFragmentRight.TYPE_TICKETS);
            }
        } else {
            this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.right_drawer));
        }

        // Only this tab is tinted here; the click listener has already reset the others.
        item.setColorFilter(getResources().getColor(R.color.orange));
        // replace removes whatever fragment held main_fragment, so only one tab fragment is
        // attached at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commit();

    }


    /**
     * Uses the application context, so the loader does not hold this activity; images are cached
     * in memory and on disc as ARGB_8888.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // init is called on the shared ImageLoader each time an activity runs onCreate.
        ImageLoader.getInstance().init(config);

    }

    public void onResume() {
        super.onResume();

        // Without a user id the activity hands off to sign-up and finishes, though the loop below
        // is still scheduled before it is destroyed.
        if (User.getUserId(this) == 0) {
            Intent intent = new Intent(this, SignUpActivity_.class);
            startActivity(intent);
            finish();
        } else if(!User.getHasSeenTutorial(this)) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
        } else if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }

        // upload pending redemptions:
        handler = new Handler();
        // Each tick with a signed-in user uploads every pending redeem and then refreshes details
        // once; for example, two pending ids while online give two posts and one fetch. With
        // nothing pending or no connection, it refetches only while userDetails is still null.
        runnable = new Runnable() {
            @Override
            public void run() {

                if(User.getUserId(MainActivity.this) > 0) {

                    ArrayList<String> pendingRedeems = Constants.getPendingRedeems(MainActivity.this);

                    Log.d("TeamFirst", "Checking for pending redeems (" + pendingRedeems.size() + ")");

                    if (pendingRedeems.size() > 0 && Constants.hasConnection(MainActivity.this)) {
                        for (String dealId : pendingRedeems) {
                            uploadRedeem(dealId);
                        }
                        getUserDetails();
                    } else if(userDetails == null) {
                        getUserDetails();
                    }
                }

                // Reschedules itself, making a loop every 10 s until onPause removes the callback.
                handler.postDelayed(runnable, 10000);

            }
        };

        // The first tick runs 10 s after resume, not at once.
        handler.postDelayed(runnable, 10000);
        // Rechecked on each resume so the Play services error dialog can reappear; the result is
        // ignored here.
        this.checkPlayServices();
    }

    /**
     * Opens the detail screen with the tab id and item, adding coordinates only when a fix is
     * cached.
     */
    @Override
    public void onItemSelected(int tabId, ListItem item) {

        Intent intent = new Intent(this, ListDetailActivity_.class);
        intent.putExtra("arg_type", tabId);
        intent.putExtra("arg_item", item);

        // add lat/lng:
        if(this.mLastLocation != null) {
            intent.putExtra("arg_lat", this.mLastLocation.getLatitude());
            intent.putExtra("arg_lng", this.mLastLocation.getLongitude());
        }

        startActivity(intent);

    }

    @Override
    public void onShowDrawer() {

        // Toggles the right drawer; when it is locked closed on other tabs, openDrawer can still
        // open it from code.
        View drawerView = findViewById(R.id.right_drawer);

        if(this.mDrawerLayout.isDrawerOpen(drawerView)) {
            this.mDrawerLayout.closeDrawer(drawerView);
        } else {
            this.mDrawerLayout.openDrawer(drawerView);
        }

    }

    @Override
    public void onShowProfile() {

        Intent intent = new Intent(this, ProfileActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onAboutUs() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Opens a chooser for an email to the support helpdesk with a fixed subject.
     */
    @Override
    public void onSupport() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","helpdesk@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TeamFirst Android App Support");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    @Override
    public void onChangeTeams() {

        // The OK button starts the change-teams screen, and the cancel button dismisses the
        // dialog.
        new MGDialog(this, R.layout.dialog_change_teams) {

            @Override
            protected void initView(final Dialog d, View v) {

                Button btn_ok = (Button)v.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, ChangeTeamsActivity_.class);
                        startActivity(intent);
                    }
                });

                ImageButton btn_cancel = (ImageButton)v.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }

        }.show();

    }

    @Override
    public void onRegisterTeam() {
        startActivity(new Intent(this, SignUpTeamActivity_.class));
    }

    @Override
    public void onChangeImage() {
        // Opens the picker provided by ImagePickerActivity.
        this.showImageSelector();
    }

    /**
     * TYPE_TICKETS goes to the tickets pager, and anything else goes to the deals pager. The deals call
     * passes true here but false from userDetailsUpdated.
     */
    @Override
    public void onNavigationDrawerItemSelected(int type, int cityId) {

        if(type == NavigationDrawerFragmentRight.TYPE_TICKETS) {
            this.ticketListPagerFragment.setCityId(cityId);
        } else {
            this.dealListPagerFragment.setCityId(cityId, true);
        }

    }


    /**
     * Syncs the drawer indicator once restored state is in place, which needs mDrawerToggle from
     * onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        this.mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can re-read its configuration-dependent resources.
        this.mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Returns true only on SUCCESS; recoverable errors show the resolution dialog, and
     * unrecoverable ones finish the activity, both returning false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("TeamFirst", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Returns the cached id only if it was stored under the current versionCode; a missing version
     * defaults to Integer.MIN_VALUE, so it never matches and yields an empty string.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("TeamFirst", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("TeamFirst", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {

        // Private preferences file named after this class's simple name.
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

    }

    /**
     * Reads this package's versionCode; a missing package is turned into a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the id and current versionCode together so getRegistrationId can detect an app
     * update.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("TeamFirst", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * gcm.register blocks on the network, so it runs on an AsyncTask; after success the id is sent
     * to the backend on the UI thread, then cached.
     */
    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    }
                    gcmId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + gcmId;
                    Log.d("TeamFirst", "Device registered: " + gcmId);

                    MainActivity.this.runOnUiThread(new Runnable() {

                        public void run() {

                            sendRegistrationIdToBackend();

                        }
                });

                    // Runs after the UI post is queued, so the backend send and this write can
                    // happen in either order.
                    storeRegistrationId(MainActivity.this, gcmId);
                } catch (IOException ex) {
                    // On IOException nothing is cached, so the next onCreate finds an empty id and
                    // tries again.
                    msg = "Error :" + ex.getMessage();
                    // If there is an error, don't just keep trying to register.
                }
                return msg;
            }

        }.execute(null, null, null);
    }

    /**
     * Sends only when a user is signed in and a non-empty id exists; otherwise the call is a
     * no-op.
     */
    private void sendRegistrationIdToBackend() {

        if(User.getUserId(MainActivity.this) > 0) {

            if(gcmId != null && gcmId.length() > 0) {
                final RequestParams params = new RequestParams();
                params.add("device_token", gcmId);

                RestClient.post(MainActivity.this, "app_users/devicetokenandroid/" + User.getUserId(MainActivity.this), params, new CreateaResponseHandler(MainActivity.this) {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                    }

                }, false);

            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // Any item other than action_drawer and action_map toggles the left drawer, for example
        // the home icon; those two go to the superclass.
        if(item.getItemId() != R.id.action_drawer && item.getItemId() != R.id.action_map) {
            View drawerView = findViewById(R.id.left_drawer);
            if(this.mDrawerLayout.isDrawerOpen(drawerView)) {
                this.mDrawerLayout.closeDrawer(drawerView);
            } else {
                this.mDrawerLayout.openDrawer(drawerView);
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    /**
     * Name and email are read from userDetails and are sent only once it has loaded. With a null
     * image, only name and email are sent.
     */
    @Override
    public void handleBitmap(File image) {

        // The drawer shows the new image before the upload starts, whatever the result.
        this.mLeftDrawerView.imageUpdated(image);

        RequestParams params = new RequestParams();
        if(image != null) {
            try {
                // A missing file is printed and the request continues without an image.
                params.put("image", image);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (this.userDetails != null) {
            params.put("name", this.userDetails.name);
            params.put("email", this.userDetails.email);
        }

        // Sent as a POST with _METHOD set to PUT for the edit endpoint.
        params.add("_METHOD", "PUT");

        RestClient.post(this, "app_users/edit/" + User.getUserId(this), params, new CreateaResponseHandler(this){

            @Override
            public void onSuccess(JSONObject jsonObject) {
               super.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                // A null body means no server reply; otherwise the first entry of the Error array
                // is shown, falling back to a fixed message when that array is absent.
                if(jsonObject == null) {
                    Toast.makeText(MainActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(MainActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "Invalid login details", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    public void onMyStatsClick() {
        // Forwards the targets screen's stats click to the home fragment.
        this.myTeamFragment.onMyStatsClicked();
    }
}
