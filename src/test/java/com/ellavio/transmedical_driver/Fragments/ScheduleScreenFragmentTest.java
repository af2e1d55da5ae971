package com.ellavio.transmedical_driver.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ellavio.transmedical_driver.Activities.MainFragmentActivity;
import com.ellavio.transmedical_driver.Activities.SchedualDetailActivity;
import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.CallDetailSingleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = GeocoderByName.class)
public class ScheduleScreenFragmentTest extends DriverAppTestBase {

    /** The trip ids of the rows in a section. */
    private static List<String> rows(Activity activity, int sectionId) {
        LinearLayout section = activity.findViewById(sectionId);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            View callId = section.getChildAt(i).findViewById(R.id.callIdTV);
            if (callId != null && section.getChildAt(i).getVisibility() == View.VISIBLE) {
                ids.add(text(section.getChildAt(i), R.id.callIdTV));
            }
        }
        return ids;
    }

    private static View row(Activity activity, int sectionId) {
        return ((LinearLayout) activity.findViewById(sectionId)).getChildAt(1);
    }

    @Test
    public void tripsArePlacedInTheirSectionsByStatusAndPullToRefreshReloads() throws Exception {
        signedIn(true);
        Activity activity = openMain(1);
        waitUntil(() -> !rows(activity, R.id.currentScheduleLinearLayout).isEmpty());

        assertEquals(List.of("5004"), rows(activity, R.id.currentScheduleLinearLayout));
        assertEquals(List.of("5005"), rows(activity, R.id.nextScheduleLinearLayout));
        assertEquals(List.of("5002", "5003"), rows(activity, R.id.remainingScheduleLinearLayout));
        assertEquals(List.of("5001"), rows(activity, R.id.pendingScheduleLinearLayout));
        assertEquals(List.of("5006"), rows(activity, R.id.twoManTeamScheduleLinearLayout));
        assertEquals(View.GONE, activity.findViewById(R.id.pendingNoSchedualTV).getVisibility());

        Thread.sleep(300); // the list is asked for twice on opening; let the second answer land first
        shadowOf(Looper.getMainLooper()).idle();
        backend("driver_schedule.php?action=updateAcknowledge_status&driverID=" + DRIVER + "&tripID=5001");
        SwipeRefreshLayout pull = activity.findViewById(R.id.pull_refresh_scrollview);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();

        waitUntil(() -> rows(activity, R.id.pendingScheduleLinearLayout).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pendingNoSchedualTV).getVisibility());
        assertEquals(List.of("5001", "5002", "5003"), rows(activity, R.id.remainingScheduleLinearLayout));
    }

    @Test
    public void aRowOpensItsTripShowsTheRouteAndNavigatesToThePickup() throws Exception {
        signedIn(true);
        Activity activity = openMain(1);
        waitUntil(() -> !rows(activity, R.id.pendingScheduleLinearLayout).isEmpty());
        View row = row(activity, R.id.pendingScheduleLinearLayout);

        row.findViewById(R.id.callDetailesIM).performClick();
        assertEquals(SchedualDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5001", CallDetailSingleton.getInstance().getSchedualObjectDataModel().tdid);

        GeocoderByName.places.put("14 Maple Ave", place(40.71, -74.01));
        GeocoderByName.places.put(trip("5001").getString("drp_add_withoutroom"), place(40.75, -73.98));
        row.findViewById(R.id.mapIB).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(GeocoderByName.onMainThread);
        Intent route = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=40.71,-74.01&daddr=40.75,-73.98", route.getDataString());

        row.findViewById(R.id.addressTV).performClick();
        assertEquals("google.navigation:q=14 Maple Ave", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theScheduleKeepsOneRefreshLoopWhenItsPageComesBack() throws Exception {
        signedIn(true);
        MainFragmentActivity activity = openMain(1);
        ViewPager pager = activity.findViewById(R.id.mainViewPager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        ScheduleScreenFragment schedule = (ScheduleScreenFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ScheduleScreenFragment).findFirst().get();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int loops = 0;
        for (Message message = (Message) head.get(Looper.getMainLooper().getQueue()); message != null; message = (Message) next.get(message)) {
            loops += message.getTarget() == schedule.handlerForcalls ? 1 : 0;
        }
        assertEquals(1, loops);
    }

    private static Address place(double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
