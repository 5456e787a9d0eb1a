/*
 * Robolectric tests that drive the account screens through their real click handlers and then
 * check three SharedPreferences stores: "sessionInfo" (token, refresh token, authorities and an
 * expiry compared with System.currentTimeMillis), "userInfo", and "errorMessageInfo", which queues
 * a dialog for the next SplashActivity. Under Robolectric, activities that the app starts are only
 * recorded. The tests read those records through shadowOf(app) and build the next screen with
 * TestSupport.startNext. Network replies come from the inherited server field, whose accounts the
 * tests also read and change. Background results are polled with TestSupport.waitFor, and dialogs
 * are located by their fragment tag.
 */
package com.elrimex.aeropedia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrimex.aeropedia.activities.AircraftSearchActivity;
import com.elrimex.aeropedia.activities.LoginActivity;
import com.elrimex.aeropedia.activities.SignupActivity;
import com.elrimex.aeropedia.activities.SplashActivity;
import com.elrimex.aeropedia.activities.TitleActivity;
import com.elrimex.aeropedia.classes.SortableClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static com.elrimex.aeropedia.TestSupport.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens from the app's start against the server stand-in:
 * Splash, log in, sign up, forgot password, token refresh and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {
    /**
     * The Robolectric application of the current test; every prefs lookup and every
     * started-activity record goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashClearsStoresShowsQueuedDialogsOnceAndOpensLoginAndSignup() throws Exception {
        // Signs in first, so the stores that Splash must empty have something in them.
        TestSupport.signIn();
        // dialogFragmentClassName selects which dialog Splash rebuilds. The other keys carry its
        // content: "message" for SimpleMessageFragment here, "userName" for GetUserErrorFragment
        // below.
        prefs("errorMessageInfo").edit().putString("dialogFragmentClassName", "SimpleMessageFragment")
                .putString("message", "Queued message").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No wait is needed here: the queued message is already on screen once setup returns.
        assertEquals("Queued message", message(splash));
        assertTrue(prefs("userInfo").getAll().isEmpty());
        assertTrue(prefs("sessionInfo").getAll().isEmpty());
        assertTrue(prefs("errorMessageInfo").getAll().isEmpty());
        // A second Splash finds the queue empty and shows nothing, so a queued dialog is shown
        // only once.
        assertNull(message(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        prefs("errorMessageInfo").edit().putString("dialogFragmentClassName", "GetUserErrorFragment")
                .putString("userName", "paul.pending@example.com").commit();
        SplashActivity userError = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This dialog is polled for because it is not yet present when setup returns.
        TestSupport.waitFor(() -> dialog(userError, "fragment_get_user_error") != null);
        assertTrue(dialogText(userError, "fragment_get_user_error").contains("paul.pending@example.com"));

        // The first Splash is reused for its Signup and Login buttons.
        splash.findViewById(R.id.buttonSignup).performClick();
        TestSupport.startNext(SignupActivity.class);
        splash.findViewById(R.id.buttonLogin).performClick();
        TestSupport.startNext(LoginActivity.class);
    }

    @Test
    public void learnMoreOffersTheCompanionAppsMarketPageAndTheWebsite() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.buttonLearnMore).performClick();
        TestSupport.waitFor(() -> dialog(splash, "fragment_elrimex_products") != null);
        Fragment products = dialog(splash, "fragment_elrimex_products");

        // buttonCycleValue is the button whose intent opens the market page checked below.
        products.requireView().findViewById(R.id.buttonCycleValue).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getString(R.string.CALC_APP_PACKAGE)), market.getData());

        products.requireView().findViewById(R.id.buttonWebsite).performClick();
        Intent website = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(Uri.parse(app.getString(R.string.ELRIMEX_URL)), website.getData());
    }

    @Test
    public void loginFromAppStartStoresTheSessionAndOpensTitle() throws Exception {
        // Starting from the manifest's launcher intent covers the route a device takes: Title
        // first, which sends a signed-out user on to Splash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TitleActivity first = Robolectric.buildActivity(TitleActivity.class, launch).setup().get();
        SplashActivity splash = TestSupport.startNext(SplashActivity.class);
        // startNext has consumed the Splash start, so any further recorded start would be a second
        // redirect.
        assertNull("a second Splash", shadowOf(app).getNextStartedActivity());
        // A signed-out Title must not show the add-image dialog. After login it does (checked
        // below).
        assertNull(dialog(first, "fragment_add_image_modal"));
        splash.findViewById(R.id.buttonLogin).performClick();
        LoginActivity login = TestSupport.startNext(LoginActivity.class);

        ((EditText) login.findViewById(R.id.textboxEmail)).setText(" " + TestSupport.USER + " ");
        ((EditText) login.findViewById(R.id.textboxPassword)).setText(TestSupport.PASSWORD);
        // The email was typed with surrounding spaces, yet userName is stored below exactly as
        // TestSupport.USER, so login must trim it.
        login.findViewById(R.id.buttonSubmit).performClick();
        // Login finishes in the background. peekNextStartedActivity waits without consuming the
        // record, which startNext then takes.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TitleActivity title = TestSupport.startNext(TitleActivity.class);

        SharedPreferences session = prefs("sessionInfo");
        // The session must hold both tokens, the BASE_USER authority and an expiry in the future.
        assertFalse(session.getString("token", "").isEmpty());
        assertFalse(session.getString("tokenRefresh", "").isEmpty());
        assertTrue(session.getString("authAuthorities", "").contains("BASE_USER"));
        assertTrue(session.getLong("expiresIn", 0) > System.currentTimeMillis());
        SharedPreferences user = prefs("userInfo");
        assertEquals(1, user.getInt("userId", 0));
        assertEquals(TestSupport.USER, user.getString("userName", ""));
        assertEquals("Jane Pilot", user.getString("fullName", ""));
        assertEquals("Air Alpha Leasing", user.getString("companyName", ""));
        // A click listener on buttonAircraft serves as the sign that Title has finished its
        // signed-in setup; the refresh test waits on the same sign.
        assertTrue(title.findViewById(R.id.buttonAircraft).hasOnClickListeners());
        assertNotNull(dialog(title, "fragment_add_image_modal"));
        // Title stays open: nothing else was started after it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginRefusesWrongPasswordUnactivatedAccountAndNoConnection() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("returnActivityLogin", SplashActivity.class)).setup().get();

        logIn(login, TestSupport.USER, "wrong");
        // A wrong password gives a plain message dialog with this exact text.
        TestSupport.waitFor(() -> message(login) != null);
        assertEquals("Invalid username or password.  Please try again.", message(login));

        // An existing but inactive account gets the user-error dialog, which names the address,
        // instead of a plain message.
        logIn(login, "paul.pending@example.com", "aeropedia2");
        TestSupport.waitFor(() -> dialog(login, "fragment_get_user_error") != null);
        assertTrue(dialogText(login, "fragment_get_user_error").contains("paul.pending@example.com"));

        // With getActiveNetworkInfo returning null, the no-connection dialog is checked at once,
        // without waiting, so it must appear during the click itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, TestSupport.USER, TestSupport.PASSWORD);
        assertNotNull(dialog(login, "fragment_no_connection"));

        // None of the three refused attempts may leave a session, user data or a started activity
        // behind.
        assertTrue(prefs("sessionInfo").getAll().isEmpty());
        assertTrue(prefs("userInfo").getAll().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordRefusesAMalformedAddressThenSendsAKnownOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("returnActivityLogin", SplashActivity.class)).setup().get();
        login.findViewById(R.id.labelForgotPassword).performClick();
        Fragment forgot = dialog(login, "fragment_forgot_password");
        EditText email = forgot.requireView().findViewById(R.id.textboxEmail);

        // An address with no dot after the @ must be refused before anything is sent.
        email.setText("jane.pilot@example");
        forgot.requireView().findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitFor(() -> message(login) != null);
        assertEquals("Please enter a valid email address.", message(login));
        // Dismissing the error must leave the forgot-password dialog open for another try, as the
        // isAdded check confirms.
        dialog(login, "fragment_message").requireView().findViewById(R.id.buttonOk).performClick();
        TestSupport.waitFor(() -> message(login) == null);
        assertTrue(forgot.isAdded());

        // The server must record exactly TestSupport.USER, so the spaces and capitals typed here
        // must be normalised into that value before sending.
        email.setText(" Jane.Pilot@example.com ");
        forgot.requireView().findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitFor(() -> message(login) != null);
        assertEquals("We've sent you an email with instructions to reset your password.", message(login));
        assertEquals(List.of(TestSupport.USER), server.forgotPasswordEmails());
        // Success closes the forgot-password dialog.
        assertFalse(forgot.isAdded());
    }

    @Test
    public void expiredSessionIsRefreshedOnceAndTheScreenOpens() throws Exception {
        TestSupport.signIn();
        String oldToken = prefs("sessionInfo").getString("token", "");
        // Setting the expiry one second in the past forces Title to refresh before it opens.
        prefs("sessionInfo").edit().putLong("expiresIn", System.currentTimeMillis() - 1000).commit();

        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        TestSupport.waitFor(() -> title.findViewById(R.id.buttonAircraft).hasOnClickListeners());
        String newToken = prefs("sessionInfo").getString("token", "");
        // A new, different token shows that the refresh ran. The new expiry must lie more than
        // 3000 seconds (3000 * 1000 ms) ahead.
        assertFalse(newToken.isEmpty() || newToken.equals(oldToken));
        assertTrue(prefs("sessionInfo").getLong("expiresIn", 0) > System.currentTimeMillis() + 3000 * 1000L);
        assertEquals("Jane Pilot", prefs("userInfo").getString("fullName", ""));
        // The refresh happens in place, with no detour through another activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        title.findViewById(R.id.buttonAircraft).performClick();
        AircraftSearchActivity search = TestSupport.startNext(AircraftSearchActivity.class);
        assertTrue(search.findViewById(R.id.buttonSearch).hasOnClickListeners());
    }

    @Test
    public void refusedRefreshUserLookupAndNoConnectionLandOnSplashWithTheirMessage() throws Exception {
        TestSupport.signIn();
        // An unknown refresh token with expiry 0 forces a refresh that the server refuses. Title
        // then opens Splash with the ERROR_401 text and both stores emptied.
        prefs("sessionInfo").edit().putString("tokenRefresh", "unknown").putLong("expiresIn", 0).commit();
        Robolectric.buildActivity(TitleActivity.class).setup();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.ERROR_401), message(TestSupport.startNext(SplashActivity.class)));
        assertTrue(prefs("sessionInfo").getAll().isEmpty());
        assertTrue(prefs("userInfo").getAll().isEmpty());

        TestSupport.signIn();
        prefs("sessionInfo").edit().putLong("expiresIn", 0).commit();
        // The active flag is restored in finally, so the account is active again even if the wait
        // times out.
        server.account(TestSupport.USER).active = false;
        try {
            Robolectric.buildActivity(TitleActivity.class).setup();
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            server.account(TestSupport.USER).active = true;
        }
        SplashActivity refused = TestSupport.startNext(SplashActivity.class);
        TestSupport.waitFor(() -> dialog(refused, "fragment_get_user_error") != null);
        // A failed user lookup shows only the user-error dialog, with no plain message beside it.
        assertNull(message(refused));

        TestSupport.signIn();
        // With no network, Title starts Splash right away, and Splash then shows the no-connection
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(TitleActivity.class).setup();
        SplashActivity splash = TestSupport.startNext(SplashActivity.class);
        TestSupport.waitFor(() -> dialog(splash, "fragment_no_connection") != null);
    }

    @Test
    public void logoutFromTheDrawerClearsTheStoresAndShowsSplash() throws Exception {
        TestSupport.signIn();
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // Opens the drawer that holds rowLogout.
        title.findViewById(R.id.buttonMenu).performClick();
        title.findViewById(R.id.rowLogout).performClick();
        assertTrue(prefs("sessionInfo").getAll().isEmpty());
        assertTrue(prefs("userInfo").getAll().isEmpty());
        TestSupport.startNext(SplashActivity.class);
    }

    @Test
    public void signupFillsItsSpinnersFromTheServerAndCreatesTheAccount() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.buttonSignup).performClick();
        SignupActivity signup = openSignup(TestSupport.startNext(SignupActivity.class));
        Spinner country = signup.findViewById(R.id.spinnerCountry);
        Spinner department = signup.findViewById(R.id.spinnerDepartment);
        // Row 0 of each spinner is a label. The remaining rows come from the server loads awaited
        // in openSignup.
        assertEquals(List.of("Country", "Canada", "France", "Germany", "United States"), items(country));
        assertEquals(List.of("Department", "Engineering", "Sales", "Purchasing", "Management"), items(department));

        fill(signup, "new.user@example.com");
        // Country position 2 is France; the server stores it as countryId 2 and as the note.
        // Department position 1 gives departmentId 1.
        country.setSelection(2);
        department.setSelection(1);
        signup.findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        SplashActivity thanks = TestSupport.startNext(SplashActivity.class);
        assertEquals("Thank you for signing up!\n\nWe've sent you an email to activate your account.", message(thanks));

        StandInServer.Account account = server.account("new.user@example.com");
        assertEquals("Nina", account.firstName);
        assertEquals("Newman", account.lastName);
        assertEquals("Fleet Planner", account.title);
        assertEquals("+1 555 0199", account.officePhone);
        assertEquals("Delta Leasing", account.company);
        assertEquals(Integer.valueOf(2), account.countryId);
        assertEquals("France", account.note);
        assertEquals(Integer.valueOf(1), account.departmentId);
        assertEquals("Aeropedia Android", account.userDataSourceLocation);
        // A new account stays inactive until it is activated.
        assertFalse(account.active);
    }

    @Test
    public void signupMarksEmptyAndMalformedFieldsRedAndSendsNothing() throws Exception {
        String refused = "All fields are required.  Ensure that the email address is correct.";

        // Submitted with a department picked while the country list is still loading.
        List<Runnable> loads = new ArrayList<>();
        // The AsyncTask executor is replaced by one that only collects tasks, so neither spinner
        // load runs during setup.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        SignupActivity loading = Robolectric.buildActivity(SignupActivity.class,
                new Intent().putExtra("returnActivitySignup", SplashActivity.class)).setup().get();
        // The executor is restored before anything runs, so later AsyncTasks execute normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Index 1 is the load that fills the department spinner, as the wait below shows. The
        // country spinner keeps only its label row, so submitting must mark it red.
        loads.get(1).run();
        Spinner loadedDepartment = loading.findViewById(R.id.spinnerDepartment);
        TestSupport.waitFor(() -> loadedDepartment.getCount() > 1);
        fill(loading, "new.user@example.com");
        loadedDepartment.setSelection(1);
        loading.findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitFor(() -> message(loading) != null);
        assertEquals(refused, message(loading));
        assertTrue(isRed(loading, R.id.spinnerCountry));

        SignupActivity signup = openSignup(Robolectric.buildActivity(SignupActivity.class,
                new Intent().putExtra("returnActivitySignup", SplashActivity.class)).setup().get());
        // The eight inputs that must turn red when empty: six text boxes and both spinners.
        int[] fields = {R.id.textboxFirstName, R.id.textboxLastName, R.id.textboxEmail, R.id.textboxJobTitle,
                R.id.textboxPhone, R.id.textboxCompanyName, R.id.spinnerCountry, R.id.spinnerDepartment};

        // Submitting the blank form marks every field red.
        signup.findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitFor(() -> message(signup) != null);
        assertEquals(refused, message(signup));
        for (int field : fields) {
            assertTrue(isRed(signup, field));
        }
        dialog(signup, "fragment_message").requireView().findViewById(R.id.buttonOk).performClick();
        TestSupport.waitFor(() -> message(signup) == null);

        // Everything is filled except that the address has no dot after the @. Only the email box
        // may stay red.
        fill(signup, "new.user@example");
        ((Spinner) signup.findViewById(R.id.spinnerCountry)).setSelection(1);
        ((Spinner) signup.findViewById(R.id.spinnerDepartment)).setSelection(1);
        signup.findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitFor(() -> message(signup) != null);
        assertEquals(refused, message(signup));
        for (int field : fields) {
            assertEquals(field == R.id.textboxEmail, isRed(signup, field));
        }
        // Nothing was created under the malformed address, and no screen was started.
        assertNull(server.account("new.user@example"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Types and submits, nothing more. Callers wait for whichever outcome they expect.
     */
    private void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.textboxEmail)).setText(email);
        ((EditText) login.findViewById(R.id.textboxPassword)).setText(password);
        login.findViewById(R.id.buttonSubmit).performClick();
    }

    /**
     * Both spinners must hold more than their label row before the form is usable, meaning both
     * server loads have finished.
     */
    private static SignupActivity openSignup(SignupActivity signup) throws InterruptedException {
        TestSupport.waitFor(() -> ((Spinner) signup.findViewById(R.id.spinnerCountry)).getCount() > 1
                && ((Spinner) signup.findViewById(R.id.spinnerDepartment)).getCount() > 1);
        return signup;
    }

    /**
     * Fills the six text boxes with the values asserted after signup. The spinners are left to the
     * caller.
     */
    private static void fill(SignupActivity signup, String email) {
        ((EditText) signup.findViewById(R.id.textboxFirstName)).setText("Nina");
        ((EditText) signup.findViewById(R.id.textboxLastName)).setText("Newman");
        ((EditText) signup.findViewById(R.id.textboxEmail)).setText(email);
        ((EditText) signup.findViewById(R.id.textboxJobTitle)).setText("Fleet Planner");
        ((EditText) signup.findViewById(R.id.textboxPhone)).setText("+1 555 0199");
        ((EditText) signup.findViewById(R.id.textboxCompanyName)).setText("Delta Leasing");
    }

    /**
     * A row is either a SortableClass, read through getName, or a plain String.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            items.add(item instanceof SortableClass ? ((SortableClass) item).getName() : (String) item);
        }
        return items;
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so a view with the red
     * background matches a freshly loaded red drawable, while the normal background does not.
     */
    private static boolean isRed(SignupActivity signup, int id) {
        return signup.findViewById(id).getBackground().getConstantState()
                == signup.getResources().getDrawable(R.drawable.textbox_rounded_bordered_red).getConstantState();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * dialog returns null when no fragment has the tag, so callers must know the dialog is shown.
     */
    private static String dialogText(FragmentActivity activity, String tag) {
        return ((TextView) dialog(activity, tag).requireView().findViewById(R.id.labelMessage)).getText().toString();
    }

    /** The text of the SimpleMessageFragment the activity shows, or null. */
    private static String message(FragmentActivity activity) {
        return dialog(activity, "fragment_message") == null ? null : dialogText(activity, "fragment_message");
    }
}
