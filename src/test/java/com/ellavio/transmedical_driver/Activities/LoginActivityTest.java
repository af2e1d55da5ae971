/*
 * Drives LoginActivity under Robolectric with the backend and helpers that DriverAppTestBase
 * provides, using clicks, dialog choices and toasts. The tests cover the first layout and the
 * two-step login that lists vehicles before signing in. They also cover the language switch, each
 * refusal path, remember-me, the skip for a driver who is already signed in, and pressing back
 * twice to exit. Steps that wait on asynchronous replies call waitUntil before asserting.
 */
package com.ellavio.transmedical_driver.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.Utils.Permissions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends DriverAppTestBase {

    /**
     * setup() runs create, start and resume, so the layout is inflated and the listeners are set
     * before any click.
     */
    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The domain field always gets the base class's domain, so every login in these tests goes to
     * the same server.
     */
    private void type(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.userNameET)).setText(user);
        ((EditText) activity.findViewById(R.id.userPasswordET)).setText(password);
        ((EditText) activity.findViewById(R.id.userDomainET)).setText(domain);
    }

    @Test
    public void startShowsTheLoginFields() {
        LoginActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.userNameET).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userPasswordET).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userDomainET).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
        // Before the first login click, the vehicle picker is hidden; it only appears once
        // vehicles have come back.
        assertEquals(View.GONE, activity.findViewById(R.id.userVehicalET).getVisibility());
        assertEquals("English", ((EditText) activity.findViewById(R.id.language)).getHint().toString());
    }

    @Test
    public void vehiclesThenLoginOpensTheMainScreenAndRegistersThePushToken() throws Exception {
        LoginActivity activity = start();
        type(activity, USER, PASSWORD);

        // The first click, with no vehicle chosen yet, fetches the vehicle list instead of signing
        // in. The wait lasts until the vehicle button becomes visible.
        activity.findViewById(R.id.loginButton).performClick();
        Button vehicle = activity.findViewById(R.id.userVehicalET);
        waitUntil(() -> vehicle.getVisibility() == View.VISIBLE);

        vehicle.performClick();
        AlertDialog vehicles = ShadowAlertDialog.getLatestAlertDialog();
        // The vehicle is picked by index 1 in the dialog. The same text is expected later as the
        // vehicle assigned in the server's record.
        assertEquals("Dodge Caravan ( TM-102 )", shadowOf(vehicles).getItems()[1].toString());
        shadowOf(vehicles).clickOnItem(1);
        activity.findViewById(R.id.loginButton).performClick();
        // A successful login finishes the activity, and that is the condition the wait watches
        // for.
        waitUntil(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", app.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", 0).getString("QST_DRIVER_CODE", ""));
        assertEquals("Dodge Caravan ( TM-102 )", backend("driver_schedule.php?action=GetMessages&driverID=101").getString("assignvehicle"));
        // The saved password is only checked for not containing the typed text, which holds when
        // it is stored encrypted.
        assertFalse(app.getSharedPreferences("com.ellavio.medtrans", 0).getString("password", "").contains(PASSWORD));
        String token = FirebaseInstanceId.getInstance().getToken();
        // Push token registration runs asynchronously after login, so the test waits until the
        // token shows up in reg_ids.txt.
        waitUntil(() -> read(DATA.resolve("reg_ids.txt")).contains(token));
    }

    @Test
    public void choosingSpanishShowsTheSpanishStringsAndEnglishBringsThemBack() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();

        controller.get().findViewById(R.id.language).performClick();
        // Item 1 of the language dialog gives Spanish and item 0 English, as the hints asserted
        // after each choice show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idling the main looper runs the work posted by the language choice before the labels are
        // read back through the controller.
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity spanish = controller.get();
        assertEquals("Iniciar sesión", ((Button) spanish.findViewById(R.id.loginButton)).getText().toString());
        assertEquals("Spanish", ((EditText) spanish.findViewById(R.id.language)).getHint().toString());

        spanish.findViewById(R.id.language).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login", ((Button) controller.get().findViewById(R.id.loginButton)).getText().toString());
    }

    /**
     * Brings a fresh screen to the point where the vehicle list has loaded, with the given
     * password typed in.
     */
    private LoginActivity withVehicles(String password) throws InterruptedException {
        LoginActivity activity = start();
        type(activity, USER, password);
        activity.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> activity.findViewById(R.id.userVehicalET).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void loginRefusalsAndMissingConditions() throws Exception {
        LoginActivity listed = withVehicles(PASSWORD);
        // With the list shown but no vehicle chosen, the click is refused at once with a toast,
        // with no request to wait for.
        listed.findViewById(R.id.loginButton).performClick();
        assertEquals("Please select a vehicle", ShadowToast.getTextOfLatestToast());

        listed.findViewById(R.id.userVehicalET).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) listed.findViewById(R.id.userPasswordET)).setText("wrong");
        listed.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(listed.isFinishing());

        LoginActivity refused = start();
        type(refused, USER, "wrong");
        refused.findViewById(R.id.loginButton).performClick();
        // With a wrong password the first step lists no vehicles, so the picker stays hidden.
        waitUntil(() -> "No vehicle available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, refused.findViewById(R.id.userVehicalET).getVisibility());

        // With GPS off, the click stops at the Enable GPS dialog before any request is sent.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        refused.findViewById(R.id.loginButton).performClick();
        assertEquals("Enable GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // GPS is still off here, yet the click produces a permission request, so the permission
        // check runs before the GPS check.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        refused.findViewById(R.id.loginButton).performClick();
        assertEquals(Permissions.LOCATION_PERMISSIONS_REQUEST, shadowOf(refused).getLastRequestedPermission().requestCode);
    }

    @Test
    public void rememberMeBringsTheFieldsBackAndUncheckedClearsThem() throws Exception {
        LoginActivity first = start();
        type(first, USER, PASSWORD);
        ((CheckBox) first.findViewById(R.id.rememberMeCheckButton)).setChecked(true);
        first.findViewById(R.id.loginButton).performClick();
        // With remember-me on, the stored password must not contain the typed text, yet the next
        // screen shows the password again, so it is decrypted when read back.
        assertFalse(app.getSharedPreferences("com.ellavio.nemt_disptach_hospic", 0).getString("userPasswordStr", "").contains(PASSWORD));

        LoginActivity second = start();
        assertEquals(USER, ((EditText) second.findViewById(R.id.userNameET)).getText().toString());
        assertEquals(PASSWORD, ((EditText) second.findViewById(R.id.userPasswordET)).getText().toString());
        assertEquals(domain, ((EditText) second.findViewById(R.id.userDomainET)).getText().toString());
        assertTrue(((CheckBox) second.findViewById(R.id.rememberMeCheckButton)).isChecked());

        ((CheckBox) second.findViewById(R.id.rememberMeCheckButton)).setChecked(false);
        second.findViewById(R.id.loginButton).performClick();
        // Logging in with remember-me unchecked clears the remembered fields, so a fresh screen
        // starts with an empty user name.
        assertEquals("", ((EditText) start().findViewById(R.id.userNameET)).getText().toString());
    }

    @Test
    public void aSignedInDriverGoesStraightToTheMainScreen() throws Exception {
        // The base class marks a driver as signed in before the activity starts. onCreate should
        // then forward to MainFragmentActivity and finish.
        signedIn(false);

        LoginActivity activity = start();

        assertTrue(activity.isFinishing());
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceShowsTheHintAndTwiceLeaves() {
        LoginActivity activity = start();

        // The first back press only shows the hint. A second press right after it finishes the
        // activity and starts the home-screen intent.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
