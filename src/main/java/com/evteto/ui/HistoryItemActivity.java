/*
 * Shows one recorded training activity, loaded from the local database by the "id" intent extra.
 * The screen has a date header, an upload button that reflects the stored upload flag, a two-page
 * pager with a dot indicator, and a map with the route drawn on it. onCreate loads the activity
 * and starts the upload service. onResume binds to that service, registers a receiver for its
 * upload broadcasts and sets up the map; the route points are read on a background thread (run)
 * and drawn back on the UI thread. Uploads go through the bound service after a login check and a
 * storage permission request. Shares go to Facebook or Twitter, logging in first when needed, with
 * onActivityResult passing login results on to each SDK.
 */
package com.evteto.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.model.TDActivity;
import com.evteto.provider.ActivityDAO;
import com.evteto.provider.RoutePointDAO;
import com.evteto.service.ActivityUploadService;
import com.evteto.ui.adapter.HistoryItemPagerAdapter;
import com.evteto.ui.anim.ViewWeightAnimation;
import com.evteto.util.ActivityUtils;
import com.evteto.util.TDAnalyticsHelper;
import com.evteto.util.TDClubAppUtils;
import com.evteto.util.Utils;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Implements Runnable so the activity itself is the background task started by initializeMap,
 * which reads route points off the UI thread and then posts the drawing back with runOnUiThread.
 */
public class HistoryItemActivity extends BaseActivity implements Runnable {
    /**
     * Request code passed to every storage permission request here; onRequestPermissionsResult
     * only handles the grant when its switch case matches this value, so both places must keep
     * using this constant.
     */
    private final int WRITE_EXTERNAL_PERMISSION_REQUEST_CODE = 81;
    /**
     * Null when the launching intent had no "id" extra; onResume then skips the receiver and the
     * map, and clickListener shows an error toast instead of uploading.
     */
    private String activityId; //id of the currently loaded activity
    private SupportMapFragment mapFragment;  //handle to the map fragment
    /**
     * Stays null until initializeMap gets it from the fragment; once set, later onResume calls
     * skip initialization, so the route is drawn only once per activity instance.
     */
    private GoogleMap googleMap;
    /**
     * Shown while the route is being drawn; it is dismissed either by the map-loaded callback or
     * right away when the activity has no points.
     */
    private MaterialDialog progressDialog;
    /**
     * Can be null if the DAO finds no row; then onCreate leaves the date text, upload button and
     * pager unset, though the service is still started.
     */
    private TDActivity tdActivity;  //Handle to the loaded activity object
    /**
     * Shared by both Facebook login flows; results reach it only through the forwarding in
     * onActivityResult.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Used only to start Twitter login from code: shareOnTwitter sets its callback and calls
     * performClick, and onActivityResult hands every result to it.
     */
    private TwitterLoginButton loginButton;
    /**
     * Filled in by serviceConnection once binding succeeds; the upload paths check it for null
     * before calling startUserInitiatedUpload.
     */
    private ActivityUploadService mService;
    private boolean mBound = false;
    /**
     * Assigned in onCreate only when the activity row was found; both the click handler and the
     * broadcast receiver change its enabled state, icon and text.
     */
    private Button uploadButton;

