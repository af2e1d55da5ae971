package com.ellavio.transmedical_driver.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.ellavio.transmedical_driver.Activities.MainFragmentActivity;
import com.ellavio.transmedical_driver.Activities.SignatureActivity;
import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.R;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PaySummaryScreenFragmentTest extends DriverAppTestBase {

    @Test
    public void payFiguresShowAndTheSignedTimesheetReadsAcknowledged() throws Exception {
        signedIn(false);
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        MainFragmentActivity activity = main.get();
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(2);
        Button ack = activity.findViewById(R.id.ackBtn);
        waitUntil(() -> text(activity, R.id.currentPay_totalHours).equals("32.50"));

        assertEquals("Current Pay Period (2025-06-02 to 2025-06-08 )", text(activity, R.id.currentPayPeriodLabel));
        assertEquals("Acknowledge Now", ack.getText().toString());
        assertEquals("$585.00", text(activity, R.id.currentPay_payableAmount));
        assertTrue(ack.isEnabled());

        ack.performClick();
        Intent signing = shadowOf(activity).getNextStartedActivity();
        assertEquals("7001", signing.getStringExtra("timesheet_id"));
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, signing).setup().get();
        sign(signature);
        signature.findViewById(R.id.signatureSubmitButton).performClick();
        waitUntil(signature::isFinishing);

        main.pause().resume();
        waitUntil(() -> ack.getText().toString().equals("Acknowledged"));
        assertFalse(ack.isEnabled());
        assertTrue(Files.exists(DATA.resolve("signatures").resolve("timesheet-7001.png")));
    }
}
