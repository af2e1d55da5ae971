/*
 * Shows the details of one scheduled trip and lets the driver act on it. The trip model is read
 * from CallDetailSingleton when the activity is built. onCreate binds the views, wires the click
 * handlers and fills the fields from the model. It then hides or relabels the action buttons
 * according to the trip status and whether the driver is clocked in. Each action sends a GET
 * request with the shared AsyncHttpClient to driver_schedule.php on the user's domain, showing the
 * shared progress dialog while it runs. A JSON reply whose "status" is "true" closes the screen,
 * and a drop-off update opens SignatureActivity first; location reports go through a popup
 * prefilled with the geocoded current address.
 */
package com.ellavio.transmedical_driver.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.ellavio.transmedical_driver.Adapters.ShowCallUpdateInfo;
import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.CallDetailSingleton;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.ellavio.transmedical_driver.Utils.GET_CURRENT_LOCATION;
import com.ellavio.transmedical_driver.Utils.Permissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class SchedualDetailActivity extends BaseActivity {
    /**
     * Both fields are set when the instance is constructed, so the singleton must already hold the
     * trip before this activity starts. If the singleton later points at another trip, this screen
     * keeps showing the model it captured here.
     */
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();

    private TextView sd_callIdTV,sd_loadedMilesTV, sd_tripTypeTV, sd_tripDateTV, sd_clientNameTV, sd_pickupTimeTV, sd_clientLocationTV, sd_clientAddressTV, sd_clientPhoneTV, sd_pickupPhoneTV, pickupInstrTV,
            sd_dropTimeTV, sd_dropLocationTV, sd_dropAddressTV, sd_destinationPhoneTV, sd_dropInstrTV,sd_weightTV, sd_vehiclePrefTV, sd_tripremarksTV,sd_org_apptime;
    private CheckBox sd_stretcherCB, sd_doubleStretcherCB, sd_bariatricStretcherCB, sd_escortCB, sd_wheelChairCB, sd_doubleWheelChairCB, sd_oxygenCB;
    /**
     * One client serves all three request methods. Each method turns URL encoding off before its
     * call, so query values are sent as the URL string gives them.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private Button callAcknowledgeButton,callCancelButton,callUpdateButton;
    private TextView sd_PickCoordinatesTV,sd_PickMunicipalitiesTV,sd_DropCoordinatesTV,sd_DropMunicipalitiesTV;
    /**
     * Shared by all three request methods. onStart of a request shows it and onFinish dismisses
     * it. onCreate creates it, so the non-null check in onStart passes for requests started by the
     * buttons.
     */
    private ProgressDialog progress;
    Context mCurrentActivity;
    public static boolean CheckCurrentTripstatus=true;

    /**
     * The order of these calls matters. manager must be set before any handler checks GPS, and the
     * views must be found before initActions and updateView use them. checkCallStatus runs after
     * updateView because it may overwrite the trip remarks text that updateView sets.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; requesting them
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedual_detail_screen);
        mCurrentActivity=this;
        // The click handlers read this manager to check that the GPS provider is on before any
        // location-related action.
        manager = (LocationManager) getSystemService(LOCATION_SERVICE );
        initView();
        initActions();
        updateView();
        checkCallStatus();
        progress = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * Finds every view the handlers and updateView use. It also builds the geocoder with the
     * device locale, which GetCurrentLocation later uses to turn coordinates into an address.
     */
    private void initView() {
        geocoder = new Geocoder(this, Locale.getDefault());
        // These two tappable views open the location popup, tv_currentd for the drop side and
        // tv_current for the pickup side.
        tv_currentd = findViewById(R.id.tv_currentd);
        tv_current = findViewById(R.id.tv_current);

        sd_org_apptime = findViewById(R.id.sd_org_apptime);
        sd_callIdTV = findViewById(R.id.sd_callIdTV);
        sd_loadedMilesTV = findViewById(R.id.sd_loadedMilesTV);
        sd_tripTypeTV = findViewById(R.id.sd_tripTypeTV);
        sd_tripDateTV = findViewById(R.id.sd_tripDateTV);
        sd_clientNameTV = findViewById(R.id.sd_clientNameTV);
        sd_pickupTimeTV = findViewById(R.id.sd_pickupTimeTV);
        sd_clientLocationTV = findViewById(R.id.sd_clientLocationTV);
        sd_clientAddressTV = findViewById(R.id.sd_clientAddressTV);
        sd_clientPhoneTV = findViewById(R.id.sd_clientPhoneTV);
        sd_pickupPhoneTV = findViewById(R.id.sd_pickupPhoneTV);
        pickupInstrTV = findViewById(R.id.pickupInstrTV);
        sd_dropTimeTV = findViewById(R.id.sd_dropTimeTV);
        sd_dropLocationTV = findViewById(R.id.sd_dropLocationTV);
        sd_dropAddressTV = findViewById(R.id.sd_dropAddressTV);
        sd_destinationPhoneTV = findViewById(R.id.sd_destinationPhoneTV);
        sd_dropInstrTV = findViewById(R.id.sd_dropInstrTV);
        sd_weightTV = findViewById(R.id.sd_weightTV);
        sd_vehiclePrefTV = findViewById(R.id.sd_vehiclePrefTV);
        sd_tripremarksTV = findViewById(R.id.sd_tripremarksTV);
        sd_stretcherCB = findViewById(R.id.sd_stretcherCB);
        sd_doubleStretcherCB = findViewById(R.id.sd_doubleStretcherCB);
        sd_bariatricStretcherCB = findViewById(R.id.sd_bariatricStretcherCB);
        sd_escortCB = findViewById(R.id.sd_escortCB);
        sd_wheelChairCB = findViewById(R.id.sd_wheelChairCB);
        sd_doubleWheelChairCB = findViewById(R.id.sd_doubleWheelChairCB);
        sd_oxygenCB = findViewById(R.id.sd_oxygenCB);
        callAcknowledgeButton=findViewById(R.id.callAcknowledgeButton);
        callCancelButton=findViewById(R.id.callCancelButton);
        callUpdateButton=findViewById(R.id.callUpdateButton);

        sd_PickCoordinatesTV=findViewById(R.id.sd_PickCoordinatesTV);
        sd_PickMunicipalitiesTV=findViewById(R.id.sd_PickMunicipalitiesTV);
        sd_DropCoordinatesTV=findViewById(R.id.sd_DropCoordinatesTV);
        sd_DropMunicipalitiesTV=findViewById(R.id.sd_DropMunicipalitiesTV);

    }

    /**
     * Attaches click handlers. Any action that reports position or moves the trip forward first
     * checks location permission and then that GPS is enabled; calling and map actions skip these
     * checks.
     */
    private void initActions() {
        // Opens the drop-location popup. When Dropdialog is still null, a new unshown Dialog is
        // stored in it, so isShowing is false and the flow goes on. Later taps open the popup only
        // if the last one is not showing, which stops a second popup from stacking. Without
        // permission, a permission request is made and nothing opens.
        tv_currentd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Dropdialog == null) {
                        Dropdialog = new Dialog(SchedualDetailActivity.this);
                        if (!Dropdialog.isShowing()) {
                            if (!Permissions.hasLocationPermissions(SchedualDetailActivity.this)) {
                                Permissions.getLocationPermissions(SchedualDetailActivity.this);
                            } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Toast.makeText(SchedualDetailActivity.this, "Please Enable the GPRS", Toast.LENGTH_SHORT).show();
                            } else {
                                String droplocation=schedualObjectDataModel.droplocation;
                                // The tag "drop" travels through the popup to SendCurrentLocation
                                // and is sent as the Location query value.
                                CurrentLocationDialogbox(droplocation,"drop");
                             }
                        }
                    } else {
                        if (!Dropdialog.isShowing()) {
                            if (!Permissions.hasLocationPermissions(SchedualDetailActivity.this)) {
                                Permissions.getLocationPermissions(SchedualDetailActivity.this);
                            } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Toast.makeText(SchedualDetailActivity.this, "Please Enable the GPRS", Toast.LENGTH_SHORT).show();
                            } else {
                                String Droplocation=schedualObjectDataModel.droplocation;
                                CurrentLocationDialogbox(Droplocation,"drop");
                            }
                         }
                    }
                } catch (Exception e) {
                    // Any exception on this path is logged and shows a generic error toast instead
                    // of crashing the screen.
                    e.printStackTrace();
                    Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mirrors the drop handler but fills the popup with the pickup location name and tags the
        // report "pickup". It shares the same Dropdialog guard, so an open drop popup also blocks
        // this one.
        tv_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Dropdialog == null) {
                        Dropdialog = new Dialog(SchedualDetailActivity.this);
                        if (!Dropdialog.isShowing()) {
                            if (!Permissions.hasLocationPermissions(SchedualDetailActivity.this)) {
                                Permissions.getLocationPermissions(SchedualDetailActivity.this);
                            } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Toast.makeText(SchedualDetailActivity.this, "Please Enable the GPRS", Toast.LENGTH_SHORT).show();
                            } else {
                                String pickuplocation=schedualObjectDataModel.picklocation;
                                CurrentLocationDialogbox(pickuplocation,"pickup");
                            }
                        }
                    } else {
                        if (!Dropdialog.isShowing()) {
                            if (!Permissions.hasLocationPermissions(SchedualDetailActivity.this)) {
                                Permissions.getLocationPermissions(SchedualDetailActivity.this);
                            } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Toast.makeText(SchedualDetailActivity.this, "Please Enable the GPRS", Toast.LENGTH_SHORT).show();
                            } else {
                                String pickuplocation=schedualObjectDataModel.picklocation;
                                CurrentLocationDialogbox(pickuplocation,"pickup");
                             }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Acknowledging is allowed only when location permission is granted and GPS is on.
        // Otherwise the user is asked for permission or told to enable it, and no request is sent.
        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Permissions.hasLocationPermissions(SchedualDetailActivity.this)) {
                    Permissions.getLocationPermissions(SchedualDetailActivity.this);
                } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(SchedualDetailActivity.this, "Please Enable the GPRS", Toast.LENGTH_SHORT).show();
                }
                else {
                    doGetUpdateCallAckDeny("updateAcknowledge_status");
                }
            }
        });
        // Denying the trip sends the request straight away, with no location checks.
        callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetUpdateCallAckDeny("denytrip_status");
            }
        });
        // For statuses 5, 2, 10 and 13, passing the location checks opens the ShowCallUpdateInfo
        // dialog. Status 6 asks for confirmation before sending drop-off status "4". Any other
        // status makes this button do nothing. Statuses are compared as strings, ignoring letter
        // case.
        callUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schedualObjectDataModel.status.equalsIgnoreCase("5") || schedualObjectDataModel.status.equalsIgnoreCase("2") || schedualObjectDataModel.status.equalsIgnoreCase("10") || schedualObjectDataModel.status.equalsIgnoreCase("13")) {
                    if (!Permissions.hasLocationPermissions(SchedualDetailActivity.this)) {
                        Permissions.getLocationPermissions(SchedualDetailActivity.this);
                    } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Toast.makeText(SchedualDetailActivity.this, "Please Enable the GPRS", Toast.LENGTH_SHORT).show();
                    } else {
                         ShowCallUpdateInfo showCallUpdateInfo = new ShowCallUpdateInfo(SchedualDetailActivity.this, SchedualDetailActivity.this);
                        showCallUpdateInfo.showDialog();
                    }
                }else{
                    if(schedualObjectDataModel.status.equalsIgnoreCase("6")){
                        // The confirmation dialog cannot be dismissed by back or outside touch, so
                        // the driver must pick a button. The positive button sends status "4" only
                        // if the location checks pass, and closes the dialog in every case. The
                        // negative button closes the dialog and also finishes the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SchedualDetailActivity.this);
                        builder.setMessage(getResources().getString(R.string.drop_toast));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.drop_paitent_toast),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!Permissions.hasLocationPermissions(SchedualDetailActivity.this)) {
                                            Permissions.getLocationPermissions(SchedualDetailActivity.this);
                                        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                            Toast.makeText(SchedualDetailActivity.this, "Please Enable the GPRS", Toast.LENGTH_SHORT).show();
                                        } else {
                                            doGetUpdateCallStatus("4");
                                         }
                                        dialog.cancel();
                                    }
                                });
                        builder.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        final AlertDialog backButtonConfirmationDialog = builder.create();
                        backButtonConfirmationDialog.setCancelable(false);
                        backButtonConfirmationDialog.show();

                    }
                }

            }
        });

        // p_coordinates is read as "lat,lng". For example, "40.5,-73.9" splits into 40.5 and -73.9
        // and becomes a maps query with both numbers and a "(Here)" label. The query is opened
        // with ACTION_VIEW, so any app that handles the link can show it. A part that is not a
        // number raises NumberFormatException, and the tap then does nothing.
        sd_PickCoordinatesTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    String coordinatesSplit[] = schedualObjectDataModel.p_coordinates.split(",");
                    Double lat = Double.parseDouble(coordinatesSplit[0]);
                    Double lng = Double.parseDouble(coordinatesSplit[1]);
                    String uri = "http://maps.google.com/maps?q=" + lat + "," + lng + "(Here)&iwloc=A&hl=es";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    startActivity(intent);
                    return;
                }

                catch (NumberFormatException localException) {

                    return;
                }

            }
        });

        // Same as the pickup coordinates handler, but reads d_coordinates.
        sd_DropCoordinatesTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    String coordinatesSplit[] = schedualObjectDataModel.d_coordinates.split(",");
                    Double lat = Double.parseDouble(coordinatesSplit[0]);
                    Double lng = Double.parseDouble(coordinatesSplit[1]);
                    String uri = "http://maps.google.com/maps?q=" + lat + "," + lng + "(Here)&iwloc=A&hl=es";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    startActivity(intent);
                    return;
                }

                catch (NumberFormatException localException) {

                    return;
                }

            }
        });

        // A google.navigation URI asks a navigation app to route to the address. The address used
        // is the form without the room, not the pck_add text shown in the view. If no app can take
        // the intent, the exception is logged and nothing else happens.
        sd_clientAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent navigation = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q="+schedualObjectDataModel.pck_add_withoutroom));
                    startActivity(navigation);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // Routes to the drop address without the room, in the same way as the pickup address
        // handler.
        sd_dropAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q="+schedualObjectDataModel.drp_add_withoutroom));
                    startActivity(navigation);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed. Any error is silently ignored.
        sd_clientPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+schedualObjectDataModel.trip_tel));
                    startActivity(intent);
                } catch (Exception e) {

                }

            }
        });
        // Same as the client phone handler, but dials the pickup phone number.
        sd_pickupPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+schedualObjectDataModel.pickup_tel));
                    startActivity(intent);
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Copies the model's text fields into the views. The RequiresApi level matches the android.icu
     * SimpleDateFormat used for the date.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateView() {

        sd_org_apptime.setText(schedualObjectDataModel.org_apptime);
        sd_callIdTV.setText(schedualObjectDataModel.tdid);
        sd_loadedMilesTV.setText(schedualObjectDataModel.trip_miles);
        sd_tripTypeTV.setText(schedualObjectDataModel.type);
        // The trip date arrives as "yyyy-MM-dd". The same formatter is reparsed with a new pattern
        // to show short weekday, short month, day and year, for example "Tue Mar 05 2024". If
        // parsing fails, the date view keeps its layout text.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sourceFormat.parse(schedualObjectDataModel.date);
            sourceFormat.applyPattern("EEE MMM dd yyyy");
            String newDate = sourceFormat.format(date);
            sd_tripDateTV.setText(newDate);
        } catch (ParseException e) {
        }
        sd_clientNameTV.setText(schedualObjectDataModel.trip_user);
        sd_pickupTimeTV.setText(schedualObjectDataModel.pck_time);
        sd_clientLocationTV.setText(schedualObjectDataModel.picklocation);
        sd_clientAddressTV.setText(schedualObjectDataModel.pck_add);
        sd_pickupPhoneTV.setText(schedualObjectDataModel.pickup_tel);
        sd_clientPhoneTV.setText(schedualObjectDataModel.trip_tel);
        pickupInstrTV.setText(schedualObjectDataModel.pickup_instruction);
        sd_dropTimeTV.setText(schedualObjectDataModel.drp_time);
        sd_dropLocationTV.setText(schedualObjectDataModel.droplocation);
        sd_dropAddressTV.setText(schedualObjectDataModel.drp_add);
        sd_destinationPhoneTV.setText(schedualObjectDataModel.d_phnum);
        sd_dropInstrTV.setText(schedualObjectDataModel.destination_instruction);
        sd_weightTV.setText(schedualObjectDataModel.patient_weight);
        sd_vehiclePrefTV.setText(schedualObjectDataModel.v_pref);
        sd_tripremarksTV.setText(schedualObjectDataModel.trip_remarks);
        sd_PickCoordinatesTV.setText(schedualObjectDataModel.p_coordinates);
        sd_PickMunicipalitiesTV.setText(schedualObjectDataModel.p_municipalities);
        sd_DropCoordinatesTV.setText(schedualObjectDataModel.d_coordinates);
        sd_DropMunicipalitiesTV.setText(schedualObjectDataModel.d_municipalities);
        // Each equipment field checks its box when it holds any non-empty text; the value itself
        // is not read. An empty field leaves the box as the layout set it, because this code never
        // unchecks a box.
        if (!schedualObjectDataModel.stretcher.isEmpty()) {
            sd_stretcherCB.setChecked(true);
        }
        if (!schedualObjectDataModel.dstretcher.isEmpty()) {
            sd_doubleStretcherCB.setChecked(true);
        }

        if (!schedualObjectDataModel.bar_stretcher.isEmpty()) {
            sd_bariatricStretcherCB.setChecked(true);
        }

        if (!schedualObjectDataModel.escort.isEmpty()) {
            sd_escortCB.setChecked(true);
        }
        if (!schedualObjectDataModel.wchair.isEmpty()) {
            sd_wheelChairCB.setChecked(true);
        }
        if (!schedualObjectDataModel.dwchair.isEmpty()) {
            sd_doubleWheelChairCB.setChecked(true);
        }
        if (!schedualObjectDataModel.oxygen.isEmpty()) {
            sd_oxygenCB.setChecked(true);
        }
    }

    /**
     * Sets the buttons and remarks from the status. Status 9 hides the update button and asks for
     * acknowledgement. Statuses 5, 10, 6, 2 and 13 hide acknowledge and deny. Of those, 13, 5, 10
     * and 6 also get their own remarks and update label, while 2 keeps the layout label. Status 4
     * only changes the remarks.
     */
    private void checkCallStatus() {
                if (schedualObjectDataModel.status.equalsIgnoreCase("9")) {
                    callUpdateButton.setVisibility(View.GONE);
                    sd_tripremarksTV.setText("Trip is assigned to you please acknowledge");
                }
                if (schedualObjectDataModel.status.equalsIgnoreCase("5") || schedualObjectDataModel.status.equalsIgnoreCase("10") || schedualObjectDataModel.status.equalsIgnoreCase("6") || schedualObjectDataModel.status.equalsIgnoreCase("2") || schedualObjectDataModel.status.equalsIgnoreCase("13")) {
                    callAcknowledgeButton.setVisibility(View.GONE);
                    callCancelButton.setVisibility(View.GONE);

                    if (schedualObjectDataModel.status.equalsIgnoreCase("13")) {
                        sd_tripremarksTV.setText("Trip is assigned and acknowledge please update when you arrived.");
                        callUpdateButton.setText(getResources().getString(R.string.arrived));

                    }else if (schedualObjectDataModel.status.equalsIgnoreCase("5")) {
                        sd_tripremarksTV.setText("Trip is assigned and acknowledge please update when you arrived.");
                        callUpdateButton.setText(getResources().getString(R.string.on_the_way));
                    } else if (schedualObjectDataModel.status.equalsIgnoreCase("10")) {
                        sd_tripremarksTV.setText("You Arrived at patient location now time to pick up.");
                        callUpdateButton.setText(getResources().getString(R.string.pichup));
                    } else if (schedualObjectDataModel.status.equalsIgnoreCase("6")) {
                        sd_tripremarksTV.setText("You have picked up patient, Update status when you drop off.");
                        callUpdateButton.setText(getResources().getString(R.string.droppaiiant));
                    }
                }
                if (schedualObjectDataModel.status.equalsIgnoreCase("4")) {
                    sd_tripremarksTV.setText("You have drop patient\n congratulation trip is completed");
                }
        // Reads the clock-in flag from a private preferences file. The default of false means a
        // driver with no saved flag is treated as not clocked in.
        SharedPreferences Preferences = getSharedPreferences("com.ellavio.nemt_disptach_hospic", MODE_PRIVATE);
        boolean UserClockIn = Preferences.getBoolean("UserClockIn", false);
                // Trip actions are hidden for next-day trips and while the driver is not clocked in
                if(schedualObjectDataModel.nextDayTrip) {
                    callUpdateButton.setVisibility(View.GONE);
                    callAcknowledgeButton.setVisibility(View.GONE);
                    callCancelButton.setVisibility(View.GONE);
                }else {
                    if(!UserClockIn) {
                        callUpdateButton.setVisibility(View.GONE);
                        callAcknowledgeButton.setVisibility(View.GONE);
                        callCancelButton.setVisibility(View.GONE);
                    }
                }
        // The clock-in reminder appears only for trips that are not next-day ones. Next-day trips
        // hide their buttons without a message.
        if(!UserClockIn && !schedualObjectDataModel.nextDayTrip){
            Toast.makeText(this, getApplicationContext().getResources().getString(R.string.first_clockin), Toast.LENGTH_LONG).show();        }
    }

    /**
     * Sends the acknowledge or deny action, given as the action string, for this driver and trip.
     * A "true" status shows a success toast and closes the screen. A false status or an unreadable
     * body shows the not-updated toast and leaves the screen open so the driver can retry.
     */
    public void doGetUpdateCallAckDeny(final String action){
        UserDataSingleton userDataSingleton=UserDataSingleton.getInstance(this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("driverID",userDataSingleton.drv_code);
        params.put("tripID",schedualObjectDataModel.tdid);
        // The action, driver and trip values are put both into the URL text and into params, and
        // the client adds params to the query of a GET.
        String STATUS="https://"+userDataSingleton.domain+"/android/driver_schedule.php?action="+action+"&driverID="+userDataSingleton.drv_code+"&tripID="+schedualObjectDataModel.tdid;
        asHclient.get(STATUS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // ProgressDialog.show returns a new dialog that replaces the field. It is
                // indeterminate and cannot be cancelled by the user (the last two arguments are
                // true and false), so it stays until onFinish dismisses it.
                if(progress!=null&&!progress.isShowing()) {
                    progress = ProgressDialog.show(SchedualDetailActivity.this,
                            getApplicationContext().getResources().getString(R.string.update_list), getApplicationContext().getResources().getString(R.string.pleasewait), true, false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String res = new String(responseBody, "UTF-8");
                    Log.d("Webservices",res);
                    JSONObject jobj = new JSONObject(res);
                    // The response must be JSON with a "status" field. If the field is missing or
                    // the body does not parse, the exception is caught and the not-updated toast is
                    // shown. "true" is matched in any letter case.
                    if(jobj.getString("status").equalsIgnoreCase("true")){
                        Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.status_update), Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
                     }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
                }
            }

            // Runs on a network error or a non-success HTTP status. The screen stays open, and
            // only the domain or connection toast is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                if(progress.isShowing()){
                    progress.dismiss();}
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Sends a trip status update using the fixed action updateCurrentTrip_Status. The parameter
     * holds the new status code and goes out as tripstatus. Status "4" leads to the signature
     * screen when the server accepts it; any other accepted code shows a toast and closes.
     */
    public void doGetUpdateCallStatus(final String action){
        final UserDataSingleton userDataSingleton=UserDataSingleton.getInstance(this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID",userDataSingleton.drv_code);
        params.put("tripID",schedualObjectDataModel.tdid);
        params.put("tripstatus",action);
        // As in doGetUpdateCallAckDeny, the values appear both in the URL text and in params.
        String STATUS="https://"+userDataSingleton.domain+"/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID="+userDataSingleton.drv_code+"&tripID="+schedualObjectDataModel.tdid+"&tripstatus="+action;
        asHclient.get(STATUS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(progress!=null&&!progress.isShowing()) {
                    progress = ProgressDialog.show(SchedualDetailActivity.this,
                            getApplicationContext().getResources().getString(R.string.update_list), getApplicationContext().getResources().getString(R.string.pleasewait), true, false);
                }
            }




            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String res = new String(responseBody, "UTF-8");
                    Log.d("Webservices",res);
                    JSONObject jobj = new JSONObject(res);
                    if(jobj.getString("status").equalsIgnoreCase("true")){

                        // Exact string match. For "4", the driver, domain, trip and patient
                        // details are handed to SignatureActivity with Status "Drop", and this
                        // screen is closed so back does not return to it.
                        if(action.equals("4")) {
                            Intent i = new Intent(SchedualDetailActivity.this, SignatureActivity.class);
                            i.putExtra("DriverId", userDataSingleton.drv_code);
                            i.putExtra("DomainUrl", userDataSingleton.domain);
                            i.putExtra("TripId", schedualObjectDataModel.tdid);
                            i.putExtra("Status", "Drop");
                            i.putExtra("trip_user",schedualObjectDataModel.trip_user);
                            i.putExtra("picklocation",schedualObjectDataModel.picklocation);
                            i.putExtra("pck_time",schedualObjectDataModel.pck_time);
                            startActivity(i);
                            finish();
                        }
                        else{
                            Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.status_update), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }else{
                        Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                if(progress.isShowing()){
                    progress.dismiss();}
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Holds the location popup. Both location click handlers check whether it is showing, and
     * CurrentLocationDialogbox replaces it with a new dialog each time.
     */
    private  Dialog Dropdialog;
    LocationManager manager;
    Geocoder geocoder;
    /**
     * Holds the most recent geocoder result from GetCurrentLocation.
     */
    List<Address> addresses;
    EditText ed_placename, ed_currentadd;
    private Button update, cancel;
    private TextView tv_current, tv_currentd;
    TextView noOfPTitle, sd_additionalPTV, sd_clientregionTV, sd_caseNoTV, sd_caseManagerTV;
    /**
     * Builds a fresh popup for each call. The place-name field is set from position, and the
     * address field is filled by GetCurrentLocation. That call must come after ed_currentadd is
     * found, because it writes into that field. Update sends only when the place name is not
     * empty; the address may be empty. UpdatesLocation is the pickup or drop tag passed on
     * unchanged.
     */
    public void CurrentLocationDialogbox(String position, final String UpdatesLocation) {

        Dropdialog = new Dialog(SchedualDetailActivity.this);
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setCanceledOnTouchOutside(false);
        Dropdialog.setContentView(R.layout.location_pop_layout);
        ed_placename = Dropdialog.findViewById(R.id.ed_placename);
        ed_currentadd = Dropdialog.findViewById(R.id.ed_currentadd);
        ed_placename.setText(position);
        // Runs while the popup is being built, so the address is looked up before the dialog
        // appears.
        GetCurrentLocation();
        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dropdialog.dismiss();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ed_placename.getText().toString().length() > 0) {
                    SendCurrentLocation(ed_placename.getText().toString(),ed_currentadd.getText().toString(),UpdatesLocation);
                    Dropdialog.dismiss();
                } else {
                    Toast.makeText(SchedualDetailActivity.this, getApplicationContext().getResources().getString(R.string.placename), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Dropdialog.show();
    }



    /**
     * Takes the latitude and longitude from GET_CURRENT_LOCATION and asks the geocoder for at most
     * one address. That address is written into the popup's address field.
     */
    public void GetCurrentLocation(){
        GET_CURRENT_LOCATION getCurrentLocation=new GET_CURRENT_LOCATION(SchedualDetailActivity.this);
        try
        {
            addresses = geocoder.getFromLocation(getCurrentLocation.getLatitude(), getCurrentLocation.getLongitude(), 1);
            // With no address found the field stays empty for the driver to fill in.
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            // The feature name and sub-locality are joined with no separator, then the sub-admin
            // area and country follow after commas. A part the geocoder leaves out is left empty.
            String addressLine = Objects.toString(address.getFeatureName(), "")+Objects.toString(address.getSubLocality(), "")+","+Objects.toString(address.getSubAdminArea(), "")+","+Objects.toString(address.getCountryName(), "");
            ed_currentadd.setText(addressLine);
         }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports a place name (the UpdatesLocation parameter) and an address for the pickup or drop
     * tag. Only action and driverID go into params; the other values exist only in the URL text.
     */
    public void SendCurrentLocation(String UpdatesLocation,String address,String pickupOrDrop){
        final UserDataSingleton userDataSingleton=UserDataSingleton.getInstance(this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "location_address_update");
        params.put("driverID",userDataSingleton.drv_code);
        // The place name and address are each escaped with Uri.encode before being joined into the
        // URL, so spaces, commas and ampersands inside them cannot split the query.
        String currentAction="https://"+userDataSingleton.domain+"/android/driver_schedule.php?action=location_address_update"+"&driverID="+userDataSingleton.drv_code+"&location="+Uri.encode(UpdatesLocation)+"&Location="+pickupOrDrop+"&address="+Uri.encode(address);
        // The second pass keeps '%' and the usual URL punctuation, so the escapes made above
        // survive unchanged. For example, "Main Lobby" becomes "Main%20Lobby" and keeps that form.
        // Characters outside the kept set are escaped here.
        String encodedURL = Uri.encode(currentAction, "@#&=*+-_.,:!?()/~'%");
        asHclient.get(encodedURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // A new ProgressDialog is made just before the check, so the check always passes
                // and a fresh loading dialog is shown for this request.
                progress = new ProgressDialog(SchedualDetailActivity.this);
                if(progress!=null&&!progress.isShowing()) {

                    progress = ProgressDialog.show(SchedualDetailActivity.this,
                            getApplicationContext().getResources().getString(R.string.updatelocation), getApplicationContext().getResources().getString(R.string.pleasewait), true, false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String res = new String(responseBody, "UTF-8");
                    Log.d("Webservices",res);
                    JSONObject jobj = new JSONObject(res);
                    // Success closes the screen without a toast. Any other reply shows "Try
                    // again!" and keeps the screen, but the popup was already dismissed, so the
                    // driver must open it again to resend.
                    if(jobj.getString("status").equalsIgnoreCase("true")){
                        finish();
                    }else{
                        Toast.makeText(SchedualDetailActivity.this, "Try again!", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SchedualDetailActivity.this, "Try again!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                // Dismisses whichever progress dialog onStart last stored in the shared field.
                if(progress.isShowing()){
                    progress.dismiss();}
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

}
