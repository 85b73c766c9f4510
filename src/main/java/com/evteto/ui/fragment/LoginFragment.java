/*
 * Runs a login screen that holds three panels in one layout (log in, forgotten password, create
 * account) and shows one at a time. The switcher buttons only toggle which panel is visible. The
 * action buttons check that their fields are non-empty, then call TDApiClient. A successful login
 * or registration continues into performProfileDownload, which hands control to MainActivity once
 * a profile arrives. A successful reset returns to the login panel and shows a message. Every
 * network callback returns early once getActivity() is null. The edit-text fields and
 * progressLayout are set only in onCreateView, so the click listeners depend on that having run
 * first.
 */
package com.evteto.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.io.TDApiClient;
import com.evteto.model.TDApiResponse;
import com.evteto.model.UserProfile;
import com.evteto.ui.MainActivity;
import com.evteto.util.TDAnalyticsHelper;
import com.evteto.util.Utils;

import java.net.UnknownHostException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends BaseFragment {

    /**
     * Takes no arguments, so the fragment needs nothing from its argument bundle.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * All six fields are assigned in onCreateView and read by actionButtonClickListener when a
     * button is clicked; they hold the views of the most recently created layout.
     */
    private EditText
            emailEditText, passwordEditText, resetEditText,
            registerEmailEditText, registerPasswordEditText, registerDisplayNameEditText;

    /**
     * Only performLogin shows and hides this overlay; registration, reset and profile download run
     * without it.
     */
    private LinearLayout progressLayout;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View loginView = inflater.inflate(R.layout.fragment_login, container, false);
        progressLayout = (LinearLayout) loginView.findViewById(R.id.login_progress_layout);

        // All six buttons share one listener, which decides which panel to show from the clicked
        // view's id.
        int[] switcherButtonIds = {
                R.id.view_switch_button_forgot_create_account,
                R.id.view_switch_button_forgot_login,
                R.id.view_switch_button_login_create_account,
                R.id.view_switch_button_login_reset,
                R.id.view_switch_button_create_login,
                R.id.view_switch_button_create_forgot,
        };

        for (int id : switcherButtonIds) {
            loginView.findViewById(id).setOnClickListener(switcherButtonsClickListener);
        }

        // All three action buttons share one listener, which decides by view id which request to
        // send.
        loginView.findViewById(R.id.login_button).setOnClickListener(actionButtonClickListener);
        loginView.findViewById(R.id.reset_password_button).setOnClickListener(actionButtonClickListener);
        loginView.findViewById(R.id.register_button).setOnClickListener(actionButtonClickListener);

        emailEditText = (EditText) loginView.findViewById(R.id.login_email_address_edit_text);
        passwordEditText = (EditText) loginView.findViewById(R.id.login_password_edit_text);

        resetEditText = (EditText) loginView.findViewById(R.id.reset_email_address_edit_text);

        registerEmailEditText = (EditText) loginView.findViewById(R.id.create_email_address_edit_text);
        registerPasswordEditText = (EditText) loginView.findViewById(R.id.create_password_edit_text);
        registerDisplayNameEditText = (EditText) loginView.findViewById(R.id.create_display_name_edit_text);

        final ImageView imageView = (ImageView) loginView.findViewById(R.id.profile_logo_image_view);
        final View activityRootView = loginView.findViewById(R.id.profile_container);
        // Compares the height of the whole window with the height of the profile container on
        // every layout pass, to hide the logo and switch rows while the keyboard takes up space.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 means no layout pass has been measured yet; after the first pass this holds the
            // baseline difference.
            int heightDiff = -1;

            @Override
            public void onGlobalLayout() {
                // a grown height difference means the soft keyboard is showing
                int newHeightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                // The first pass sets the baseline, on the assumption that the keyboard is not
                // showing then. For example, with a root of 1920 and a container of 1800, the
                // baseline is 120. If the keyboard shrinks the container to 1100, the difference
                // becomes 820 > 120, so the logo and rows are hidden. When the difference falls
                // back to 120, they are shown again.
                if (heightDiff == -1) heightDiff = newHeightDiff;

                if (newHeightDiff > heightDiff) {
                    imageView.setVisibility(View.GONE);
                    loginView.findViewById(R.id.login_switch_buttons_layout).setVisibility(View.GONE);
                    loginView.findViewById(R.id.create_switch_buttons_layout).setVisibility(View.GONE);
                    loginView.findViewById(R.id.forgot_switch_buttons_layout).setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    loginView.findViewById(R.id.login_switch_buttons_layout).setVisibility(View.VISIBLE);
                    loginView.findViewById(R.id.create_switch_buttons_layout).setVisibility(View.VISIBLE);
                    loginView.findViewById(R.id.forgot_switch_buttons_layout).setVisibility(View.VISIBLE);
                }
            }
        });

        return loginView;
    }

    /**
     * Shows the progress overlay and hides the keyboard before the request, so the user cannot
     * keep typing while the call is in flight.
     */
    private void performLogin(String email, String password) {
        progressLayout.setVisibility(View.VISIBLE);
        Utils.hideKeyboard(getActivity(), passwordEditText);
        Crashlytics.getInstance().core.log(Log.INFO, "performLogin", "email: " + email);
        TDApiClient.login(getActivity(), email, password, new Callback<TDApiResponse>() {
            @Override
            public void success(TDApiResponse result, Response response) {
                // Responses that arrive after the fragment has detached are ignored, because
                // getString, the dialogs and MainActivity all need an attached activity.
                if (getActivity() != null) {
                    progressLayout.setVisibility(View.GONE);
                    // A reply can come back over HTTP yet still report failure; isSuccess decides
                    // between going on to the profile download and showing the server's own error
                    // text.
                    if (result.isSuccess()) {
                        Crashlytics.getInstance().core.log(Log.INFO, LoginFragment.class.getCanonicalName(), "performLogin():success");
                        performProfileDownload();
                    } else {
                        Crashlytics.getInstance().core.log(Log.INFO, LoginFragment.class.getCanonicalName(), "performLogin():success:failed");
                        showFailureDialog(result.getError().getError());
                    }
                    // These log lines run after either branch, so the request URL, header count,
                    // status and body are recorded for both accepted and refused logins.
                    Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getUrl());
                    Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getHeaders().size() + " headers");
                    Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getStatus());
                    Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getReason());

                    Crashlytics.getInstance().core.log(Log.INFO, "Login", "response: " + response.getBody().toString());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Like success, does nothing once the fragment has left its activity.
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Crashlytics.getInstance().core.log(Log.INFO, LoginFragment.class.getCanonicalName(), "performLogin():failed");
                Crashlytics.getInstance().core.logException(error);
                error.printStackTrace();
                // An UnknownHostException during a network error means the host name could not be
                // resolved, so the user gets the connection hint instead of the generic message.
                if (error.getKind() == RetrofitError.Kind.NETWORK && error.getCause() instanceof UnknownHostException) {
                    showFailureDialog(getString(R.string.please_ensure_connection_label));
                } else {
                    showFailureDialog("An error has occurred. Please try again.");
                }
            }
        });
    }

    /**
     * Follows the same pattern as performLogin but leaves the progress overlay and keyboard
     * untouched. On success it continues into performProfileDownload exactly as a login does.
     */
    private void performRegister(String email, String password, String displayName) {
        TDApiClient.register(getActivity(), email, password, displayName, new Callback<TDApiResponse>() {
            @Override
            public void success(TDApiResponse tdApiResponse, Response response) {
                if (getActivity() == null) return;
                if (tdApiResponse.isSuccess()) {
                    Crashlytics.getInstance().core.log(Log.INFO, "Register: Callback:success()", "success");
                    performProfileDownload();
                } else {
                    Crashlytics.getInstance().core.log(Log.INFO, "Register: Callback:success()", "failed");
                    showFailureDialog(tdApiResponse.getError().getError());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() == null) return;
                Crashlytics.getInstance().core.log(Log.INFO, "Register", "FAILED:");
                Crashlytics.getInstance().core.logException(retrofitError);
                retrofitError.printStackTrace();
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK && retrofitError.getCause() instanceof UnknownHostException) {
                    showFailureDialog(getString(R.string.please_ensure_connection_label));
                } else {
                    showFailureDialog("An error has occurred. Please try again.");
                }
            }
        });
    }

    /**
     * On success it returns the user to the login panel and shows an information dialog rather
     * than going on to a profile download.
     */
    private void performReset(String email) {
        TDApiClient.resetPassword(getActivity(), email, new Callback<TDApiResponse>() {
            @Override
            public void success(TDApiResponse result, Response response) {
                if (getActivity() == null) return;
                if (result.isSuccess()) {
                    Crashlytics.getInstance().core.log(Log.INFO, "Callback:success()", "success");
                    // The panel switches back to login before the dialog appears, so dismissing
                    // the dialog leaves the user on the login form.
                    switchToLoginView();
                    Utils.hideKeyboard(getActivity(), resetEditText);
                    String content = result.getSuccessMessage();
                    // If the server gives no success message, the built-in reset instructions text
                    // is shown instead.
                    if (content == null) {
                        content = getString(R.string.reset_instructions_label);
                    }
                    new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.information_label))
                            .content(content)
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                } else {
                    Crashlytics.getInstance().core.log(Log.INFO, "Callback:success()", "failed");
                    showFailureDialog(result.getError().getError());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() == null) return;
                Crashlytics.getInstance().core.log(Log.INFO, "Reset", "FAILED:");
                Crashlytics.getInstance().core.logException(retrofitError);
                retrofitError.printStackTrace();
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK && retrofitError.getCause() instanceof UnknownHostException) {
                    showFailureDialog(getString(R.string.please_ensure_connection_label));
                } else {
                    showFailureDialog("An error has occurred. Please try again.");
                }
            }
        });
    }

    /**
     * Called after a successful login or registration. It finishes the flow only once a profile
     * has been fetched, and any failure here leaves the user on the login screen with an error
     * dialog.
     */
    public void performProfileDownload() {
        TDApiClient.profileView(getActivity(), new Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
                if (getActivity() == null) return;
                Crashlytics.getInstance().core.log(Log.INFO, "profileView()", "success");
                // A null profile in a successful response is treated the same as a failed request.
                if (userProfile != null) {
                    outputUserDetails();
                    Utils.hideKeyboard(getActivity(), passwordEditText);
                    // Navigation happens only when the host is MainActivity: it swaps in the
                    // fragment at index 0 and refreshes the drawer. Under any other host the
                    // fragment just stays on screen.
                    if (getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.replaceFragment(0);
                        activity.updateNavDrawer();
                    }
                } else {
                    showFailureDialog("An error has occurred. Please try again.");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() == null) return;
                Crashlytics.getInstance().core.log(Log.INFO, "profileView()", "failure");
                showFailureDialog("An error has occurred. Please try again.");
            }
        });
    }

    /**
     * getView() is null before onCreateView and after the view is destroyed, so the panel switch
     * is skipped in those states.
     */
    private void switchToLoginView() {
        if (getView() != null) {
            getView().findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.forgot_password_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.create_account_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Needs an attached activity for both the builder and getString. The callbacks check this
     * before calling it, and the click listeners run only while the view is on screen.
     */
    private void showFailureDialog(String content) {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.error_label))
                .content(content)
                .positiveText(android.R.string.ok)
                .build()
                .show();
    }

    private void outputUserDetails() {
        Crashlytics.getInstance().core.log(Log.INFO, "performLogin()", "loggedIn: " + PrefUtils.isLoggedIn(getActivity()));
        Crashlytics.getInstance().core.log(Log.INFO, "performLogin()", "userID: " + PrefUtils.getUserID(getActivity()));
        Crashlytics.getInstance().core.log(Log.INFO, "performLogin()", "name: " + PrefUtils.getDisplayName(getActivity()));
    }

    private final View.OnClickListener actionButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the three action buttons fall through the switch with no effect.
            switch (v.getId()) {
                case R.id.login_button:
                    // The check is only for non-zero length, so input made only of spaces is
                    // accepted and sent to the server.
                    if (emailEditText.getText().length() > 0 && passwordEditText.getText().length() > 0) {
                        TDAnalyticsHelper.trackButton(getActivity(),
                                "Login View", "Login User");
                        performLogin(emailEditText.getText().toString(), passwordEditText.getText().toString());
                    } else {
                        showFailureDialog("Please specify your email and password");
                    }
                    break;
                case R.id.reset_password_button:
                    if (resetEditText.getText().length() > 0) {
                        TDAnalyticsHelper.trackButton(getActivity(),
                                "Login View", "User Password Reset");
                        performReset(resetEditText.getText().toString());
                    } else {
                        showFailureDialog("Please specify your email");
                    }
                    break;
                case R.id.register_button:
                    // All three registration fields must be non-empty; otherwise one generic
                    // prompt is shown without naming the empty field.
                    if (registerEmailEditText.getText().length() > 0
                            && registerPasswordEditText.getText().length() > 0
                            && registerDisplayNameEditText.getText().length() > 0) {
                        TDAnalyticsHelper.trackButton(getActivity(),
                                "Login View", "Register User");
                        performRegister(
                                registerEmailEditText.getText().toString(),
                                registerPasswordEditText.getText().toString(),
                                registerDisplayNameEditText.getText().toString()
                        );
                    } else {
                        showFailureDialog("Please complete all fields");
                    }
                    break;
            }
        }
    };

    /**
     * Each click is tracked using the button's visible text as the label. The cast to Button means
     * every id in switcherButtonIds must belong to a Button.
     */
    private final View.OnClickListener switcherButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TDAnalyticsHelper.trackButton(getActivity(),
                    "Login View", ((Button) v).getText().toString());

            switch (v.getId()) {
                // Both the forgot-panel and login-panel buttons lead to the create-account panel,
                // so the two cases share one branch.
                case R.id.view_switch_button_forgot_create_account:
                case R.id.view_switch_button_login_create_account:
                    if (getView() != null) {
                        getView().findViewById(R.id.login_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.forgot_password_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.create_account_layout).setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.view_switch_button_forgot_login:
                case R.id.view_switch_button_create_login:
                    switchToLoginView();
                    break;
                // Both the login-panel and create-panel buttons lead to the forgotten-password
                // panel.
                case R.id.view_switch_button_login_reset:
                case R.id.view_switch_button_create_forgot:
                    if (getView() != null) {
                        getView().findViewById(R.id.login_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.forgot_password_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.create_account_layout).setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
}
