/*
 * Robolectric tests of the login screen against the Backend stub, started once for the class: the
 * saved user and field images, loading an m3u link, logging in, remembering the user, the mail
 * request, the ads configuration and the offline case. Requests run on their own threads and
 * deliver through the main looper, so tests wait with waitFor, which keeps idling the looper until
 * a condition holds. The playlist and adsConfloaded are static, so they are cleared before each
 * test.
 */
package com.live.iptv.New.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.live.iptv.New.Appdata;
import com.live.iptv.New.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        // One server for every test in the class; start() also points the JVM's proxies at it.
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    @Before
    public void resetAppdata() {
        Appdata.fileData = new LinkedHashMap<>();
        Appdata.adsConfloaded = false;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, giving a condition roughly five seconds;
        // idling the main looper runs deliveries posted from request threads, and the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void type(MainActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static int background(MainActivity activity, int field) {
        // Robolectric records which drawable resource a background was created from, so a test can
        // tell which image a field shows.
        return shadowOf(activity.findViewById(field).getBackground()).getCreatedFromResId();
    }

    private Intent loadAndWaitForScreen(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.load).performClick();
        // peek waits without taking the intent; getNextStartedActivity then removes it, so a later
        // wait sees only newer starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void loadAndWaitForToast(MainActivity activity, String toast) throws InterruptedException {
        activity.findViewById(R.id.load).performClick();
        // Only the latest toast is compared, so an earlier toast with the same text would end the
        // wait at once.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensTheLoginScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Appdata.saveUser(app, "demo", "secret");
        MainActivity activity = start();

        assertEquals("demo", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("secret", ((EditText) activity.findViewById(R.id.password)).getText().toString());
        assertEquals(R.drawable.enter_password_blank, background(activity, R.id.password));
        assertEquals(R.drawable.enter_m3u, background(activity, R.id.custom_link));
        for (int id : new int[]{R.id.load, R.id.get_username, R.id.no_remember, R.id.image_remember}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        type(activity, R.id.password, "");
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.custom_link).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.enter_m3u_blank, background(activity, R.id.custom_link));
        assertEquals(R.drawable.enter_password, background(activity, R.id.password));
        assertEquals(R.drawable.enter_username_blank, background(activity, R.id.username));
    }

    @Test
    public void loadsAnM3uLink() throws Exception {
        MainActivity activity = start();
        // Plain HTTP to localhost reaches the stub's HTTP server on its port, which serves files
        // from its data folder by name.
        type(activity, R.id.custom_link, "http://localhost:" + backend.port() + "/sample.m3u");

        assertEquals(CategoriesActivity.class.getName(), loadAndWaitForScreen(activity).getComponent().getClassName());
        assertEquals(Arrays.asList("News", "Sports"), new ArrayList<>(Appdata.fileData.keySet()));
        assertEquals("World News", Appdata.fileData.get("News").get(1).channelTitle);

        type(activity, R.id.custom_link, "http://localhost:" + backend.port() + "/missing.m3u");
        // missing.m3u is not in the data folder, so the server answers 404 and the app shows its
        // server-problem toast.
        loadAndWaitForToast(activity, "Some problem with backend server! Please try again.");
    }

    @Test
    public void logsIn() throws Exception {
        MainActivity activity = start();
        loadAndWaitForToast(activity, "Please fill the fields correctly");

        type(activity, R.id.username, "demo");
        type(activity, R.id.password, "wrong");
        // For a wrong password the login answer's status is "failed", and the app asks for correct
        // credentials.
        loadAndWaitForToast(activity, "Please Provide correct username and password.");

        type(activity, R.id.password, "secret");
        assertEquals(CategoriesActivity.class.getName(), loadAndWaitForScreen(activity).getComponent().getClassName());
        // The user's playlist is waited for separately, so the test does not assume it arrives
        // before the categories screen starts.
        waitFor(() -> Appdata.fileData.containsKey("Music"));
        assertEquals(2, Appdata.fileData.get("Movies").size());
        assertEquals("", Appdata.getUser(app, "username"));
    }

    @Test
    public void remembersTheUser() throws Exception {
        MainActivity activity = start();
        // Tapping image_remember shows the remember view; with it on, a successful load stores the
        // user, so a new MainActivity shows the name and the preferences hold the password.
        activity.findViewById(R.id.image_remember).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remember).getVisibility());
        type(activity, R.id.username, "demo");
        type(activity, R.id.password, "secret");
        loadAndWaitForScreen(activity);

        assertEquals("demo", ((EditText) start().findViewById(R.id.username)).getText().toString());
        assertEquals("secret", Appdata.getUser(app, "password"));
    }

    @Test
    public void mailsForAUsernameAndPassword() {
        MainActivity activity = start();
        activity.findViewById(R.id.get_username).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("New Require Username and Password for my Android Device", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // handles a started intent, which the app turns into the no-email-clients toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.get_username).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsTheAdsConfiguration() throws Exception {
        Appdata.admobLocation1 = Appdata.admobLocation4 = Appdata.admobLocation8 = false;
        // The flags start opposite to the served configuration, so the asserts prove each one was
        // overwritten: 1, 4 and 8 become true and 3 false.
        Appdata.admobLocation3 = true;
        start();
        waitFor(() -> Appdata.adsConfloaded);
        assertTrue(Appdata.admobLocation1 && Appdata.admobLocation4 && Appdata.admobLocation8);
        assertFalse(Appdata.admobLocation3);
    }

    @Test
    public void saysWhenOffline() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps the next wait from matching this first one.
        ShadowToast.reset();

        type(activity, R.id.custom_link, "http://localhost:" + backend.port() + "/sample.m3u");
        loadAndWaitForToast(activity, app.getString(R.string.not_connected));
        // The sleep and idle let any request that did start deliver its result before the asserts
        // check that no screen opened and no ads configuration was loaded.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(Appdata.adsConfloaded);
    }
}
