/*
 * Lists the clubs stored in the local database, refreshes each one's style and analytics ID from
 * the API, and lets the user pick one. When logged in, a pick asks the API to swap to that
 * network; when logged out, the flipper shows a login form whose submission logs in to the picked
 * network. On either path, success records the club as current in the DAO and in preferences,
 * downloads the profile and restarts MainActivity in a fresh task. The networkId field links the
 * pick to the login and swap requests. The login, swap and profile callbacks return early once the
 * fragment has left its activity.
 */
package com.evteto.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.io.TDApiClient;
import com.evteto.model.ClubItem;
import com.evteto.model.ClubStyle;
import com.evteto.model.TDApiResponse;
import com.evteto.model.UserProfile;
import com.evteto.provider.ClubDAO;
import com.evteto.ui.MainActivity;
import com.evteto.ui.adapter.ClubListAdapter;
import com.evteto.util.TDClubAppUtils;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClubListFragment extends Fragment {

    /**
     * The email is kept in the arguments, so it survives recreation; onCreateView prefills the
     * login email field from it.
     */
    public static ClubListFragment newInstance(String emailAddress) {

        Bundle args = new Bundle();
        args.putString("email", emailAddress);
        ClubListFragment fragment = new ClubListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View mProgressLayout;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private ViewFlipper mFlipper;

    /**
     * The adapter holds this same list object, so updateClubList changes it in place rather than
     * replacing it.
     */
    private ArrayList<ClubItem> mClubListItems = new ArrayList<>();
    private ClubListAdapter mClubListAdapter;
    /**
     * Network targeted by the login and swap requests: it starts at this fixed value and is
     * replaced by each club tapped in the list.
     */
    private String networkId = "1380";
    private ClubDAO mClubDAO;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club_list, container, false);
        mProgressLayout = view.findViewById(R.id.login_progress_layout);
        mFlipper = (ViewFlipper) view.findViewById(R.id.club_list_view_flipper);
        // The login form is wired only when no one is logged in. Otherwise the email and password
        // fields stay unset, and list taps take the swap path instead.
        if (!PrefUtils.isLoggedIn(getActivity())) {
            view.findViewById(R.id.login_view_password_container).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.login_view_text_view)).setText(R.string.enter_club_password_label);
            mPasswordEditText = (EditText) view.findViewById(R.id.login_view_password_edit_text);
            mPasswordEditText.setText("");

            mEmailEditText = (EditText) view.findViewById(R.id.login_view_email_address_edit_text);
            mEmailEditText.setText(getArguments().getString("email",""));
            // Places the cursor after the prefilled email so typing continues it.
            mEmailEditText.setSelection(mEmailEditText.getText().length());

            Button loginButton = (Button) view.findViewById(R.id.login_view_next_button);
            loginButton.setText(R.string.login_label);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginClick();
                }
            });
        }
        // The adapter is created before updateClubList runs, because that method calls
        // notifyDataSetChanged on it.
        mClubListAdapter = new ClubListAdapter(getActivity(), R.layout.list_item_club, mClubListItems);
        ListView mClubsListView = (ListView) view.findViewById(R.id.login_view_club_list_view);
        mClubsListView.setOnItemClickListener(CLUB_LIST_ITEM_CLICK);
        mClubsListView.setAdapter(mClubListAdapter);

        mClubDAO = new ClubDAO();
        // Stored clubs are shown at once. getVisualsForNetworks then refreshes each club object in
        // this same list and redisplays it as the replies arrive.
        final ArrayList<ClubItem> clubs = mClubDAO.getAllClubs();
        updateClubList(clubs);

        getVisualsForNetworks(clubs);
        return view;
    }

    /**
     * Hides the keyboard and checks that both fields are filled, then logs in to networkId. If the
     * API reports success, it marks the club as current and continues to the profile download. If
     * the API reports an error, it shows the server's message, and OK returns the flipper to the
     * club list. A network failure shows a generic error and keeps the form.
     */
    private void loginClick() {
        CommonUtils.hideKeyboard(getActivity(), mPasswordEditText);
        final String email = mEmailEditText.getText().toString();
        final String password = mPasswordEditText.getText().toString();

        if (!email.isEmpty() && !password.isEmpty()) {

            // The progress overlay stays visible until a callback hides it. The success callback
            // hides it before checking the result.
            mProgressLayout.setVisibility(View.VISIBLE);
            TDApiClient.clubLogin(getActivity(), networkId, email, password, new Callback<TDApiResponse>() {
                @Override
                public void success(TDApiResponse result, Response response) {
                    // Answers that arrive after the fragment has left its activity are dropped:
                    // the preferences, dialogs and restart below all need it.
                    if (getActivity() == null) return;

                    mProgressLayout.setVisibility(View.GONE);

                    if (result.isSuccess()) {

                        Crashlytics.getInstance().core.log(Log.INFO, LoginFragment.class.getCanonicalName(), "performLogin():success");

                        // The current club is recorded in the database and the preferences before
                        // the profile request starts.
                        mClubDAO.setCurrentClub(networkId);
                        PrefUtils.setNetworkID(getActivity(), networkId);

                        performProfileDownload();

                    } else {

                        Crashlytics.getInstance().core.log(Log.INFO, LoginFragment.class.getCanonicalName(), "performLogin():success:failed");

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error_label)
                                .setMessage(result.getError().getError())
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Child 0 is the club list, so the user can pick a club
                                        // again after a rejected login.
                                        mFlipper.setDisplayedChild(0);
                                    }
                                })
                                .create()
                                .show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) return;
                    Crashlytics.logException(error);
                    mProgressLayout.setVisibility(View.GONE);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error_label)
                            .setMessage("An error has occurred. Please try again.")
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                }
            });

        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.error_label)
                    .setMessage("Please enter your " + (email.isEmpty() ? "email" : password.isEmpty() ? "password" : "details"))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * Copies the given clubs into the adapter's backing list and refreshes the rows. Passing
     * mClubListItems itself would empty it, because clear runs before addAll.
     */
    private void updateClubList(ArrayList<ClubItem> clubList) {
        mClubListItems.clear();
        mClubListItems.addAll(clubList);
        mClubListAdapter.notifyDataSetChanged();
    }

    /**
     * Back handling for the host. From the login form (any child above 0) it returns to the club
     * list and returns true. When the list is already showing it returns false.
     */
    public boolean viewFlipperWillGoBack() {

        boolean wentBack = false;

        CommonUtils.hideKeyboard(getActivity(), mPasswordEditText);

        if (mFlipper.getDisplayedChild() > 0) {
            mFlipper.setDisplayedChild(0);
            wentBack = true;
        }

        return wentBack;
    }

    /**
     * Sends one request per club. Each reply updates that club object inside the shared clubs
     * list, saves it and redisplays the whole list. With n clubs, the list is rebuilt n times, in
     * whatever order the replies arrive.
     */
    private void getVisualsForNetworks(final ArrayList<ClubItem> clubs) {

        for (final ClubItem club : clubs) {
            TDApiClient.getVisualsForNetwork(club.getNetwork(), new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jsonObject, Response response) {

                    Crashlytics.log(Log.INFO, "Club", club.getNetwork());

                    if (jsonObject != null) {

                        Crashlytics.log(Log.DEBUG, LoginFragment.class.getSimpleName(), "json: " + jsonObject.toString());

                        // Only the first element of the data array is read. A missing or empty
                        // array leaves the club unchanged, but it is still saved and redisplayed
                        // below.
                        if (jsonObject.has("data") && jsonObject.getAsJsonArray("data").size() > 0) {
                            // grab JSON reply
                            JsonObject data = jsonObject.getAsJsonArray("data").get(0).getAsJsonObject();

                            // setup club's visuals
                            if (data.has("style")) {
                                ClubStyle style = ClubStyle.deserializeClubStyle(data.getAsJsonObject("style"));
                                club.setStyle(style);
                            }

                            // setup google analytics ID
                            if (data.has("network") && data.getAsJsonObject("network").has("google") && !data.getAsJsonObject("network").get("google").isJsonNull()) {
                                club.setGoogleAnalytics(data.getAsJsonObject("network").get("google").getAsString());
                            }
                        }

                    } else {
                        // A null body only logs the HTTP status. The club is still saved with the
                        // data it already had.
                        Crashlytics.log(Log.ERROR, LoginFragment.class.getSimpleName(), "error: " + response.getStatus());
                    }

                    // store club data in database for later
                    mClubDAO.updateClub(club);

                    // update UI
                    updateClubList(clubs);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request still saves and redisplays the club, so the list shows it
                    // with its stored data.
                    Crashlytics.logException(error);
                    // store club data in database for later
                    mClubDAO.updateClub(club);
                    // update UI
                    updateClubList(clubs);
                }
            });
        }
    }


    /**
     * Final step after a login or a network swap. A non-null profile logs the stored user details,
     * then starts MainActivity with NEW_TASK and CLEAR_TASK so that the whole back stack is
     * replaced, and finishes the host activity. A null profile or a failure shows a generic error
     * and leaves the user on this screen.
     */
    public void performProfileDownload() {
        // download user profile
        TDApiClient.profileView(getActivity(), new Callback<UserProfile>() {
            @Override
            public void success(UserProfile profile, Response response) {
                if (getActivity() == null) return;

                Crashlytics.getInstance().core.log(Log.INFO, "profileView()", "success");

                if (profile != null) {

                    // success!
                    outputUserDetails();
                    // enter application
                    startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    getActivity().finish();

                } else {
                    // failed
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error_label)
                            .setMessage("An error has occurred. Please try again.")
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) return;

                Crashlytics.getInstance().core.log(Log.INFO, "profileView()", "failure");

                // show error
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error_label)
                        .setMessage("An error has occurred. Please try again.")
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * The tapped club becomes networkId before the branch, so the swap request or a later login
     * from the form targets it.
     */
    private final AdapterView.OnItemClickListener CLUB_LIST_ITEM_CLICK = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ClubItem selectedClub = (ClubItem) parent.getItemAtPosition(position);
            networkId = selectedClub.getNetwork();

            // is the app already logged in?
            if (PrefUtils.isLoggedIn(getActivity())) {

                // show loading view
                mProgressLayout.setVisibility(View.VISIBLE);

                // ask API to swap network
                TDApiClient.swapNetwork(getActivity(), PrefUtils.getNetworkID(getActivity()), networkId, new Callback<TDApiResponse>() {
                    @Override
                    public void success(TDApiResponse apiResponse, Response response) {
                        if (getActivity() == null) return;
                        // loading view complete
                        mProgressLayout.setVisibility(View.GONE);
                        if (apiResponse.isSuccess()) {
                            // success!
                            // update database
                            mClubDAO.setCurrentClub(networkId);
                            // update global color scheme
                            TDClubAppUtils.resetClubStyle();
                            // update network ID globally
                            PrefUtils.setNetworkID(getActivity(), networkId);
                            // reload user profile data for new club
                            performProfileDownload();

                        } else {

                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Error")
                                    .setMessage(apiResponse.getError().getError())
                                    .setPositiveButton(android.R.string.ok, null)
                                    .create()
                                    .show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) return;
                        Crashlytics.logException(error);
                        // loading view complete
                        mProgressLayout.setVisibility(View.GONE);
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("An error has occurred. Please try again.")
                                .setPositiveButton(android.R.string.ok, null)
                                .create()
                                .show();
                    }
                });

            } else {
                // app is not logged in, show login view
                mFlipper.setDisplayedChild(1);

                mPasswordEditText.setText("");
                mEmailEditText.clearFocus();
                mPasswordEditText.requestFocus();
            }
        }
    };

    /**
     * Writes the stored login state, user ID and display name to the Crashlytics log under one
     * tag, just before MainActivity is entered.
     */
    private void outputUserDetails() {
        final String TAG = "performLogin()";
        Crashlytics.getInstance().core.log(Log.INFO, TAG, "loggedIn: " + PrefUtils.isLoggedIn(getActivity()));
        Crashlytics.getInstance().core.log(Log.INFO, TAG, "userID: " + PrefUtils.getUserID(getActivity()));
        Crashlytics.getInstance().core.log(Log.INFO, TAG, "name: " + PrefUtils.getDisplayName(getActivity()));
    }
}
