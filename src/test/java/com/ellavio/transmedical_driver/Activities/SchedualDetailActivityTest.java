/*
 * Exercises the trip detail screen against the local dispatch server. Each test signs a driver in,
 * loads one trip from the server into the shared call-detail singleton, builds the screen from it
 * and then presses its buttons and dialogs. Results are checked on both sides: in the views,
 * toasts and started intents on the phone, and in the trip's fields as the server reports them
 * afterwards. Network replies come back on other threads, so every step that waits on the server
 * goes through waitUntil before asserting.
 */
package com.ellavio.transmedical_driver.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.CallDetailSingleton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SchedualDetailActivityTest extends DriverAppTestBase {

    /** The trip screen as the schedule row's details button opens it. */
    private SchedualDetailActivity open(String tdid, boolean nextDayTrip) throws Exception {
        // The screen reads its trip from the singleton when it is created, so the model must be
        // set before building. The trip JSON is fetched from the server on each call, so a
        // reopened trip shows its latest status.
        CallDetailSingleton.getInstance().setSchedualObjectDataModel(new SchedualObjectDataModel(trip(tdid), app, nextDayTrip));
        return Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
    }

    private AlertDialog statusDialog(String tdid) throws Exception {
        // Opens the trip and presses its update button; the status dialog that press shows is the
        // newest alert dialog Robolectric recorded.
        open(tdid, false).findViewById(R.id.callUpdateButton).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int visibility(SchedualDetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void everyFieldOfTheTripIsShown() throws Exception {
        signedIn(true);
        SchedualDetailActivity activity = open("5003", false);

        assertEquals("5003", text(activity, R.id.sd_callIdTV));
        assertEquals("4.8", text(activity, R.id.sd_loadedMilesTV));
        assertEquals("Ana Pereira", text(activity, R.id.sd_clientNameTV));
        assertEquals("11:15:00", text(activity, R.id.sd_pickupTimeTV));
        assertEquals("Nursing home", text(activity, R.id.sd_clientLocationTV));
        // A name with accented letters checks that non-ASCII text reaches the view unchanged.
        assertEquals("São João", text(activity, R.id.sd_PickMunicipalitiesTV));
        assertEquals("41.7001,-71.1551", text(activity, R.id.sd_PickCoordinatesTV));
        // The trip is expected on today's date, computed at run time in the default locale, so the
        // check follows the day and language the test runs under.
        assertEquals(new SimpleDateFormat("EEE MMM dd yyyy", Locale.getDefault()).format(new Date()), text(activity, R.id.sd_tripDateTV));
        assertTrue(((CheckBox) activity.findViewById(R.id.sd_stretcherCB)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.sd_oxygenCB)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.sd_escortCB)).isChecked());
    }

    @Test
    public void theButtonsFollowTheTripStatusAndTheClockIn() throws Exception {
        signedIn(true);
        // An assigned trip, 5001, offers acknowledge and cancel but no update button.
        SchedualDetailActivity assigned = open("5001", false);
        assertEquals(View.VISIBLE, visibility(assigned, R.id.callAcknowledgeButton));
        assertEquals(View.VISIBLE, visibility(assigned, R.id.callCancelButton));
        assertEquals(View.GONE, visibility(assigned, R.id.callUpdateButton));

        // Each pair is a trip id and the label its update button must carry; for each of those
        // trips the update button is shown and acknowledge is hidden.
        String[][] labels = {{"5002", "On The Way"}, {"5003", "Arrived"}, {"5004", "Picked Up"}, {"5005", "Drop Patient"}};
        for (String[] label : labels) {
            SchedualDetailActivity activity = open(label[0], false);
            assertEquals(label[1], text(activity, R.id.callUpdateButton));
            assertEquals(View.VISIBLE, visibility(activity, R.id.callUpdateButton));
            assertEquals(View.GONE, visibility(activity, R.id.callAcknowledgeButton));
        }

        // With the next-day flag, the same assigned trip offers neither acknowledge nor cancel.
        SchedualDetailActivity nextDay = open("5001", true);
        assertEquals(View.GONE, visibility(nextDay, R.id.callAcknowledgeButton));
        assertEquals(View.GONE, visibility(nextDay, R.id.callCancelButton));

        // Clearing the local clock-in flag alone is enough: trip 5002 then hides its update button
        // and the screen shows a toast asking the driver to clock in.
        app.getSharedPreferences("com.ellavio.nemt_disptach_hospic", 0).edit().putBoolean("UserClockIn", false).commit();
        SchedualDetailActivity clockedOut = open("5002", false);
        assertEquals(View.GONE, visibility(clockedOut, R.id.callUpdateButton));
        assertEquals("Please clock in first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acknowledgeMovesTheAssignedTripOn() throws Exception {
        signedIn(true);
        SchedualDetailActivity activity = open("5001", false);

        activity.findViewById(R.id.callAcknowledgeButton).performClick();

        // Acknowledging sends the status and closes the screen; afterwards the server reports
        // status 5 for the trip.
        waitUntil(activity::isFinishing);
        assertEquals("Status updated", ShadowToast.getTextOfLatestToast());
        assertEquals("5", trip("5001").getString("status"));
    }

    @Test
    public void denyTakesTheTripOffTheDriver() throws Exception {
        signedIn(true);
        SchedualDetailActivity activity = open("5001", false);

        activity.findViewById(R.id.callCancelButton).performClick();

        waitUntil(activity::isFinishing);
        // trip returns null when the id is in neither of the server's pending lists, so a denied
        // trip must have left both.
        assertNull(trip("5001"));
    }

    @Test
    public void theStatusDialogSendsPickedUpWithTheChecklistAndComments() throws Exception {
        signedIn(true);
        AlertDialog dialog = statusDialog("5004");
        // Trip 5004 opens the dialog with picked up preselected and its checklist visible.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_picked)).isChecked());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pickedStatusOptionsLinearLayout).getVisibility());

        dialog.findViewById(R.id.paperWorkCheckBox).performClick();
        dialog.findViewById(R.id.medicationCheckBox).performClick();
        ((EditText) dialog.findViewById(R.id.commentsBoxET)).setText("Walker & bag");
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();

        waitUntil(() -> !dialog.isShowing());
        JSONObject trip = trip("5004");
        // Picked up is reported as status 6. Ticked boxes are sent as Yes and the untouched one as
        // lowercase no, and the ampersand checks that the comment arrives whole.
        assertEquals("6", trip.getString("status"));
        assertEquals("Yes", trip.getString("paperwork"));
        assertEquals("Yes", trip.getString("medication"));
        assertEquals("no", trip.getString("personal_belonging"));
        assertEquals("Walker & bag", trip.getString("comments"));
    }

    @Test
    public void theStatusDialogPresetsTheNextStepAndSendsTheChosenOne() throws Exception {
        signedIn(true);
        AlertDialog acknowledged = statusDialog("5002");
        // For trip 5002 the dialog hides the arrived choice and the no-show button, and confirming
        // its preset step makes the server report status 13.
        assertEquals(View.GONE, acknowledged.findViewById(R.id.radio_arrived).getVisibility());
        assertEquals(View.GONE, acknowledged.findViewById(R.id.callCancelButton1).getVisibility());
        acknowledged.findViewById(R.id.callAcknowledgeButton).performClick();
        waitUntil(() -> !acknowledged.isShowing());
        assertEquals("13", trip("5002").getString("status"));

        AlertDialog onTheWay = statusDialog("5003");
        // Trip 5003 presets arrived, but the choice the driver switches to, not at home, is what
        // is sent, giving status 7.
        assertTrue(((RadioButton) onTheWay.findViewById(R.id.radio_arrived)).isChecked());
        onTheWay.findViewById(R.id.radio_notAtHome).performClick();
        onTheWay.findViewById(R.id.callAcknowledgeButton).performClick();
        waitUntil(() -> !onTheWay.isShowing());
        assertEquals("7", trip("5003").getString("status"));
    }

    @Test
    public void dropOffIsConfirmedSentAndSignedByThePatient() throws Exception {
        signedIn(true);
        SchedualDetailActivity activity = open("5005", false);
        activity.findViewById(R.id.callUpdateButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Dropping off the patient on trip 5005 first asks for confirmation; confirming sets
        // status 4 and closes the screen.
        assertEquals("Have you dropped off the patient?", shadowOf(confirm).getMessage().toString());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("4", trip("5005").getString("status"));

        // The signature screen is built from the intent the detail screen started. That intent
        // carries the trip id as TripId, and the screen shows the trip's passenger name as the
        // server has it.
        Intent signing = shadowOf(activity).getNextStartedActivity();
        assertEquals("5005", signing.getStringExtra("TripId"));
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, signing).setup().get();
        assertEquals(trip("5005").getString("trip_user"), text(signature, R.id.signatureClientTV));
        Path stored = DATA.resolve("signatures").resolve("trip-5005.png");
        signature.findViewById(R.id.signatureSubmitButton).performClick();
        // Submitting with nothing drawn is refused with a toast and writes no file; after one
        // stroke, submitting closes the screen and the server holds trip-5005.png.
        assertEquals("Please sign before submitting", ShadowToast.getTextOfLatestToast());
        assertFalse(Files.exists(stored));

        sign(signature);
        signature.findViewById(R.id.signatureSubmitButton).performClick();
        waitUntil(signature::isFinishing);
        assertTrue(Files.exists(stored));
    }

    @Test
    public void noShowFromTheArrivedDialogReportsTheTrip() throws Exception {
        signedIn(true);
        SchedualDetailActivity activity = open("5004", false);
        activity.findViewById(R.id.callUpdateButton).performClick();
        // The status dialog of trip 5004 shows a visible no-show button.
        Button noShow = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.callCancelButton1);
        assertEquals(View.VISIBLE, noShow.getVisibility());

        noShow.performClick();
        // No wait is needed here: the press finishes the detail screen at once and starts the
        // no-show report, which is built from that intent.
        assertTrue(activity.isFinishing());
        NoShowActivity report = Robolectric.buildActivity(NoShowActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("5004", text(report, R.id.noShowTripTV));
        ((EditText) report.findViewById(R.id.noShowCommentsET)).setText("Nobody answered");
        report.findViewById(R.id.noShowSubmitButton).performClick();

        waitUntil(report::isFinishing);
        // Submitting the report marks the trip status 7, as the not-at-home choice did, and stores
        // the typed comment.
        assertEquals("7", trip("5004").getString("status"));
        assertEquals("Nobody answered", trip("5004").getString("comments"));
    }

    @Test
    public void theCurrentLocationIsSentWithThePlaceNameAndAnEmptyNameIsRefused() throws Exception {
        signedIn(true);
        SchedualDetailActivity activity = open("5002", false);
        activity.findViewById(R.id.tv_current).performClick();
        // With no geocoder result the dialog still opens with an empty address field, and cancel
        // dismisses it.
        Dialog noAddress = ShadowDialog.getLatestDialog();
        assertTrue(noAddress.isShowing());
        assertEquals("", ((EditText) noAddress.findViewById(R.id.ed_currentadd)).getText().toString());
        noAddress.findViewById(R.id.cancel).performClick();

        Address address = new Address(Locale.US);
        address.setFeatureName("12");
        address.setSubLocality("Downtown");
        address.setSubAdminArea("Hampden");
        address.setCountryName("USA");
        // The screen's own geocoder field is given one address, so the next press has a result to
        // format.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));

        activity.findViewById(R.id.tv_current).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText place = dialog.findViewById(R.id.ed_placename);
        assertEquals("Residence", place.getText().toString());
        // The address is built from the parts set above: feature name and sub-locality joined with
        // nothing between them, then sub-admin area and country after commas, giving
        // 12Downtown,Hampden,USA. The place name defaults to Residence.
        assertEquals("12Downtown,Hampden,USA", ((EditText) dialog.findViewById(R.id.ed_currentadd)).getText().toString());

        place.setText("");
        // An empty place name is refused with a toast, and the dialog stays open for another try.
        dialog.findViewById(R.id.upadte).performClick();
        assertEquals("Please enter the place name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        place.setText("Front door");
        dialog.findViewById(R.id.upadte).performClick();
        // Once accepted, the screen closes and the server's locations file holds both the place
        // name and the address.
        waitUntil(activity::isFinishing);
        assertTrue(read(DATA.resolve("locations.txt")).contains("Front door"));
        assertTrue(read(DATA.resolve("locations.txt")).contains("12Downtown,Hampden,USA"));
    }

    @Test
    public void coordinatesOpenAMapAddressesNavigateAndPhonesOpenTheDialer() throws Exception {
        signedIn(true);
        SchedualDetailActivity activity = open("5003", false);

        // The coordinates open a map query at that point and the address starts navigation to it.
        // The phone number opens the dialer with the trip's number, which shows the number without
        // placing the call.
        activity.findViewById(R.id.sd_PickCoordinatesTV).performClick();
        assertEquals("http://maps.google.com/maps?q=41.7001,-71.1551(Here)&iwloc=A&hl=es", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.sd_clientAddressTV).performClick();
        assertEquals("google.navigation:q=7 Harbor St", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.sd_clientPhoneTV).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + trip("5003").getString("trip_tel"), dial.getDataString());
    }
}
