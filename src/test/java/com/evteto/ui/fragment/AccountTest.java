/*
 * Checks sign-in by sync pin and by email and password, account creation, password reset and the
 * choice of club, each against a local DiaryServer started before and stopped after every test.
 * Accounts are created with a direct form POST to /register, whose reply supplies the sync pin,
 * and the screens are then driven through MainActivity sections. Replies arrive on other threads,
 * so await polls a condition with short sleeps and main-looper idles, and awaitDialog,
 * awaitProfile and awaitRestart wrap it for the usual outcomes. The seen field keeps the last
 * dialog read, so each awaitDialog call waits for a newer one.
 */
package com.evteto.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.model.ClubItem;
import com.evteto.provider.ClubDAO;
import com.evteto.ui.MainActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import server.DiaryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync-pin sign-in, email sign-in, new account and reset, and clubs; on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private DiaryServer server;
    private Application app;
    private Dialog seen;

    @Before
    public void setUp() {
        server = new DiaryServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Set before any screen starts, so every request goes to this test's server.
        PrefUtils.setServerAddress(app, "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncPinSignsInAndShowsProfile() throws Exception {
        String pin = register("ann@example.com", "secret", "Ann");
        final MainActivity main = start(0);
        // While logged out, section 0 is the sync-pin sign-in.
        assertTrue(shown(main) instanceof SyncPinFragment);
        View view = shown(main).getView();

        // Ten digits are refused before any request is sent: the progress layout stays hidden and
        // the length message appears.
        click(view, R.id.login_email_address_edit_text, "1234567890", R.id.login_button);
        assertEquals(View.GONE, view.findViewById(R.id.login_progress_layout).getVisibility());
        assertEquals("Your sync pin should be 11 digits. Double check you details and try again.", awaitDialog());

        // Eleven digits pass the length check and reach the server, which refuses this pin.
        click(view, R.id.login_email_address_edit_text, "99999999999", R.id.login_button);
        assertEquals("That sync pin is not valid.", awaitDialog());
        assertFalse(PrefUtils.isLoggedIn(app));

        // With the registered pin, sign-in stores the id, pin and name and replaces the screen
        // with the profile.
        click(view, R.id.login_email_address_edit_text, pin, R.id.login_button);
        awaitProfile(main);
        assertTrue(PrefUtils.isLoggedIn(app));
        assertEquals("1001", PrefUtils.getUserID(app));
        assertEquals(pin, PrefUtils.getPinCode(app));
        assertEquals("Ann", PrefUtils.getDisplayName(app));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Login")) {
            assertFalse(item.msg, item.msg.contains("application/json")); // no header values in crash logs
        }
    }

    @Test
    public void answersAfterLeavingTheScreenChangeNothing() throws Exception {
        register("eve@example.com", "pw", "Eve");
        // Each leaveBeforeAnswer below covers one request path: sync pin, new account, reset,
        // email sign-in and club sign-in.
        MainActivity main = start(0);
        View view = shown(main).getView();
        ((EditText) view.findViewById(R.id.login_email_address_edit_text)).setText("99999999999");
        leaveBeforeAnswer(main, view, R.id.login_button); // refused sync pin

        main = emailScreen();
        view = shown(main).getView();
        ((EditText) view.findViewById(R.id.create_display_name_edit_text)).setText("Eve");
        ((EditText) view.findViewById(R.id.create_email_address_edit_text)).setText("eve@example.com");
        ((EditText) view.findViewById(R.id.create_password_edit_text)).setText("pw");
        leaveBeforeAnswer(main, view, R.id.register_button); // account exists
        main = emailScreen();
        view = shown(main).getView();
        ((EditText) view.findViewById(R.id.reset_email_address_edit_text)).setText("nobody@example.com");
        leaveBeforeAnswer(main, view, R.id.reset_password_button); // no such account
        main = emailScreen();
        view = shown(main).getView();
        ((EditText) view.findViewById(R.id.login_email_address_edit_text)).setText("eve@example.com");
        ((EditText) view.findViewById(R.id.login_password_edit_text)).setText("pw");
        // Nothing answers on port 1, so this request ends in an error rather than a reply.
        PrefUtils.setServerAddress(app, "http://127.0.0.1:1");
        leaveBeforeAnswer(main, view, R.id.login_button); // no server

        // The address is restored for the club sign-in.
        PrefUtils.setServerAddress(app, "http://127.0.0.1:" + server.getPort());
        // One stored club gives the club list a row to click.
        new ClubDAO().insertRow(new ClubItem(1, "2020-01-01", "1380", "Club", "2019-01-01"));
        // Section 5 is the club list.
        main = start(5);
        ((ListView) main.findViewById(R.id.login_view_club_list_view)).performItemClick(null, 0, 0);
        // Clicking the club while logged out flips to its sign-in form, so the fields are looked
        // up inside the flipper.
        view = main.findViewById(R.id.club_list_view_flipper);
        ((EditText) view.findViewById(R.id.login_view_email_address_edit_text)).setText("eve@example.com");
        ((EditText) view.findViewById(R.id.login_view_password_edit_text)).setText("wrong");
        // The password is wrong, yet the refusal must not show once the screen is gone, and the
        // login state stays false.
        leaveBeforeAnswer(main, view, R.id.login_view_next_button);
        assertFalse(PrefUtils.isLoggedIn(app));
    }

    /**
     * Opens section 0 and switches to the email form; field 0 with null text makes click press the
     * button only.
     */
    private MainActivity emailScreen() {
        MainActivity main = start(0);
        click(shown(main).getView(), 0, null, R.id.sync_pin_email_login_button);
        return main;
    }

    /** Sends the request, leaves the screen at once, then lets the answer arrive: it shows nothing. */
    private static void leaveBeforeAnswer(MainActivity main, View root, int button) throws Exception {
        // The latest dialog before the request; if an answer shows a dialog after the screen is
        // left, the latest dialog will differ.
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(button).performClick();
        // Section 1 replaces the fragment that sent the request before its answer can arrive.
        main.replaceFragment(1);
        // 25 rounds of 20 ms, about half a second, give the answer time to arrive and its callback
        // time to run.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void emailSignInNewAccountAndReset() throws Exception {
        register("bob@example.com", "right", "Bob");
        final MainActivity main = start(0);
        click(shown(main).getView(), 0, null, R.id.sync_pin_email_login_button);
        assertTrue(shown(main) instanceof LoginFragment);
        View view = shown(main).getView();

        // Empty fields are refused locally with a dialog.
        click(view, 0, null, R.id.login_button);
        assertEquals("Please specify your email and password", awaitDialog());

        ((EditText) view.findViewById(R.id.login_email_address_edit_text)).setText("bob@example.com");
        // A wrong password for an existing email is refused by the server.
        click(view, R.id.login_password_edit_text, "wrong", R.id.login_button);
        assertEquals("The email or password is incorrect.", awaitDialog());

        click(view, 0, null, R.id.view_switch_button_login_reset);
        click(view, R.id.reset_email_address_edit_text, "bob@example.com", R.id.reset_password_button);
        assertEquals("Instructions to reset your password have been sent to bob@example.com.", awaitDialog());
        // After the reset mail is sent, the form flips back to sign-in.
        assertEquals(View.VISIBLE, view.findViewById(R.id.login_layout).getVisibility());

        click(view, 0, null, R.id.view_switch_button_login_create_account);
        ((EditText) view.findViewById(R.id.create_display_name_edit_text)).setText("Cat");
        ((EditText) view.findViewById(R.id.create_email_address_edit_text)).setText("cat@example.com");
        // Creating an account signs the user in at once and shows the profile.
        click(view, R.id.create_password_edit_text, "pw", R.id.register_button);
        awaitProfile(main);
        assertTrue(PrefUtils.isLoggedIn(app));
        assertEquals("Cat", PrefUtils.getDisplayName(app));
    }

    @Test
    public void clubsRefreshThenSwitchOrSignIn() throws Exception {
        // The stored pin and logged-in flag make the club list switch clubs directly instead of
        // asking for sign-in.
        PrefUtils.setPinCode(app, register("dan@example.com", "pw", "Dan"));
        PrefUtils.setLoggedIn(app, true);
        ClubDAO dao = new ClubDAO();
        // Three clubs with networks 1380, 1381 and 1382 are stored without a style.
        for (int i = 0; i < 3; i++) {
            dao.insertRow(new ClubItem(i + 1, "2020-01-01", String.valueOf(1380 + i), "Club " + i, "2019-01-01"));
        }
        MainActivity main = start(5);
        final ListView list = (ListView) main.findViewById(R.id.login_view_club_list_view);
        // Opening the list refreshes the clubs from the server; the wait ends when all three rows
        // have a style.
        await(new Callable<Boolean>() {
            @Override public Boolean call() {
                for (int i = 0; i < 3; i++) {
                    if (((ClubItem) list.getItemAtPosition(i)).getStyle() == null) return false;
                }
                return true;
            }
        });
        assertEquals("#b71c1c", ((ClubItem) list.getItemAtPosition(2)).getStyle().getToolbarColorHex());
        // The style is also written back to the database, as the stored club at index 1 shows.
        assertEquals("#1b5e20", dao.getAllClubs().get(1).getStyle().getToolbarColorHex());

        // While logged in, choosing row 1 makes it the current club, stores its network id and
        // restarts MainActivity.
        list.performItemClick(null, 1, 1);
        assertEquals(MainActivity.class.getName(), awaitRestart(main));
        assertEquals("1381", dao.getCurrentClub().getNetwork());
        assertEquals("1381", PrefUtils.getNetworkID(app));

        PrefUtils.setLoggedIn(app, false);
        main = start(5);
        ((ListView) main.findViewById(R.id.login_view_club_list_view)).performItemClick(null, 2, 2);
        // While logged out, choosing row 2 shows the flipper's sign-in child instead of switching
        // clubs.
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.club_list_view_flipper)).getDisplayedChild());
        ((EditText) main.findViewById(R.id.login_view_email_address_edit_text)).setText("dan@example.com");
        click(main.findViewById(R.id.club_list_view_flipper), R.id.login_view_password_edit_text, "pw",
                R.id.login_view_next_button);
        // A successful sign-in restarts MainActivity with row 2's club, 1382, as the current club.
        assertEquals(MainActivity.class.getName(), awaitRestart(main));
        assertTrue(PrefUtils.isLoggedIn(app));
        assertEquals("1382", dao.getCurrentClub().getNetwork());
    }

    private String register(String email, String password, String label) throws Exception {
        // The form is posted straight to the server, not through the app, so the account exists
        // before any screen starts.
        HttpURLConnection c = (HttpURLConnection) new URL(PrefUtils.getServerAddress(app) + "/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("email=" + email + "&password=" + password + "&label=" + label).getBytes("UTF-8"));
        // The reply's data array holds the new account, and its pincode is the sync pin.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("pincode").getAsString();
    }

    private MainActivity start(int section) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("section", section);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static android.support.v4.app.Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Types text into field unless text is null, presses the button and runs the main-looper tasks
     * already due; network answers arrive later and need await.
     */
    private static void click(View root, int field, String text, int button) {
        if (text != null) {
            ((EditText) root.findViewById(field)).setText(text);
        }
        root.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String awaitDialog() throws Exception {
        await(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The dialog must differ from the last one read and must be showing, so a stale
                // dialog never ends the wait.
                return ShadowDialog.getLatestDialog() != seen && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        seen = ShadowDialog.getLatestDialog();
        // An AlertDialog shows its message text in android.R.id.message.
        return ((TextView) seen.findViewById(android.R.id.message)).getText().toString();
    }

    private static void awaitProfile(final MainActivity main) throws Exception {
        await(new Callable<Boolean>() {
            @Override public Boolean call() {
                return shown(main) instanceof ProfileFragment;
            }
        });
    }

    /**
     * Waits until the activity finishes itself, then returns the class named by the intent it
     * started.
     */
    private static String awaitRestart(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.isFinishing();
            }
        });
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Polls up to 500 times with a 20 ms sleep and a main-looper idle each time, about ten seconds
     * in all; the final assertion fails the test if the condition never became true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
