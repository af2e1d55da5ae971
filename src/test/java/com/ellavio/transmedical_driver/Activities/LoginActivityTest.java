package com.ellavio.transmedical_driver.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends DriverAppTestBase {

    @Test
    public void startShowsTheLoginFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.userNameET).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userPasswordET).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userDomainET).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.userVehicalET).getVisibility());
        assertEquals("English", ((EditText) activity.findViewById(R.id.language)).getHint().toString());
    }
}
