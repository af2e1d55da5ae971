/*
 * Drives a full sign-in through the login screen against the local dispatch server, then opens the
 * main screen with the intent the login started. It checks that the main screen lands on the first
 * pager page, greets the stored driver, lists the pending trips fetched over the network and
 * starts the location service.
 */
package com.ellavio.transmedical_driver.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.Services.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainFragmentActivityTest extends DriverAppTestBase {

    @Test
    public void afterALoginTheMainScreenShowsTheDriverAndTheirTrips() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userNameET)).setText(USER);
        ((EditText) login.findViewById(R.id.userPasswordET)).setText(PASSWORD);
        ((EditText) login.findViewById(R.id.userDomainET)).setText(domain);
        login.findViewById(R.id.loginButton).performClick();
        // Login takes two presses: the first must bring up the vehicle field, which the test waits
        // for; picking the first vehicle in the chooser and pressing again completes it.
        waitUntil(() -> login.findViewById(R.id.userVehicalET).isShown());
        login.findViewById(R.id.userVehicalET).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        login.findViewById(R.id.loginButton).performClick();
        waitUntil(login::isFinishing);

        // The main screen is built from the intent the login actually fired, so any extras the
        // login passes along reach it as they would in the app.
        Intent next = shadowOf(login).getNextStartedActivity();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();

        assertEquals(0, ((ViewPager) main.findViewById(R.id.mainViewPager)).getCurrentItem());
        assertEquals("John Smith", text(main, R.id.userFullNameTV));
        LinearLayout pending = main.findViewById(R.id.pendingScheduleLinearLayout);
        // Trips arrive over the network after setup, so the list is polled until it holds a row
        // past index 0, and the row at index 1 must be trip 5001.
        waitUntil(() -> pending.getChildCount() > 1);
        assertEquals("5001", text(pending.getChildAt(1), R.id.callIdTV));
        assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }
}
