/*
 * Drives SocialActivity under Robolectric against the StubServer, covering sign-up, log-in, reset
 * by code, password change from the profile, and opening the profile from the social feed. Each
 * test first loads the app description into the application's helpers, then opens the activity in
 * a mode, waits for the fragment under a given tag to be resumed, fills its fields and clicks.
 * Results are checked through the user SocialUserManager has saved, the activity's finish and
 * result code, or the server's stored endusers file. Background work is awaited by idling the main
 * looper in a polling loop until a condition holds or 30 seconds pass. Accounts a test needs are
 * created straight through the REST API under a random user name, so tests do not collide in the
 * server's user list.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppSlidingMenu;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.ModuleHelper;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.networking.Rest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** End users (log in, sign up, forgot/reset/change password, profile) through SocialActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {
    private StubServer server;
    private ApplicationSpottr app;
    private String appId;
    private SocialActivity activity;
    /**
     * Set by open() or by a test directly; tearDown checks it for null so a test that fails before
     * opening an activity skips the lifecycle teardown.
     */
    private ActivityController<SocialActivity> controller;
    /**
     * The letter u plus the first eight characters of a random UUID, such as u3f9a1c2b; JUnit
     * builds a new instance per test, so each test gets its own user name, email and device id,
     * and stored() finds its row by this name.
     */
    private final String name = "u" + UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void setUp() {
        server = StubServer.ensureStarted();
        app = (ApplicationSpottr) RuntimeEnvironment.getApplication();
        appId = app.getString(R.string.app_id);
        // The viewer has opened the sample app (as ApplicationLoader keeps it)
        String json = call("GET", app.getString(R.string.api_url) + app.getString(R.string.api_app_url) + "/" + appId, null, null).getBody();
        // The same JSON is parsed into both helper types, so each takes the fields it declares
        // from one response.
        app.setHelper(new Gson().fromJson(json, JsonHelper.class));
        app.setModuleHelper(new Gson().fromJson(json, ModuleHelper.class));
    }

    /** Leaving the screen hands the app's one worker fragment back (the next screen adds it again). */
    @After
    public void tearDown() {
        if (controller != null) {
            // Running pause, stop and destroy in order gives the activity its full teardown;
            // idling afterwards lets posted fragment work finish before the next test starts.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a Rest request scoped to the app id; a body is attached only when given, and for a
     * signed-in user the auth header SocialUserManager derives from that user is added, so the
     * same helper serves anonymous and authenticated calls.
     */
    private Response call(String method, String url, JSONObject body, SocialUser user) {
        Rest.Builder builder = new Rest.Builder(app, url, appId).method(method);
        if (body != null) builder.body(body);
        if (user != null) builder.headers(new SocialUserManager(app, appId).getAuthHeader(user));
        return builder.build().call();
    }

    /**
     * Appends each string resource in parts after the endusers path, in order; with no parts the
     * URL is the endusers collection, used to sign up, and with api_social_login it is the log-in
     * endpoint.
     */
    private String endusers(int... parts) {
        StringBuilder url = new StringBuilder(app.getString(R.string.social_api_url) + app.getString(R.string.api_social_endusers));
        for (int part : parts) url.append(app.getString(part));
        return url.toString();
    }

    /**
     * Polls the condition, idling the main looper between checks so posted callbacks run and
     * sleeping 20 ms so background threads progress; it fails with "timed out" once 30 seconds
     * pass, and a condition already true returns at once without idling.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** ButterKnife's click debouncing lets the next click through only once the main looper ran. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; the controller and activity are
     * kept in fields so shown() and tearDown act on them.
     */
    private SocialActivity open(String mode) {
        controller = Robolectric.buildActivity(SocialActivity.class, new Intent(app, SocialActivity.class).putExtra("mode", mode)).setup();
        activity = controller.get();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(String tag) throws InterruptedException {
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).isResumed());
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The sign-up screen, reached from the log-in screen's link. */
    private SocialSignupFragment signUpScreen() throws InterruptedException {
        open("mode_login");
        SocialLoginFragment login = shown("social_login");
        click(login.textViewNeedToSignUp);
        return shown("social_signup");
    }

    /**
     * A fresh manager on each call, so the answer reflects whatever was last saved; tests expect
     * null before a successful log-in.
     */
    private SocialUser currentUser() {
        return new SocialUserManager(app, appId).getCurrentUser();
    }

    /**
     * Reads alternating keys and values: body("id", n, "password", p) gives {"id": n, "password":
     * p}; an odd count fails on the last key with an index error.
     */
    private JSONObject body(String... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put(pairs[i], pairs[i + 1]);
        return o;
    }

    /** A field of this test's user as the server keeps it. */
    private String stored(String field) throws Exception {
        // Scans the endusers array the server keeps for this app and returns the field from the
        // row whose username equals this test's name, or null when no row matches.
        for (JsonElement user : server.read("endusers/" + appId + ".json").getAsJsonArray()) {
            if (name.equals(user.getAsJsonObject().get("username").getAsString())) return user.getAsJsonObject().get(field).getAsString();
        }
        return null;
    }

    private void signUpOnServer(String password) throws Exception {
        assertEquals(200, call("POST", endusers(), body("email", name + "@example.com", "username", name, "name", "N " + name,
                "password", password, "device_uuid", "d-" + name), null).getResponseCode());
    }

    /**
     * Fills both fields, clicks, then waits for the button's spinner to stop, which marks the
     * request as finished whatever its outcome; callers then read currentUser() or isFinishing for
     * the result.
     */
    private void logIn(SocialLoginFragment login, String id, String password) throws InterruptedException {
        login.editTextEmail.setText(id);
        login.editTextPassword.setText(password);
        click(login.buttonLogin);
        waitUntil(() -> !login.buttonLogin.isCurrentlySpinning());
    }

    @Test
    public void theMeterShowsAsManyBarsAsTheScoreWhileTyping() throws Exception {
        SocialSignupFragment signup = signUpScreen();

        // Appends one character at a time so text-change listeners fire per key as with real
        // typing; the phrase must score high enough that all four bars end visible.
        for (char key : "correct horse battery staple".toCharArray()) signup.editTextPassword.append(String.valueOf(key));
        for (View bar : new View[]{signup.passStrengthViewOne, signup.passStrengthViewTwo, signup.passStrengthViewThree, signup.passStrengthViewFour}) {
            assertEquals(View.VISIBLE, bar.getVisibility());
        }
    }

    @Test
    public void signUpRefusesATakenEmailAndSavesANewUser() throws Exception {
        SocialSignupFragment signup = signUpScreen();

        // Clicking with the form still empty must be refused before any request starts, so the
        // spinner never turns on.
        click(signup.buttonDone);
        assertFalse("a wrong form sends nothing and leaves no spinner", signup.buttonDone.isCurrentlySpinning());

        signup.editTextDisplayName.setText("Real " + name);
        signup.editTextUserName.setText(name);
        // An email the server already holds, so the sign-up is refused with "email taken" on that
        // field and the activity stays open.
        signup.editTextEmail.setText("ann@example.com");
        signup.editTextPassword.setText("longsecret");
        signup.editTextConfirmPassword.setText("longsecret");
        click(signup.buttonDone);
        waitUntil(() -> !signup.buttonDone.isCurrentlySpinning());
        assertEquals("email taken", signup.editTextEmail.getError().toString());
        assertFalse(activity.isFinishing());

        // Retrying with the test's own unique email succeeds: the activity finishes with RESULT_OK
        // and the new user is saved locally.
        signup.editTextEmail.setText(name + "@example.com");
        click(signup.buttonDone);
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(name, currentUser().getUserName());
        assertEquals("Real " + name, currentUser().getDisplayName());
        // The device uuid is read back from the server's stored row and must equal the one saved
        // locally, so the client keeps the value it sent.
        assertEquals("the device id sent is the one kept", stored("device_uuid"), currentUser().getUuid());
        assertFalse(currentUser().isExpired());
    }

    @Test
    public void availabilityIsCheckedWhenTheFieldIsLeft() throws Exception {
        SocialSignupFragment signup = signUpScreen();

        // A user name the server already holds; calling the focus listener with hasFocus false
        // acts as leaving the field, which starts the availability check.
        signup.editTextUserName.setText("ann");
        signup.onFocusChangeListener.onFocusChange(signup.editTextUserName, false);
        waitUntil(() -> signup.editTextUserName.getError() != null);
        assertEquals("Username taken", signup.editTextUserName.getError().toString());

        signup.editTextEmail.setText(name + "@example.com");
        signup.onFocusChangeListener.onFocusChange(signup.editTextEmail, false);
        // A free email is shown by an opaque green underline (ARGB 0xFF00FF00) and no error text.
        waitUntil(() -> signup.editTextEmail.getUnderlineColor() == 0xFF00FF00);
        assertNull(signup.editTextEmail.getError());
    }

    @Test
    public void logInRefusesAWrongPasswordAndSavesTheToken() throws Exception {
        signUpOnServer("rightpass");
        open("mode_login");
        SocialLoginFragment login = shown("social_login");

        // A wrong password saves no user and leaves the activity open.
        logIn(login, name + "@example.com", "wrongpass");
        assertNull(currentUser());
        assertFalse(activity.isFinishing());

        logIn(login, name + "@example.com", "rightpass");
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(name, currentUser().getUserName());
        // The saved session carries the type "user".
        assertEquals("user", currentUser().getType());
    }

    @Test
    public void codeFromTheRequestResetsThePasswordAndTheNewOneLogsIn() throws Exception {
        signUpOnServer("oldpass1");
        open("mode_login");
        SocialLoginFragment login = shown("social_login");
        // Forgot password: submitting the email moves on to the reset screen.
        click(login.textViewForgotPassword);
        SocialForgotPasswordFragment forgot = shown("social_forgot");
        forgot.inputEmail.setText(name + "@example.com");
        click(forgot.buttonDone);
        SocialResetPasswordFragment reset = shown("social_reset");

        // The reset code is read directly from the server's stored row for this user.
        String code = stored("reset_code");
        reset.inputEmail.setText(name + "@example.com");
        // Prefixing x gives a code that cannot match, so this first attempt must be refused.
        reset.inputSecurityKey.setText("x" + code);
        reset.inputNewPassword.setText("newpass1");
        reset.inputPasswordConfirm.setText("newpass1");
        click(reset.buttonDone);
        waitUntil(() -> !reset.buttonDone.isCurrentlySpinning());
        assertTrue("a wrong code leaves the reset screen", reset.isResumed());

        reset.inputSecurityKey.setText(code);
        click(reset.buttonDone);
        // A successful reset returns to the log-in screen as a new fragment under the same tag, so
        // waiting on the tag alone would find the old one; first holds the old instance as a final
        // local because login is reassigned below.
        SocialLoginFragment first = login;
        waitUntil(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag("social_login");
            return f != null && f != first && f.isResumed();
        });
        login = shown("social_login");
        // The old password no longer signs in, and the new one does.
        logIn(login, name + "@example.com", "oldpass1");
        assertNull(currentUser());
        logIn(login, name + "@example.com", "newpass1");
        waitUntil(activity::isFinishing);
        assertEquals(name, currentUser().getUserName());
    }

    @Test
    public void theProfileChangesThePasswordWithTheOldOne() throws Exception {
        signUpOnServer("oldpass1");
        // Logs in through the API and saves the returned token, expiry and name as the current
        // user, so profile mode opens signed in without the log-in screen.
        JSONObject session = new JSONObject(call("POST", endusers(R.string.api_social_login),
                body("id", name, "password", "oldpass1", "device_uuid", "d-" + name), null).getBody());
        new SocialUserManager(app, appId).saveUser(new SocialUser(session.getString("token"), "d-" + name,
                session.getLong("valid_until"), "user", session.getString("name"), name));
        open("mode_profile");
        SocialProfileFragment profile = shown("social_profile");
        click(profile.textViewChangePassword);
        SocialResetPasswordFragment change = shown("social_change");

        // A wrong old password is refused: the activity stays open and the saved token is
        // unchanged.
        change.inputOldPassword.setText("wrongpass");
        change.inputNewPassword.setText("newpass2");
        change.inputPasswordConfirm.setText("newpass2");
        click(change.buttonDone);
        waitUntil(() -> !change.buttonDone.isCurrentlySpinning());
        assertFalse(activity.isFinishing());
        assertEquals(session.getString("token"), currentUser().getToken());

        change.inputOldPassword.setText("oldpass1");
        click(change.buttonDone);
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A successful change replaces the saved token with a new one.
        assertNotEquals(session.getString("token"), currentUser().getToken());
        // The server now answers 403 for the old password and 200 for the new one.
        assertEquals(403, call("POST", endusers(R.string.api_social_login), body("id", name, "password", "oldpass1"), null).getResponseCode());
        assertEquals(200, call("POST", endusers(R.string.api_social_login), body("id", name, "password", "newpass2"), null).getResponseCode());
    }

    @Test
    public void theChangeScreenStillAsksForTheOldPasswordWhenRecreated() throws Exception {
        // A local session valid for one hour from now, in epoch seconds, is enough to open the
        // profile.
        new SocialUserManager(app, appId).saveUser(new SocialUser("t", "d", System.currentTimeMillis() / 1000 + 3600, "user", "Ann Lee", "ann"));
        open("mode_profile");
        click(((SocialProfileFragment) shown("social_profile")).textViewChangePassword);
        shown("social_change");
        // recreate() rebuilds the activity as on a configuration change; the restored screen must
        // still show the old-password field and keep the security-key field used by reset hidden.
        activity = controller.recreate().get();
        SocialResetPasswordFragment change = shown("social_change");
        assertEquals(View.VISIBLE, change.inputOldPassword.getVisibility());
        assertEquals(View.INVISIBLE, change.inputSecurityKey.getVisibility());
    }

    @Test
    public void profileShowsTheCurrentUser() throws Exception {
        new SocialUserManager(app, appId).saveUser(new SocialUser("t", "d", System.currentTimeMillis() / 1000 + 3600, "user", "Ann Lee", "ann"));
        open("mode_profile");
        SocialProfileFragment profile = shown("social_profile");
        // The header puts the display name, a line break and the user name with an @ in front.
        assertEquals("Ann Lee\n@ann", profile.headerTextView.getText().toString());
    }

    @Test
    public void theFeedOpensTheLogInOrTheProfile() throws Exception {
        // The viewer has cached the sample app with its modules; its shell opens the feed as its menu does
        String api = app.getString(R.string.api_url);
        // The app request is made with saveData so its answer is kept under the app id, and each
        // module from the batch is saved under its own id, so the shell below finds them cached.
        new Rest.Builder(app, api + app.getString(R.string.api_app_url) + "/" + appId, appId).saveData(appId).build().call();
        JSONArray modules = new JSONArray(call("GET", api + app.getString(R.string.api_modules_url) + app.getString(R.string.api_batch) + "/" + appId, null, null).getBody());
        for (int i = 0; i < modules.length(); i++) {
            ModuleHandler.saveModule(app, appId, modules.getJSONObject(i).getString("id"), modules.getJSONObject(i));
        }
        ActivityController<MainViewAppSlidingMenu> shell = Robolectric.buildActivity(MainViewAppSlidingMenu.class,
                new Intent(app, MainViewAppSlidingMenu.class).putExtra("dl_url", appId)).setup();
        // Opens the feed module by its ids and waits until its fragment is resumed before touching
        // its profile control.
        shell.get().changeFragmentInModule("786945507204270501", "759893955188885223");
        waitUntil(() -> shell.get().getFragmentByModId("786945507204270501") != null && shell.get().getFragmentByModId("786945507204270501").isResumed());
        View control = shell.get().findViewById(R.id.socialFeed_profile);

        // With nobody signed in the control starts SocialActivity in log-in mode; once a session
        // is saved, the same control asks for profile mode.
        click(control);
        assertEquals("mode_login", shadowOf(shell.get()).getNextStartedActivityForResult().intent.getStringExtra("mode"));
        new SocialUserManager(app, appId).saveUser(new SocialUser("t", "d", System.currentTimeMillis() / 1000 + 3600, "user", "Ann Lee", "ann"));
        click(control);
        ShadowActivity.IntentForResult next = shadowOf(shell.get()).getNextStartedActivityForResult();
        assertEquals("mode_profile", next.intent.getStringExtra("mode"));
        // The shell is destroyed before SocialActivity is built, as tearDown does between screens,
        // then the intent it started is run to show the profile.
        shell.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        controller = Robolectric.buildActivity(SocialActivity.class, next.intent).setup();
        activity = controller.get();
        SocialProfileFragment profile = shown("social_profile");
        assertEquals("Ann Lee\n@ann", profile.headerTextView.getText().toString());
    }
}
