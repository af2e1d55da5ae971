/*
 * Gives every app test a prepared Robolectric device and a fresh local dispatch server, plus
 * helpers that act on both. Before each test it clears the app's static singletons, installs the
 * in-memory key store, wipes old server files, starts the server on a free port and points the
 * JVM's trust store at it. It then grants permissions, sets ANDROID_ID and gives GPS a fix, and
 * after each test it stops the server. Tests then log in through the UI or call signedIn, drive
 * the screens, wait with waitUntil and check the server's view through backend, trip and read.
 */
package com.ellavio.transmedical_driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellavio.transmedical_driver.Activities.MainFragmentActivity;
import com.ellavio.transmedical_driver.Services.LocationService;
import com.ellavio.transmedical_driver.SingletonClasses.CallDetailSingleton;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.ellavio.transmedical_driver.Utils.PasswordCipher;
import com.google.firebase.FirebaseApp;

import dispatch.DispatchServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The phone and the dispatch office for the app's tests: Robolectric stands in for the device (GPS
 * on with a fix, permissions granted, ANDROID_ID set) and the backend stand-in runs on loopback,
 * restarted from its seed for every test. The driver types "localhost:PORT" as the domain.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's TLS, which trusts the stand-in through javax.net.ssl.trustStore
public abstract class DriverAppTestBase {
    /**
     * USER and PASSWORD are what the login sends and stores; DRIVER is the driver code stored on
     * the phone and sent as driverID.
     */
    protected static final String DRIVER = "101";
    protected static final String USER = "jsmith";
    protected static final String PASSWORD = "pass123";
    /**
     * The server's data directory, relative to the working directory; tests read the files the
     * server writes there.
     */
    protected static final Path DATA = Path.of("target", "backend-test");

    protected DispatchServer server;
    /**
     * Host and port of this test's server, in the form a driver types into the domain field.
     */
    protected String domain;
    protected Application app;

    @Before
    public void startPhoneAndBackend() throws Exception {
        // Static fields outlive a test in the same JVM, so they are reset here before the app can
        // read the previous test's driver, trip or location.
        resetStatic(UserDataSingleton.class, "objUserDataSingleton", null);
        resetStatic(CallDetailSingleton.class, "callDetailSingleton", null);
        resetStatic(FirebaseApp.class, "instance", null);
        LocationService.current_location = null;
        FakeAndroidKeyStore.install();
        com.ellavio.transmedical_driver.Activities.SchedualDetailActivity.CheckCurrentTripstatus = true;

        // Every regular file under DATA is deleted except those ending in .p12 or .pem, so files
        // written by an earlier test cannot reach this one; directories are left in place.
        if (Files.isDirectory(DATA)) {
            try (Stream<Path> files = Files.walk(DATA)) {
                files.filter(f -> Files.isRegularFile(f) && !f.toString().matches(".*\\.(p12|pem)")).forEach(f -> f.toFile().delete());
            }
        }
        // Port 0 lets the system pick a free port, which domain then records.
        server = DispatchServer.start(0, DATA);
        // Set before the first HTTPS connection so that the JVM's TLS, which is in use because
        // Conscrypt is off, accepts the server's certificate.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        domain = "localhost:" + server.port();

        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // phone-1 is the same value signedIn sends as udid, so the phone and the server see one
        // device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled and already holds a last known fix, so code asking the location manager
        // gets a position at once.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(40.7128, -74.0060));
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Builds a GPS fix at the given point with a time of 1 ms rather than 0.
     */
    protected static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1);
        return location;
    }

    /** A driver who signed in earlier on this phone: the login's stored values and an open session. */
    protected void signedIn(boolean clockedIn) throws Exception {
        // Opens the session on the server first, then stores the matching login on the phone. When
        // clockedIn is true, the clock-in is made on both sides as well, with the local flag and
        // the current time as the clock-in time.
        backend("driver_login.php?action=login&username=" + USER + "&password=" + PASSWORD + "&id=1&udid=phone-1");
        storeDriver();
        if (clockedIn) {
            backend("driver_login.php?action=clockin&driverID=" + DRIVER);
            app.getSharedPreferences("com.ellavio.nemt_disptach_hospic", 0).edit()
                    .putBoolean("UserClockIn", true).putLong("UserClockInTime", System.currentTimeMillis()).commit();
        }
    }

    /** What a successful login stored on the phone. */
    protected void storeDriver() {
        app.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", 0).edit()
                .putString("QST_DRIVER_CODE", DRIVER).putString("QST_DRIVER_F_NAME", "John")
                .putString("QST_DRIVER_L_NAME", "Smith").putString("QST_DRIVER_DOMAIN", domain)
                .putBoolean("QST_DRIVER_LOGGEDIN_STATUS", true).commit();
        // The password is saved only in the form PasswordCipher.encrypt gives; the in-memory key
        // store is installed in setup, before any test can reach this.
        app.getSharedPreferences("com.ellavio.medtrans", 0).edit()
                .putString("username", USER).putString("password", PasswordCipher.encrypt(PASSWORD)).commit();
    }

    /** The main screen of the signed-in driver, on the given page of its pager. */
    protected MainFragmentActivity openMain(int page) {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(page);
        // Idling the main looper runs the work the page change posted before the activity is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A finger stroke across the signature screen's signing area. */
    protected static void sign(Activity signatureScreen) {
        // The drawing view is the first child of the signature frame.
        View pad = ((ViewGroup) signatureScreen.findViewById(R.id.signatureFrame)).getChildAt(0);
        // One stroke, dispatched straight to that view: down at (10,10) at time 0, move to (80,40)
        // at 10 ms, up at (120,30) at 20 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    /** Asks the backend stand-in directly, as the dispatch office would see it. */
    protected JSONObject backend(String pathAndQuery) throws Exception {
        // Sends a GET over HTTPS to the server's android path plus pathAndQuery, reads the whole
        // reply as UTF-8 and parses it as one JSON object, so a reply that is not a JSON object
        // throws.
        try (InputStream in = new URL("https://" + domain + "/android/" + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected JSONObject trip(String tdid) throws Exception {
        // Looks through the userdata list and then userdata2 of the driver's pending schedule and
        // returns the first trip whose tdid matches. It returns null when neither list has the
        // trip, which tests use to check that a trip was taken away.
        JSONObject list = backend("driver_schedule.php?action=getPendingSchedule_List&driverID=" + DRIVER);
        for (String key : new String[]{"userdata", "userdata2"}) {
            for (int i = 0; i < list.getJSONArray(key).length(); i++) {
                if (list.getJSONArray(key).getJSONObject(i).getString("tdid").equals(tdid)) {
                    return list.getJSONArray(key).getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** Lets the main thread run what the network threads hand it until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idle, check, then sleep 20 ms: about 10 seconds plus the work's own
        // time before the test fails. The idle comes first, so replies posted by network threads
        // run before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /** A file the backend stand-in wrote, or "" while it has not. */
    protected static String read(Path file) {
        try {
            // A missing file reads as empty, so tests can assert on its contents without checking
            // that it exists; other read errors are rethrown unchecked.
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, and setAccessible lets
        // private static fields be written; passing null as the target is what sets a static
        // field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