    /**
     * Receives the bound upload service. Binding is requested in onResume and released in onPause,
     * so mService is usable only while the screen is in the foreground.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "ActivityUploadService Connected");
            // The cast relies on the service returning an UploadServiceBinder from its binder; any
            // other binder type would throw ClassCastException here.
            ActivityUploadService.UploadServiceBinder uploadBinder = (ActivityUploadService.UploadServiceBinder) binder;
            mService = uploadBinder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "ActivityUploadService Disconnected");
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_item); //set the view

        // Created before any share action can register Facebook callbacks on it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        loginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);

        //Retrieve support action bar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Retrieve a handle to the map fragment
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.history_map);
        // After a configuration change the fragment manager already holds the map fragment.
        // Creating a new one only when the lookup returns null keeps a second map from being
        // stacked into the same container.
        if(mapFragment == null) {
            //Create the fragment and attach it if handle is null
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.history_map, mapFragment).commit();
        }
        activityId = getIntent().getStringExtra("id");  //Get Activity ID
        // Without an id there is nothing to show, so the screen closes. finish() does not return
        // early, so onResume still runs, but it skips the receiver and map because activityId is
        // null.
        if(activityId == null) {
            Toast.makeText(this, "An error has occurred. Please try again.", Toast.LENGTH_SHORT).show();
            finish(); //finish activity
        } else {
            //Get the activity object from the Database.
            ActivityDAO activityDAO = new ActivityDAO();
            // The returned activity feeds the date header, the upload button state and the pager
            // adapter below.
            tdActivity = activityDAO.getActivityForID(activityId, true);
            findViewById(R.id.history_item_divider).setBackgroundColor(TDClubAppUtils.getPrimaryColor(this)); //set the divider color
            if(tdActivity != null) {
                //Display the activity time at the bottom of the map
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                calendar.setTimeInMillis(tdActivity.getStartedTime());
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Builds "<day><suffix> <short month>", a newline, then "<year> HH:MM" from the
                // start time in the default time zone and locale. The hour and minute are
                // zero-padded on the next lines, so 7 h 5 min prints as "07:05".
                String date = day + Utils.getDayOfMonthSuffix(day) + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "\n";
                date+=calendar.get(Calendar.YEAR) + " ";
                date+=String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                TextView dateTextView = (TextView) findViewById(R.id.history_date_text_view);
                dateTextView.setText(date);

                uploadButton = (Button) findViewById(R.id.history_upload_button);
                // Sets the button's first state from the stored flag: disabled with the uploaded
                // icon once uploaded, otherwise enabled with the sync icon.
                if(tdActivity.isUploaded()) {
                    uploadButton.setEnabled(false);
                    uploadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uploaded_icon, 0, 0);
                    uploadButton.setText(R.string.uploaded_label);
                } else {
                    uploadButton.setEnabled(true);
                    uploadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sync_icon, 0, 0);
                    uploadButton.setText(R.string.upload_label);
                }

                final LinearLayout breadcrumbLayout = (LinearLayout) findViewById(R.id.history_breadcrumb_layout);

                // Converts 8 dp (dot size) and 3 dp (dot margin) to pixels, cutting off any
                // fraction with the int cast; at a density of 2.0 these become 16 px and 6 px.
                final int WIDTH_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getResources().getDisplayMetrics());
                final int MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                        getResources().getDisplayMetrics());
                // The pager opens on page 0, so the indicator starts with the first dot lit.
                updateBreadcrumbs(breadcrumbLayout, 0, MARGIN, WIDTH_HEIGHT);

                ViewPager viewPager = (ViewPager) findViewById(R.id.history_item_view_pager);
                viewPager.setAdapter(new HistoryItemPagerAdapter(getSupportFragmentManager(), tdActivity));
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        //Do nothing
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Rebuilds the dot row on every page change, reusing the pixel sizes
                        // worked out once above.
                        updateBreadcrumbs(breadcrumbLayout, position, MARGIN, WIDTH_HEIGHT);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        //Do nothing
                    }
                });
            }

            //Start upload service
            Intent intent = new Intent(getBaseContext(), ActivityUploadService.class);
            // Started here rather than only bound: onResume binds with flag 0, which does not
            // create the service. The bind only connects because the service is already running.
            startService(intent);
        }
    }

    /**
     * Clears the row and adds exactly two dots, one "on" and one "off". Position 0 lights the
     * first dot and any other position lights the second, so the indicator assumes a two-page
     * pager. Both dots share one LayoutParams object with equal margins on every side.
     */
    private void updateBreadcrumbs(LinearLayout breadcrumbLayout, int position, int margin, int widthHeight) {
        breadcrumbLayout.removeAllViews();
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(widthHeight, widthHeight);
        imageParams.setMargins(margin, margin, margin, margin);
        View breadcrumbOn = new View(this);
        breadcrumbOn.setBackgroundResource(R.drawable.breadcrumb_on);
        breadcrumbOn.setLayoutParams(imageParams);
        View breadcrumbOff = new View(this);
        breadcrumbOff.setBackgroundResource(R.drawable.breadcrumb_off);
        breadcrumbOff.setLayoutParams(imageParams);
        if(position == 0) {
            breadcrumbLayout.addView(breadcrumbOn);
            breadcrumbLayout.addView(breadcrumbOff);
        } else {
            breadcrumbLayout.addView(breadcrumbOff);
            breadcrumbLayout.addView(breadcrumbOn);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = new Intent(this, ActivityUploadService.class);
        // Flag 0 means no auto-create. The connection succeeds only while the service started in
        // onCreate is alive, and mService may still be null when the user taps upload.
        bindService(intent, serviceConnection, 0);

        if(activityId != null) {
            // Listens for the service's upload broadcasts; they drive the upload button state in
            // xmlReceiver.
            registerReceiver(xmlReceiver, new IntentFilter(ActivityUploadService.UPLOAD_INTENT_FILTER));
            initializeMap(); //Attach map components
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so a paused screen receives no upload
        // broadcasts and does not touch its views.
        unregisterReceiver(xmlReceiver);

        // serviceConnection is assigned when it is declared, so this branch always runs. mBound is
        // cleared here because unbinding does not call onServiceDisconnected.
        if(serviceConnection != null) {
            unbindService(serviceConnection);
            mBound = false;
        }
    }

    /**
     * Attempts to initialize the map
     *
     */
    private void initializeMap() {
        // Runs only while googleMap is null. If getMap returns null because the map is not ready
        // yet, the failure is only logged and the next onResume tries again.
        if (googleMap == null) { //if map is null try to initialize it first
                googleMap = mapFragment.getMap();
                if(googleMap == null)
                    Crashlytics.getInstance().core.log(Log.ERROR, getClass().getSimpleName(), "Map is NULL after init");
                else { //if map is not null after init
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); //Set normal map type
                    // setMyLocationEnabled needs a location permission, so it is only called when
                    // fine location has been granted.
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(false); //Ensure no MyLocation icon
                    }
                    //Show a progress wheel while the map and values are initialized
                    progressDialog = new MaterialDialog.Builder(this).content("Please wait...").progress(true, 0).show();

                    // The route points come from the database, so reading them is moved off the UI
                    // thread; run() does the read and posts all map changes back with
                    // runOnUiThread.
                    Thread addMapElementsThread = new Thread(this);
                    addMapElementsThread.start();
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean toReturn;
        if (menuItem.getItemId() == android.R.id.home) {
            // Returns RESULT_OK to the caller, the same way onBackPressed does, and closes without
            // a transition animation.
            setResult(RESULT_OK);
            //Disable the transition animation
            overridePendingTransition(0, 0);
            finish();
            toReturn = true;
        } else {
            toReturn = super.onOptionsItemSelected(menuItem);
        }
        return toReturn;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK); //Set the result for the reload of the list view
        super.onBackPressed();

        //Disable the transition animation
        overridePendingTransition(0, 0);
    }

    /**
     * This runnable retrieves all the LatLng points for the activity and draws them on the map.
     */
    @Override
    public void run() {
        // Guard for the background thread; initializeMap starts this thread only after googleMap
        // is set.
        if(googleMap != null) {
            //Get the activity points
            RoutePointDAO routePointDAO = new RoutePointDAO();
            final ArrayList<LatLng> points = routePointDAO.getLatLngs(activityId);
            Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "points.size = " + points.size());
            // Line width is 5 dp converted to pixels; it is computed here so the UI-thread
            // runnable only has to capture it.
            final float LINE_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    5, getResources().getDisplayMetrics());

            //Draw the poly line on the UI Thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The polyline is added even when the list is empty, which just draws nothing.
                    googleMap.addPolyline(new PolylineOptions()
                            .color(TDClubAppUtils.getPrimaryColor(HistoryItemActivity.this))
                            .width(LINE_WIDTH)
                            .addAll(points));
                }
            });

            //Make sure there are points at all
            if(points.size() > 0) { //there are points
                //Create the lat lng bounds so the view can be positioned on the polyline
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for(LatLng point : points) {
                    builder.include(point);
                }
                final LatLngBounds bounds = builder.build();

                //Add the markers
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(points.size() > 0) {
                            // The start pin goes on the first recorded point and the finish pin on
                            // the last; a one-point route puts both pins in the same place. The
                            // 0.5 anchors center each icon on its point.
                            googleMap.addMarker(new MarkerOptions()
                                    .position(points.get(0))
                                    .title("Start")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_pin))
                                    .anchor(0.5f, 0.5f));

                            googleMap.addMarker(new MarkerOptions()
                                    .position(points.get(points.size()-1))
                                    .title("Finish")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_pin))
                                    .anchor(0.5f, 0.5f));
                        }
                        //Add an on map loaded listener so we know when the map is really loaded
                        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                if(progressDialog != null)
                                    progressDialog.dismiss(); //Dismiss the progress dialog
                                //Move the map view to the bounds
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                            }
                        });
                    }
                });
            } else {
                //No points for an activity? Odd.
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    }

    /**
     * Public with a single View parameter, the shape an XML onClick handler needs; it just toggles
     * the expanded state.
     */
    public void dateLayoutClick(View view) {
        toggleAnimations();
    }

    /**
     * Flips the arrow between 0° and 180° and animates the pager's layout weight between 4 and 0
     * over 300 ms with a linear interpolator. A rotation above 0 counts as expanded and returns to
     * 0.
     */
    private void toggleAnimations() {
        ImageView expand = (ImageView) findViewById(R.id.history_expand_arrow_image_view);
        if(expand.getRotation() > 0) {
            expand.animate().rotation(0).start();
        } else {
            expand.animate().rotation(180).start();
        }

        //Animate the map
        ViewPager viewPager = (ViewPager) findViewById(R.id.history_item_view_pager);
        Animation animation;
        float startWeight = 4.0f;
        float endWeight = 0.0f;
        // Only an exact weight of 4.0 counts as expanded and collapses to 0; any other weight is
        // treated as collapsed and animates back to 4.
        if(((LinearLayout.LayoutParams) viewPager.getLayoutParams()).weight == 4.0f) {
            animation = new ViewWeightAnimation(startWeight, endWeight, viewPager);
        } else {
            animation = new ViewWeightAnimation(endWeight, startWeight, viewPager);
        }
        animation.setDuration(300);
        // Fill-before and fill-after keep the animated state applied before the animation starts
        // and after it ends.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setFillBefore(true);
        animation.setInterpolator(new LinearInterpolator());
        viewPager.startAnimation(animation);
    }

    public void clickListener(View view) {
        // Dispatches on the clicked view's id; upload and share are the only ids handled, and any
        // other view does nothing.
        if(view.getId() == R.id.history_upload_button) { //User wants to upload this activity
            if(tdActivity == null) { // no id, or no row for it
                Toast.makeText(HistoryItemActivity.this, "A problem has occurred.", Toast.LENGTH_SHORT).show();
            } else {
                if(PrefUtils.isLoggedIn(HistoryItemActivity.this)) {
                    ActivityDAO activityDAO = new ActivityDAO();
                    // Reads the upload flag again from the database instead of relying on the copy
                    // loaded in onCreate. It writes the result back into tdActivity and updates
                    // the button when the activity is already uploaded.
                    boolean uploaded = activityDAO.isUploaded(activityId);
                    tdActivity.setUploaded(uploaded);
                    if(uploaded) {
                        Toast.makeText(HistoryItemActivity.this, "This activity is already uploaded", Toast.LENGTH_SHORT).show();
                        uploadButton.setEnabled(false);
                        uploadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uploaded_icon, 0, 0);
                        uploadButton.setText(R.string.uploaded_label);
                    } else {
                        //Are permissions granted?
                        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(HistoryItemActivity.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    WRITE_EXTERNAL_PERMISSION_REQUEST_CODE);
                        } else {
                            // Once the service is bound, the button is locked before the call so
                            // it cannot be tapped twice. The service's result broadcasts later
                            // either re-enable it (failure) or mark it uploaded.
                            if(mService != null) {
                                uploadButton.setEnabled(false);
                                uploadButton.setText("Uploading...");
                                TDAnalyticsHelper.trackButton(this, "Activity Summary View", "Upload");
                                mService.startUserInitiatedUpload(activityId);
                            }
                        }
                    }
                } else {
                    // A logged-out user only gets an information dialog; the OK button has no
                    // listener and just closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoryItemActivity.this).setTitle("Message")
                            .setMessage("You need to be logged in to upload an activity.")
                            .setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        } else if(view.getId() == R.id.history_share_button) { //User wants to share this activity
            TDAnalyticsHelper.trackButton(HistoryItemActivity.this, "Activity Summary View", "Share");
            // The chosen index selects the network: 0 means Facebook and any other index means
            // Twitter, so the order of this array must match the onClick branches.
            CharSequence[] items = { "Facebook", "Twitter"};
            AlertDialog.Builder builder = new AlertDialog.Builder(HistoryItemActivity.this).setTitle("Share").setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == 0) { //Facebook selected
                        TDAnalyticsHelper.trackButton(HistoryItemActivity.this, "Activity Summary View", "Share on Facebook");
                        shareOnFacebook();
                    } else {    //Twitter selected
                        TDAnalyticsHelper.trackButton(HistoryItemActivity.this, "Activity Summary View", "Share on Twitter");
                        shareOnTwitter();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Facebook sharing happens in two steps. Without a valid token it first logs in with read
     * permission "public_profile", and a successful login goes on to the publish check in
     * lookForPublishPermissions.
     */
    private void shareOnFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null || accessToken.isExpired()) { //Facebook needs to be re logged in
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Crashlytics.getInstance().core.log(Log.INFO, HistoryItemActivity.class.getCanonicalName(), "facebook login success");
                    lookForPublishPermissions();
                }

                @Override
                public void onCancel() {
                    Crashlytics.getInstance().core.log(Log.INFO, HistoryItemActivity.class.getCanonicalName(), "facebook login cancelled");
                    Toast.makeText(HistoryItemActivity.this, "Login Cancelled. Please try again.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException e) {
                    Crashlytics.getInstance().core.log(Log.INFO, HistoryItemActivity.class.getCanonicalName(), "facebook login error");
                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoryItemActivity.this).setTitle("Facebook")
                            .setMessage(e.getMessage())
                            .setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            });
            // The login result comes back through onActivityResult, which passes it to
            // callbackManager, which in turn calls the callback registered above.
            LoginManager.getInstance().logInWithReadPermissions(HistoryItemActivity.this, Collections.singletonList("public_profile"));
        } else { //Facebook has valid token...continue
            lookForPublishPermissions();
        }
    }

    /**
     * Posts nothing when the share dialog reports it cannot show link content. Otherwise it shares
     * a link whose description is getStatusText and whose title is the app name.
     */
    private void postStatus() {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://www.sportsclub.example/"))
                    .setContentDescription(getStatusText())
                    .setContentTitle(getString(R.string.app_name))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * Asks for "publish_actions" when the token is expired or lacks that permission, and posts
     * once the login succeeds. Cancel and error are ignored, so nothing is posted and no message
     * is shown.
     */
    private void lookForPublishPermissions() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null) {
            Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
        } else { //examine the token for permissions...
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
            if(accessToken.isExpired() || !permissions.contains("publish_actions")) { //Facebook needs to be re logged in
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        postStatus();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {

                    }
                });
                LoginManager.getInstance().logInWithPublishPermissions(HistoryItemActivity.this, Collections.singletonList("publish_actions"));
            } else { //Post a status
                postStatus();
            }
        }
    }

    /**
     * Without an active Twitter session, login is started by clicking the login button from code.
     * Its callback composes the tweet on success and shows the error message on failure.
     */
    private void shareOnTwitter() {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        if (session == null) { //Please login to Twitter
            loginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    Crashlytics.getInstance().core.log(Log.INFO, HistoryItemActivity.class.getCanonicalName(), "Twitter login successful");
                    buildAndShowTweet();
                }

                @Override
                public void failure(TwitterException e) {
                    Crashlytics.getInstance().core.logException(e);
                    Crashlytics.getInstance().core.log(Log.INFO, HistoryItemActivity.class.getCanonicalName(), "Twitter login failed");
                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoryItemActivity.this).setTitle("Twitter")
                            .setMessage(e.getMessage())
                            .setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            });
            loginButton.performClick();

        } else { //already logged in
            buildAndShowTweet();
        }
    }

    /**
     * Opens the Twitter composer prefilled with the same status text used for Facebook.
     */
    private void buildAndShowTweet() {
        TweetComposer.Builder builder = new TweetComposer.Builder(HistoryItemActivity.this)
                .text(getStatusText());
        builder.show();
    }

    private String getStatusText() {
        return "I ran " + ActivityUtils.formatToDecimalPlaces(tdActivity.getTotalDistance(),
                2, true, false) + " Meters in " + ActivityUtils.secondsToTimer(tdActivity.getTotalTime(), true) +
                " with #" + getString(R.string.app_name) + " app";
    }

    /**
     * Handles the upload service broadcasts by their "type" extra. 1 (failure) shows the message
     * and re-enables the button, 2 (finished) marks it uploaded when the activity was uploaded and
     * otherwise re-enables it, and 3 only logs the progress. A
     * missing type defaults to -1, which, like any other value, is ignored.
     */
    private BroadcastReceiver xmlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);
            if (type == ActivityUploadService.XML_BUILD_FAILED) { //upload failed
                String msg = intent.getStringExtra("msg");
                // Falls back to a generic message when the broadcast carries no "msg" extra.
                if (msg == null) msg = "An error has occurred";
                Toast.makeText(HistoryItemActivity.this, msg, Toast.LENGTH_SHORT).show();
                Crashlytics.getInstance().core.log(Log.INFO, HistoryItemActivity.class.getCanonicalName(), "failed: " + msg);
                uploadButton.setEnabled(true);
                uploadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sync_icon, 0, 0);
                uploadButton.setText(R.string.upload_label);

            } else if (type == ActivityUploadService.SERVICE_FINISHED) { //upload finished
                // The service also finishes after a refusal or a failed upload, so the stored flag
                // decides whether the button shows Uploaded or Upload again.
                boolean uploaded = new ActivityDAO().isUploaded(activityId);
                uploadButton.setEnabled(!uploaded);
                uploadButton.setCompoundDrawablesWithIntrinsicBounds(0, uploaded ? R.drawable.uploaded_icon : R.drawable.sync_icon, 0, 0);
                uploadButton.setText(uploaded ? R.string.uploaded_label : R.string.upload_label);

            } else if (type == ActivityUploadService.XML_BUILD_PROGRESS) { //upload progress
                // Progress is logged only; the button keeps its "Uploading..." text until a type 1
                // or 2 broadcast arrives.
                int progress = intent.getIntExtra("progress", 0);
                Crashlytics.getInstance().core.log(Log.INFO, HistoryItemActivity.class.getCanonicalName(), "progress: " + progress);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Facebook login request code goes to callbackManager. Every result, whatever its
        // request code, is also handed to the Twitter login button on the next line.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        loginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case WRITE_EXTERNAL_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same steps as the granted branch in clickListener: only when the service
                    // is bound, lock the button and start the upload.
                    if(mService != null) {
                        uploadButton.setEnabled(false);
                        uploadButton.setText("Uploading...");
                        TDAnalyticsHelper.trackButton(this, "Activity Summary View", "Upload");
                        mService.startUserInitiatedUpload(activityId);
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(HistoryItemActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(HistoryItemActivity.this).setTitle("Permission")
                            .setMessage(String.format(Locale.getDefault(), "%1s needs permission to save the TCX file to " +
                                    "your SD card. This is required for uploading your TCX file. Would you like to grant permission?", getString(R.string.app_name)))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(HistoryItemActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_PERMISSION_REQUEST_CODE);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(HistoryItemActivity.this, "You must grant permission to save your TCX file to your SD Card in order to upload.", Toast.LENGTH_SHORT).show();
                                }
                            }).create().show();
                }
                break;
            }

            default: {
                // Any other request code goes to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
