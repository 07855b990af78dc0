package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.user.tms1.utils.AccessClass;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import tmsserver.BackendServer;

/** Starts the back-end stand-in for each test and drives the app the way a driver does. */
public abstract class AppTestSupport {
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        System.setProperty("tms.urlhead", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected AccessClass store() {
        return new AccessClass(RuntimeEnvironment.getApplication());
    }

    /** MainActivity as the launcher starts it. */
    protected ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.user.tms1");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Types the account and password on the login screen and presses the login button. */
    protected void submitLogin(MainActivity main, String mobile, String password) {
        ((TextView) main.findViewById(R.id.login_account)).setText(mobile);
        ((TextView) main.findViewById(R.id.login_password)).setText(password);
        main.findViewById(R.id.btn_login).performClick();
    }

    /** Logs the seeded driver in through the login screen; returns the screen it opened. */
    protected Intent loginAsDriver() {
        return loginAs(MOBILE, PASSWORD);
    }

    protected Intent loginAs(String mobile, String password) {
        final MainActivity main = launch().get();
        submitLogin(main, mobile, password);
        return waitForStarted(main);
    }

    protected Intent waitForStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Starts the screen that an intent names, as the system would. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper until the condition holds, for replies that come from worker threads. */
    protected void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's worker thread has stored the server's answer in the field, then lets the screen handle it. */
    protected void waitForAnswer(final Activity screen, final String field) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(screen, field) != null;
            }
        });
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    protected void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The list's adapter once it holds the given number of rows. */
    protected ListAdapter waitForRows(final Activity activity, final int listId, final int rows) {
        final ListView list = activity.findViewById(listId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list.getAdapter();
    }

    /** The row view that the list shows at a position. */
    protected View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    protected LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The phone's network location: the next fix is at these coordinates, and the geocoder of the
     * screen's location client finds this address there.
     */
    protected Location fixAt(Activity screen, double longitude, double latitude, String province, String city,
            String district, String line) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setAddressLine(0, line);
        Object client = ReflectionHelpers.getField(screen, "locationClient");
        Geocoder geocoder = ReflectionHelpers.getField(client, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAccuracy(30f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
