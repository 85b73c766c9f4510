package com.evteto.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.ui.RecordActivity;
import com.evteto.util.ActivityUtils;
import com.evteto.util.LocationUtils;
import com.evteto.util.TDAnalyticsHelper;
import com.evteto.util.TDClubAppUtils;

import java.util.Locale;

/**
 * A fragment that contains a button that allows the user to start a new activity. On pressing this button,
 * the user is then prompted to choose one of three activity types.
 */
public class NewActivityFragment extends BaseFragment
  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
             LocationListener
{
  private View view;
  private Button startActivityButton, newActivityButton;
  private GoogleApiClient mGoogleApiClient;
  private final int LOCATION_PERMISSION_REQUEST_CODE = 90;
  private final int START_BUTTON_LOCATION_PERMISSION_REQUEST_CODE = 91;
  private boolean hasRequestedLocationPermission = false, mGoogleApiClientConnected = false;
  private Location mLocation = null;
  private boolean buttonsHidden = false;

  //duration for the animation of moving a button
  private final long ANIM_DURATION = 300;
  //delay between each button animation after the initial animation has finished
  private final long ANIM_DELAY = 90;

  /**
   * Initialises the default constructor for NewActivityFragment.
   */
  public NewActivityFragment()
  {
  }

  /**
   * Creates a new instance of the NewActivityFragment.
   *
   * @return A new instance of NewActivityFragment
   */
  public static NewActivityFragment newInstance()
  {
    return new NewActivityFragment();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The inflated view is cached and reused across view recreations, so on later calls it is
    // detached from the container it was added to before being returned again; otherwise adding it
    // to a new parent would fail because it already has one.
    if(view == null)
    {
      // Inflate the layout for this fragment
      view = inflater.inflate(R.layout.fragment_new_activity, container, false);

      startActivityButton = (Button) view.findViewById(R.id.start_activity_button);
      startActivityButton.setOnClickListener(startActivityClickListener);

      newActivityButton = (Button) view.findViewById(R.id.new_activity_button);
      newActivityButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          //only perform the animation when the buttons are hidden
          if(buttonsHidden)
          {
            TDAnalyticsHelper.trackButton(getActivity(), "New Activity View", "Change Activity");
            newActivityButton.setText(getString(R.string.choose_activity_label));
            animateActivityButtons(true);
          }
        }
      });

      View divider = view.findViewById(R.id.new_activity_divider);
      divider.setBackgroundColor(TDClubAppUtils.getPrimaryColor(getActivity()));

      //set the click listeners for each of the activity buttons (except the start button as this
      //is always visible)
      view.findViewById(R.id.new_activity_walk_button).setOnClickListener(selectableActivityButtonsListener);
      view.findViewById(R.id.new_activity_run_button).setOnClickListener(selectableActivityButtonsListener);
      view.findViewById(R.id.new_activity_cycle_button).setOnClickListener(selectableActivityButtonsListener);

      // These tags are the sport values that are passed to the recording screen and that the
      // drawable choice compares against, so they must stay in step with those comparisons.
      view.findViewById(R.id.new_activity_walk_button).setTag("Other");
      view.findViewById(R.id.new_activity_run_button).setTag("Running");
      view.findViewById(R.id.new_activity_cycle_button).setTag("Biking");

      //initialise the google api client
      initGoogleApiClient();

      //if there is a sport saved in the preferences, make sure the button says 'change activity'
      //and the start activity button has the correct drawable
      if(!PrefUtils.getActivitySport(getActivity()).equalsIgnoreCase(""))
      {
        // The 500 ms delay gives the layout time to measure, so getX and getY return real
        // positions when the buttons are collapsed. By the time it runs the fragment may be
        // detached, so the sport falls back to "Other" and no view is touched unless the fragment
        // is still added.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            String sport;
            if(getActivity() != null)
            {
              sport = PrefUtils.getActivitySport(getActivity());
            }
            else
            {
              sport = "Other";
            }

            if(isAdded())
            {
              startActivityButton.setTag(sport);

              // Matching ignores case. Any saved sport other than "Other" or "Biking" gets the run
              // drawable, and this mapping mirrors the one in the selection listener.
              if(sport.equalsIgnoreCase("Other"))
              {
                startActivityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.begin_walk, 0, 0);
              }
              else if(sport.equalsIgnoreCase("Biking"))
              {
                startActivityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.begin_cycle, 0, 0);
              }
              else
              {
                startActivityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.begin_run, 0, 0);
              }

              newActivityButton.setText(getString(R.string.change_activity_label));
              animateActivityButtons(false);
            }
          }
        }, 500);
      }
    }
    else
    {
      container.removeView(view);
    }

    return view;
  }

  /**
   * Animates the activity buttons one after another and toggles whether they are hidden
   */
  private void animateActivityButtons(boolean startActivityButtonFirst)
  {
    long startDelay = 0;
    int[] buttonIds;

    //delay before the rest of the buttons are animated
    long finalButtonDelay;

    if(startActivityButtonFirst)
    {
      finalButtonDelay = ANIM_DURATION;

      //if we are moving the 'begin activity' button first, that means we are returning
      //the other buttons to their original position
      buttonIds = new int[]{
        R.id.start_activity_button,
        R.id.new_activity_walk_button,
        R.id.new_activity_run_button,
        R.id.new_activity_cycle_button,
      };
    }
    else
    {
      // With a 300 ms duration this gives a 100 ms gap, so the second button starts while the
      // first is still a third of the way through its slide.
      finalButtonDelay = ANIM_DURATION-200;

      buttonIds = new int[]{
          R.id.new_activity_walk_button,
          R.id.new_activity_run_button,
          R.id.new_activity_cycle_button,
          R.id.start_activity_button
      };
    }

    // Each button's start delay comes from the previous one. When the start button goes first, the
    // delays are 0, 300, 390 and 480 ms, so the others move only once its 300 ms slide is over.
    // Otherwise they are 0, 100, 190 and 280 ms, so the moves overlap.
    for(int i = 0; i < buttonIds.length; i++)
    {
      int id = buttonIds[i];
      //only the last animation in the sequence re-enables the button
      TDAnimatorListener animatorListener = new TDAnimatorListener(i == buttonIds.length-1, newActivityButton);
      animateButton(id, newActivityButton, startDelay, animatorListener);

      //set the start delay so the buttons are animated one by one
      if(i == 0)
      {
        startDelay = finalButtonDelay;
      }
      else
      {
        startDelay += ANIM_DELAY;
      }
    }

    // The flag flips as soon as the animators are scheduled, not when they finish, so the click
    // guards see the new state while the buttons are still moving; the disabled change-activity
    // button keeps that window from being reopened.
    buttonsHidden = !buttonsHidden;
  }

  /**
   * Animates the specified button towards its anchor button, or back to its original position when the buttons are hidden.
   *
   * @param buttonId The id of the button to animate
   * @param changeActivityButton The button the regular buttons are moved towards
   * @param startDelay The amount of milliseconds to wait before commencing the animation
   * @param animatorListener The listener to handle onAnimationStart, onAnimationEnd, onAnimationCancel and
   *                         onAnimationRepeat events
   */
  private void animateButton(@IdRes int buttonId, Button changeActivityButton, long startDelay, TDAnimatorListener animatorListener)
  {
    Button button = (Button) view.findViewById(buttonId);
    AnimatorSet set = new AnimatorSet();

    if (buttonId == R.id.start_activity_button)
    {
      Crashlytics.getInstance().core.log(Log.INFO, NewActivityFragment.class.getCanonicalName(), "start activity button");
      Button destinationButton = (Button) view.findViewById(R.id.start_activity_destination_button);

      if(!buttonsHidden)
      {
        Crashlytics.getInstance().core.log(Log.INFO, NewActivityFragment.class.getCanonicalName(), "buttons are not hidden");
        // The offset is measured from the button's current position to the destination
        // placeholder, and the animation always starts from a translation of 0. This assumes the
        // button is at its layout position when it is hidden.
        float yPos = destinationButton.getY() - button.getY();
        float xPos = destinationButton.getX() - button.getX();

        ObjectAnimator objAnim = ObjectAnimator.ofFloat(button, "translationX", 0.0f, xPos);
        ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(button, "translationY", 0.0f, yPos);

        set.playTogether(objAnim, objAnim2);
      }
      else
      {
        Crashlytics.getInstance().core.log(Log.INFO, NewActivityFragment.class.getCanonicalName(), "buttons are hidden");

        // With a single value, the animator starts from the property's current translation and
        // ends at 0, the layout position, on each axis.
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(button, "translationX", 0);
        ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(button, "translationY", 0);

        set.playTogether(objAnim, objAnim2);
      }
    }
    else
    {
      Crashlytics.getInstance().core.log(Log.INFO, NewActivityFragment.class.getCanonicalName(), "regular buttons");
      if(!buttonsHidden)
      {
        final float extraMargin = 10; //used to spread out the buttons and not have them as one box
        Crashlytics.getInstance().core.log(Log.INFO, NewActivityFragment.class.getCanonicalName(), "buttons are not hidden");
        // The 10 pixel margin is added on both axes, so each hidden button stops slightly below
        // and to the right of the change-activity button's top-left corner instead of exactly on
        // it.
        float yPos = (changeActivityButton.getY() - button.getY()) + extraMargin;
        float xPos = (changeActivityButton.getX() - button.getX()) + extraMargin;

        ObjectAnimator objAnim = ObjectAnimator.ofFloat(button, "translationX", 0.0f, xPos);
        ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(button, "translationY", 0.0f, yPos);

        set.playTogether(objAnim, objAnim2);
      }
      else
      {
        Crashlytics.getInstance().core.log(Log.INFO, NewActivityFragment.class.getCanonicalName(), "buttons are hidden");
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(button, "translationX", 0);
        ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(button, "translationY", 0);

        set.playTogether(objAnim, objAnim2);
      }
    }

    set.addListener(animatorListener);
    set.setInterpolator(new LinearInterpolator());
    set.setDuration(ANIM_DURATION);
    set.setStartDelay(startDelay);
    set.start();
  }

  /**
   * Updates the GPS strength image
   *
   * @param gpsSignalStrength The location accuracy in metres
   */
  private void updateGpsStrength(float gpsSignalStrength)
  {
    ImageView gpsImageView = (ImageView) view.findViewById(R.id.gps_strength_image_view);
    int resource = ActivityUtils.getGPSStrengthDrawable(LocationUtils.gpsStrength(gpsSignalStrength), false);
    gpsImageView.setImageResource(resource);
  }

  /**
   * Sets up the GoogleApiClient instance
   */
  private void initGoogleApiClient()
  {
    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
      .addApi(LocationServices.API)
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .build();
  }

  /**
   * A {@link View.OnClickListener} that alters the sport type that the new activity will be
   * and alters the drawable of the start button to correspond with the activity type
   */
  private View.OnClickListener selectableActivityButtonsListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      //only perform action when buttons are not hidden
      if(!buttonsHidden)
      {
        // The tag is copied to the start button, so a tapped button without a string tag would
        // make the comparison below throw.
        String sport = (String) v.getTag();

        startActivityButton.setTag(sport);

        if(sport.equalsIgnoreCase("Other"))
        {
        	TDAnalyticsHelper.trackButton(getActivity(), "New Activity View", "Walk");
          startActivityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.begin_walk, 0, 0);
        }
        else if(sport.equalsIgnoreCase("Biking"))
        {
        	TDAnalyticsHelper.trackButton(getActivity(), "New Activity View", "Cycle");
          startActivityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.begin_cycle, 0, 0);
        }
        else
        {
        	TDAnalyticsHelper.trackButton(getActivity(), "New Activity View", "Run");
          startActivityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.begin_run, 0, 0);
        }

        newActivityButton.setText(getString(R.string.change_activity_label));
        animateActivityButtons(false);
      }
    }
  };

  /**
   * A {@link View.OnClickListener} that checks the location permission and GPS signal
   * before starting a new activity recording.
   */
  private View.OnClickListener startActivityClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      if(!PrefUtils.isLoggedIn(getActivity()))
      {
      }

      if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED)
      {
        //we have permission, so start the activity and check if we have determined a location yet, if not,
        //show error dialog
        if(!mGoogleApiClientConnected || mLocation == null || !LocationUtils.isGpsOn(getActivity()))
        {
          //show error dialog with ok button
          new AlertDialog.Builder(getActivity())
            .setTitle("GPS Signal")
            .setMessage("No GPS signal is being received, please check your settings.")
            .setPositiveButton(android.R.string.ok, null)
            .create().show();
        }
        else
        {
        	TDAnalyticsHelper.trackButton(getActivity(), "New Activity View", "Start Activity");
          Intent intent = new Intent(getActivity(), RecordActivity.class);
          // The start button's tag holds the chosen sport. Before any choice has been made it is
          // whatever the layout set, which may be none.
          intent.putExtra("sport", (String) v.getTag());
          startActivity(intent);
        }
      }
      else
      {
        //determine whether we should show the request permission rationale
        if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
        {
          showRequestLocationPermissionDialog(START_BUTTON_LOCATION_PERMISSION_REQUEST_CODE);
        }
        else
        {
          //we need to take the user to the permission settings to enable the permission, warn the user of this now
          showAppSettingsDialog();
        }
      }
    }
  };

  /**
   * Displays a dialog to the user that takes them to the settings window for the application
   */
  private void showAppSettingsDialog()
  {
    new AlertDialog.Builder(getActivity())
      .setTitle("Permission")
      .setMessage(String.format(Locale.getDefault(), "%1s needs permission to access your location in order to record"
          + " an activity. Would you like to be taken to the app settings to grant permission?",
        getString(R.string.app_name)))
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
          intent.setData(uri);
          // The request code 123 is not handled in this class, so the return from the settings
          // screen is picked up only by the next onResume.
          startActivityForResult(intent, 123);
        }
      })
      .setNegativeButton(android.R.string.no, null)
      .create().show();
  }

  /**
   * Builds a dialog that requests that the user grants location permission for the application.
   */
  private void showRequestLocationPermissionDialog(final int requestCode)
  {
    new AlertDialog.Builder(getActivity())
      .setTitle("Permission")
      .setMessage(String.format(Locale.getDefault(),
        "%1s needs permission to access your location in order to record an activity. Would you like to grant permission?",
        getString(R.string.app_name)))
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        }
      })
      .setNegativeButton(android.R.string.no, null)
      .create().show();
  }

  @Override
  @SuppressWarnings("MissingPermission")
  public void onConnected(Bundle bundle)
  {
    Crashlytics.getInstance().core.log(Log.DEBUG, NewActivityFragment.this.getClass().getSimpleName(),
      "GoogleApiClient: onConnected()");

    // The flag is set before the permission check, so the client can count as connected even
    // though no location updates have been requested.
    mGoogleApiClientConnected = true;
    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
      == PackageManager.PERMISSION_GRANTED)
    {
      LocationRequest mLocationRequest = LocationRequest.create();
      mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
      // An interval of 0 asks for fixes as fast as the provider can deliver them, at high
      // accuracy, while the client stays connected.
      mLocationRequest.setInterval(0);

      LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }
    else if(!hasRequestedLocationPermission)
    {
      //request permission for location and start updating the UI with googleApiClient

      hasRequestedLocationPermission = true;
      requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }
  }

  @Override
  public void onConnectionSuspended(int cause)
  {
    Crashlytics.getInstance().core.log(Log.WARN, NewActivityFragment.this.getClass().getSimpleName(), "LocationListener.onConnectionFailed(): "
      + (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST ? "CAUSE_NETWORK_LOST" :
      cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED ? "CAUSE_SERVICE_DISCONNECTED" :
        "CAUSE_UNKNOWN"));

    mGoogleApiClientConnected = false;
    //reset the GPS strength to 0
    updateGpsStrength(0);
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult)
  {
    Crashlytics.getInstance().core.log(Log.WARN, NewActivityFragment.this.getClass().getSimpleName(),
      "onConnectionFailed(): " + connectionResult.toString());
    mGoogleApiClientConnected = false;
    //reset the GPS strength to 0
    updateGpsStrength(0);
  }

  @Override
  public void onLocationChanged(Location location)
  {
    //update location info (mainly used for showing user if there is a current GPS connection when trying to start
    //an activity from the new activity screen)
    if(location != null)
    {
      mLocation = location;

      //update GPS strength in UI
      updateGpsStrength(location.getAccuracy());
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    //make sure the google api client exists
    if(mGoogleApiClient == null)
    {
      initGoogleApiClient();
    }

    //connect the google API client
    if(LocationUtils.isGpsOn(getActivity()) && mGoogleApiClient != null)
    {
      mGoogleApiClient.connect();
    }
    else
    {
      //show a confirmation box notifying the app needs GPS
      LocationUtils.showGpsDialog(getActivity());
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();

    if(mGoogleApiClient != null)
    {
      // Disconnecting on pause stops location updates while the fragment is off screen, and the
      // next resume reconnects; until onConnected runs again the client does not count as
      // connected.
      mGoogleApiClient.disconnect();
      mGoogleApiClientConnected = false;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch(requestCode)
    {
      case LOCATION_PERMISSION_REQUEST_CODE:
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          // On a grant this reconnects, and the connect callback then sees the permission and
          // starts location updates.
          mGoogleApiClient.connect();
        }
        else
        {
          // After a denial on this first request, the rationale dialog asks again under the
          // start-button code, whose result handler only reconnects on a grant and never shows
          // another prompt.
          if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
          {
            showRequestLocationPermissionDialog(START_BUTTON_LOCATION_PERMISSION_REQUEST_CODE);
          }
        }
        break;

      case START_BUTTON_LOCATION_PERMISSION_REQUEST_CODE:
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          mGoogleApiClient.connect();
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * A listener class that determines when to enable/disable the given view during an animation
   */
  private class TDAnimatorListener implements Animator.AnimatorListener
  {
    /** Whether the current animation in the set is the last */
    private boolean isLast = false;
    /** The view to enable/disable */
    private View viewToEnable;

    /**
     * Creates a new instance of TDAnimatorListener
     *
     * @param isLast Whether this is the final animator in an animation set
     * @param viewToEnable The view to enable/disable
     */
    public TDAnimatorListener(boolean isLast, View viewToEnable)
    {
      this.isLast = isLast;
      this.viewToEnable = viewToEnable;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
      //disable the button
      viewToEnable.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
      //enable the button if this is the last animation in set
      if(isLast)
      {
        viewToEnable.setEnabled(true);
      }
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
      //unlock the button
      viewToEnable.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {

    }
  }
}
