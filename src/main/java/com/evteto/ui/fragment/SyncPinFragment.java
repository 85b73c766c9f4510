/*
 * Drives the sync-pin sign-in screen. The button hands a pin of more than 10 characters to
 * performLogin, which calls TDApiClient.login. On a successful result, performProfileDownload
 * fetches the profile and, when the host is MainActivity, swaps to its fragment 0 and refreshes
 * the nav drawer. Every error path ends in showFailureDialog. onCreateView must run first, because
 * it sets the progress layout and pin field that both network callbacks use. The screen also
 * offers a switch to LoginFragment and a tappable link inside the info paragraph, and it hides its
 * logo while the keyboard is up.
 */
package com.evteto.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.io.TDApiClient;
import com.evteto.model.TDApiResponse;
import com.evteto.model.UserProfile;
import com.evteto.ui.MainActivity;
import com.evteto.util.TDAnalyticsHelper;
import com.evteto.util.TDClubAppUtils;
import com.evteto.util.Utils;

import java.net.UnknownHostException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SyncPinFragment extends BaseFragment {
    /**
     * Progress overlay, shown when login starts and hidden as soon as the login call answers,
     * before any profile download.
     */
    private LinearLayout progressLayout;
    /**
     * Pin input, set in onCreateView and used again by the network callbacks to hide the keyboard.
     */
    private EditText syncPinEditText;

    public static SyncPinFragment newInstance() {
        return new SyncPinFragment();
    }

    @Nullable
    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sync_pin, container, false);

        progressLayout = (LinearLayout) view.findViewById(R.id.login_progress_layout);
        syncPinEditText = (EditText) view.findViewById(R.id.login_email_address_edit_text);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only the character count is checked. Eleven or more characters go on to
                // analytics and login, while 10 or fewer, including an empty field, get the dialog
                // and no request is sent.
                if (syncPinEditText.getText().length() > 10) {
                    TDAnalyticsHelper.trackButton(getActivity(), "Sync Pin View", "Sync");
                    performLogin(syncPinEditText.getText().toString());

                } else {
                    showFailureDialog("Your sync pin should be 11 digits. Double check you details and try again.");
                }
            }
        });

        // Replaces this fragment in R.id.container with LoginFragment, without adding the
        // transaction to the back stack.
        view.findViewById(R.id.sync_pin_email_login_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getFragmentManager().beginTransaction()
                    .replace(R.id.container, LoginFragment.newInstance())
                    .commit();
            }
        });

        final String paragraph = getString(R.string.syncpin_info_label);
        final String linkString = getString(R.string.syncpin_clickable_span);
        // Locates the link text inside the paragraph. For example, paragraph "see my pin" and link
        // "my" give startIndex 4 and endIndex 6, the range all three spans below cover.
        final int startIndex = paragraph.indexOf(linkString);
        final int endIndex = startIndex + linkString.length();

        ClickableSpan myActivityLauncher = new ClickableSpan() {
            @Override public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + linkString)));
            }
        };

        Spannable spanText = new SpannableString(paragraph);
        spanText.setSpan(myActivityLauncher, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(TDClubAppUtils.getPrimaryColor(getActivity())), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        final TextView infoTextView = (TextView) view.findViewById(R.id.login_info_text_view);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        infoTextView.setText(spanText);

        final ImageView imageView = (ImageView) view.findViewById(R.id.profile_logo_image_view);
        final View activityRootView = view.findViewById(R.id.profile_container);
        // hide the logo and info text while the keyboard takes up part of the screen
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Baseline gap between the root view and the container, captured on the first layout
            // pass; -1 means it has not been captured yet.
            int heightDiff = -1;

            @Override public void onGlobalLayout() {
                int newHeightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff == -1) {
                    heightDiff = newHeightDiff;
                }

                // A gap larger than the baseline is taken as the keyboard being open. With a
                // baseline of 75 px and a later gap of 800 px the logo and text are hidden, and
                // once the gap falls back to 75 px they are shown again.
                if (newHeightDiff > heightDiff) {
                    imageView.setVisibility(View.GONE);
                    infoTextView.setVisibility(View.GONE);

                } else {
                    imageView.setVisibility(View.VISIBLE);
                    infoTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    private void performLogin(String syncPin) {
        // The overlay stays up until one of the two login callbacks below hides it.
        progressLayout.setVisibility(View.VISIBLE);
        Utils.hideKeyboard(getActivity(), syncPinEditText);

        // Only the pin's length goes into the crash log, not the pin itself.
        Crashlytics.getInstance().core.log(Log.INFO, "performLogin", "syncPin length: " + syncPin.length());

        TDApiClient.login(getActivity(), syncPin, new Callback<TDApiResponse>() {
            @Override public void success(TDApiResponse result, Response response) {
                // The answer can arrive after the fragment has left its activity, which the
                // dialogs and getString calls need.
                if (getActivity() == null) return;
                // Progress is hidden on both outcomes, so nothing is shown while the following
                // profile download runs.
                progressLayout.setVisibility(View.GONE);

                if (result.isSuccess()) {
                    Crashlytics.getInstance().core.log(Log.INFO, LoginFragment.class.getCanonicalName(), "performLogin():success");

                    performProfileDownload();

                } else {
                    Crashlytics.getInstance().core.log(Log.INFO, LoginFragment.class.getCanonicalName(), "performLogin():success:failed");
                    // The error text from the server's response body becomes the dialog content.
                    showFailureDialog(result.getError().getError());
                }

                // output some helpful info for debugging
                Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getUrl());
                Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getHeaders().size() + " headers");
                Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getStatus());
                Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getReason());
                Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getBody().toString());
            }

            @Override public void failure(RetrofitError error) {
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Crashlytics.getInstance().core.log(Log.INFO, LoginFragment.class.getCanonicalName(), "performLogin():failed");
                Crashlytics.getInstance().core.logException(error);
                error.printStackTrace();
                // A NETWORK failure caused by UnknownHostException, where the host name could not
                // be resolved, gets the connection message. Every other failure gets the generic
                // one.
                if (error.getKind() == RetrofitError.Kind.NETWORK && error.getCause() instanceof UnknownHostException) {
                    showFailureDialog(getString(R.string.please_ensure_connection_label));

                } else {
                    showFailureDialog("An error has occurred. Please try again.");
                }
            }
        });
    }

    /**
     * Does not touch the progress overlay; it only reports through navigation or the failure
     * dialog.
     */
    public void performProfileDownload() {
        TDApiClient.profileView(getActivity(), new Callback<UserProfile>() {
            @Override public void success(UserProfile userProfile, Response response) {
                if (getActivity() == null) return;
                Crashlytics.getInstance().core.log(Log.INFO, "profileView()", "success");
                // A null profile body counts as a failure and shows the generic message.
                if (userProfile != null) {
                    outputUserDetails();
                    Utils.hideKeyboard(getActivity(), syncPinEditText);

                    // Navigation happens only when hosted by MainActivity. In any other host the
                    // method stops after logging and hiding the keyboard.
                    if (getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.replaceFragment(0);
                        activity.updateNavDrawer();
                    }

                } else {
                    showFailureDialog("An error has occurred. Please try again.");
                }
            }

            @Override public void failure(RetrofitError error) {
                if (getActivity() == null) return;
                Crashlytics.getInstance().core.log(Log.INFO, "profileView()", "failure");
                showFailureDialog("An error has occurred. Please try again.");
            }
        });
    }

    /**
     * Needs an attached activity for the builder and getString; each network callback checks
     * getActivity() before reaching here.
     */
    private void showFailureDialog(String content) {
        new MaterialDialog.Builder(getActivity())
            .title(getString(R.string.error_label))
            .content(content)
            .positiveText(android.R.string.ok)
            .build()
            .show();
    }

    /**
     * Logs the login state, user ID and display name that PrefUtils holds at the time of the call,
     * for crash reports.
     */
    private void outputUserDetails() {
        Crashlytics.getInstance().core.log(Log.INFO, "performLogin()", "loggedIn: " + PrefUtils.isLoggedIn(getActivity()));
        Crashlytics.getInstance().core.log(Log.INFO, "performLogin()", "userID: " + PrefUtils.getUserID(getActivity()));
        Crashlytics.getInstance().core.log(Log.INFO, "performLogin()", "name: " + PrefUtils.getDisplayName(getActivity()));
    }
}
