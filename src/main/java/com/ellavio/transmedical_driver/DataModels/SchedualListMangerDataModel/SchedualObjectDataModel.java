/*
 * Turns one JSON trip record into string fields, then builds its own list row through
 * SchedualObjectViewModel and fills and wires that row. The constructor reads every key with
 * getString and replaces a fixed set of named HTML entities in both municipality fields. It then
 * creates the row view, and only after that runs updateRowView and addActionView, which read the
 * parsed fields and need the view model to exist. Row taps open SchedualDetailActivity through
 * CallDetailSingleton, start a navigation intent for pck_add_withoutroom, or build a geocoded
 * route with getLocationFromAddress on a background thread. The stored Context is used for
 * inflation, geocoding and each startActivity call.
 */
package com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.google.android.gms.maps.model.LatLng;
import com.ellavio.transmedical_driver.Activities.SchedualDetailActivity;
import com.ellavio.transmedical_driver.SingletonClasses.CallDetailSingleton;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedualObjectDataModel {

    /**
     * Kept for inflating the row, building the Geocoder and starting activities from the click
     * handlers, which run long after the constructor returns.
     */
    private Context context;
    /**
     * Stored as given; SchedualListManger passes true for every userdata2 record.
     */
    public boolean nextDayTrip = false;
    public String org_apptime = "";
    public String trip_user = "";
    public String trip_clinic = "";
    public String trip_tel = "";
    public String tdid = "";
    public String drv_id = "";
    public String date = "";
    public String pck_add = "";
    public String pck_time = "";
    public String pickStatus = "";
    public String dropStatus = "";
    public String trip_remarks = "";
    public String startmilage = "";
    public String reqid = "";
    public String pickup_instruction = "";
    public String destination_instruction = "";
    public String d_phnum = "";
    public String p_phnum = "";
    public String picklocation = "";
    public String droplocation = "";
    public String drp_add = "";
    public String drp_time = "";
    public String trip_miles = "";
    public String wc = "";
    public String type = "";
    public String status = "";
    public String acknowledge_status = "";
    public String add_current = "";
    public String v_pref = "";
    public String clinic_tel = "";
    public String pickup_tel = "";
    public String patient_weight = "";
    public String stretcher = "";
    public String dstretcher = "";
    public String bar_stretcher = "";
    public String escort = "";
    public String wchair = "";
    public String dwchair = "";
    public String oxygen = "";
    public String pck_add_withoutroom = "";
    public String drp_add_withoutroom = "";
    public String Region = "";
    public String caseManager = "";
    public String caseNo = "";
    public String noOfPassengers = "";
    public String additionalP = "";
    /**
     * Unlike the fields above, these four have no default and stay null if a JSONException is
     * thrown before their keys are read.
     */
    public String p_municipalities;
    public String d_municipalities;
    public String p_coordinates;
    public String d_coordinates;

    /**
     * Created only after every key parses, so it stays null when parsing fails.
     */
    public SchedualObjectViewModel schedualObjectViewModel;

    /**
     * Requires API N because updateRowView uses android.icu.text.SimpleDateFormat. Each getString
     * throws JSONException when its key is absent, and the catch below skips all later steps, so
     * fields after the missing key keep their defaults and no row view is built.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public SchedualObjectDataModel(JSONObject jsonObject, Context context, boolean nextDayTrip){
        this.context = context;
        this.nextDayTrip = nextDayTrip;
        try {
            org_apptime = jsonObject.getString("org_apptime");
            trip_user = jsonObject.getString("trip_user");
            trip_clinic = jsonObject.getString("trip_clinic");
            trip_tel = jsonObject.getString("trip_tel");
            tdid = jsonObject.getString("tdid");
            drv_id = jsonObject.getString("drv_id");
            date = jsonObject.getString("date");
            pck_add = jsonObject.getString("pck_add");
            pck_time = jsonObject.getString("pck_time");
            pickStatus = jsonObject.getString("pickStatus");
            dropStatus = jsonObject.getString("dropStatus");
            trip_remarks = jsonObject.getString("trip_remarks");
            startmilage = jsonObject.getString("startmilage");
            reqid = jsonObject.getString("reqid");
            pickup_instruction = jsonObject.getString("pickup_instruction");
            destination_instruction = jsonObject.getString("destination_instruction");
            d_phnum = jsonObject.getString("d_phnum");
            p_phnum = jsonObject.getString("p_phnum");
            picklocation = jsonObject.getString("picklocation");
            droplocation = jsonObject.getString("droplocation");
            drp_add = jsonObject.getString("drp_add");
            drp_time = jsonObject.getString("drp_time");
            trip_miles = jsonObject.getString("trip_miles");
            wc = jsonObject.getString("wc");
            type = jsonObject.getString("type");
            status = jsonObject.getString("status");
            acknowledge_status = jsonObject.getString("acknowledge_status");
            add_current = jsonObject.getString("add_current");
            v_pref = jsonObject.getString("v_pref");
            clinic_tel = jsonObject.getString("clinic_tel");
            pickup_tel = jsonObject.getString("p_phnum");
            patient_weight = jsonObject.getString("patient_weight");
            stretcher = jsonObject.getString("stretcher");
            dstretcher = jsonObject.getString("dstretcher");
            bar_stretcher = jsonObject.getString("bar_stretcher");
            escort = jsonObject.getString("escort");
            wchair = jsonObject.getString("wchair");
            dwchair = jsonObject.getString("dwchair");
            oxygen = jsonObject.getString("oxygen");
            pck_add_withoutroom = jsonObject.getString("pck_add_withoutroom");
            drp_add_withoutroom = jsonObject.getString("drp_add_withoutroom");
            p_municipalities = jsonObject.getString("p_municipalities");
            d_municipalities = jsonObject.getString("d_municipalities");
            p_coordinates = jsonObject.getString("p_coordinates");
            d_coordinates = jsonObject.getString("d_coordinates");
            // Decode HTML entities for accented letters in municipality names
            p_municipalities = p_municipalities.replace("&Ccedil;","Ç");
            p_municipalities = p_municipalities.replace("&ccedil;","ç");
            p_municipalities = p_municipalities.replace("&Aacute;","Á");
            p_municipalities = p_municipalities.replace("&Acirc;","Â");
            p_municipalities = p_municipalities.replace("&Atilde;","Ã");
            p_municipalities = p_municipalities.replace("&Eacute;","É");
            p_municipalities = p_municipalities.replace("&Ecirc;","Ê");
            p_municipalities = p_municipalities.replace("&Iacute;","Í");
            p_municipalities = p_municipalities.replace("&Ocirc;","Ô");
            p_municipalities = p_municipalities.replace("&Otilde;","Õ");
            p_municipalities = p_municipalities.replace("&Oacute;","Ó");
            p_municipalities = p_municipalities.replace("&Uacute;","Ú");
            p_municipalities = p_municipalities.replace("&aacute;","á");
            p_municipalities = p_municipalities.replace("&acirc;","â");
            p_municipalities = p_municipalities.replace("&atilde;","ã");
            p_municipalities = p_municipalities.replace("&eacute;","é");
            p_municipalities = p_municipalities.replace("&ecirc;","ê");
            p_municipalities = p_municipalities.replace("&iacute;","í");
            p_municipalities = p_municipalities.replace("&ocirc;","ô");
            p_municipalities = p_municipalities.replace("&otilde;","õ");
            p_municipalities = p_municipalities.replace("&oacute;","ó");
            p_municipalities = p_municipalities.replace("&uacute;","ú");

            // The same entity table is applied to d_municipalities; entities not listed, such as
            // &amp;, stay in the text unchanged.
            d_municipalities = d_municipalities.replace("&Ccedil;","Ç");
            d_municipalities = d_municipalities.replace("&ccedil;","ç");
            d_municipalities = d_municipalities.replace("&Aacute;","Á");
            d_municipalities = d_municipalities.replace("&Acirc;","Â");
            d_municipalities = d_municipalities.replace("&Atilde;","Ã");
            d_municipalities = d_municipalities.replace("&Eacute;","É");
            d_municipalities = d_municipalities.replace("&Ecirc;","Ê");
            d_municipalities = d_municipalities.replace("&Iacute;","Í");
            d_municipalities = d_municipalities.replace("&Ocirc;","Ô");
            d_municipalities = d_municipalities.replace("&Otilde;","Õ");
            d_municipalities = d_municipalities.replace("&Oacute;","Ó");
            d_municipalities = d_municipalities.replace("&Uacute;","Ú");

            // String.replace swaps every occurrence and returns a new string, so a value holding
            // &eacute; twice loses both in one call; call order does not matter because no
            // replacement produces text another one matches.
            d_municipalities = d_municipalities.replace("&aacute;","á");
            d_municipalities = d_municipalities.replace("&acirc;","â");
            d_municipalities = d_municipalities.replace("&atilde;","ã");
            d_municipalities = d_municipalities.replace("&eacute;","é");
            d_municipalities = d_municipalities.replace("&ecirc;","ê");
            d_municipalities = d_municipalities.replace("&iacute;","í");
            d_municipalities = d_municipalities.replace("&ocirc;","ô");
            d_municipalities = d_municipalities.replace("&otilde;","õ");
            d_municipalities = d_municipalities.replace("&oacute;","ó");
            d_municipalities = d_municipalities.replace("&uacute;","ú");

            // Built after parsing because updateRowView copies the fields straight into this row's
            // views and addActionView needs its buttons; each model gets its own inflated row.
            schedualObjectViewModel = new SchedualObjectViewModel(this.context);
            updateRowView();
            addActionView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping callDetailesIM does nothing while the static
     * SchedualDetailActivity.CheckCurrentTripstatus is false; otherwise this model is handed over
     * through the CallDetailSingleton instance rather than as intent extras.
     */
    private void addActionView() {
        schedualObjectViewModel.callDetailesIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SchedualDetailActivity.CheckCurrentTripstatus){
                    // Set before the activity is launched so the model is already in place when
                    // the new screen starts.
                    CallDetailSingleton.getInstance().setSchedualObjectDataModel(SchedualObjectDataModel.this);
                    Intent intent = new Intent();
                    intent.setClass(context,SchedualDetailActivity.class);
                    context.startActivity(intent);
                }

            }
        });
        // Both addresses are geocoded on every tap, on a thread of their own because the lookups
        // block, and the route opens back on the main thread. A null or empty lookup throws, the
        // exception is caught and logged below, and no map opens.
        schedualObjectViewModel.mapIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            LatLng latLngStart = getLocationFromAddress(context,pck_add_withoutroom);
                            LatLng latLngEnd = getLocationFromAddress(context,drp_add_withoutroom);

                            // Coordinates are joined with Double.toString, so a start at latitude
                            // 40.5 and longitude -8.25 gives saddr=40.5,-8.25, and daddr is built
                            // the same way from the second lookup.
                            String uri = "http://maps.google.com/maps?f=d&hl=en&saddr=" + latLngStart.latitude + "," + latLngStart.longitude + "&daddr=" + latLngEnd.latitude+","+latLngEnd.longitude ;
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            // The launch is posted to the main looper so the chooser starts from
                            // the UI thread rather than from this worker thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // createChooser makes the system show an app picker on each
                                    // tap instead of going straight to a default handler.
                                    context.startActivity(Intent.createChooser(intent, "TransMedical"));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }


    /**
     * Copies the parsed fields into the row's views and wires the address tap; it runs once from
     * the constructor, so later changes to the fields do not show in the row.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateRowView() {
        schedualObjectViewModel.org_apptime.setText(org_apptime);
        schedualObjectViewModel.callIdTV.setText(tdid);
        schedualObjectViewModel.patientNameTV.setText(trip_user);
        // A pickup time of exactly "00:00:00" is shown as "W/C"; any other value appears as
        // received.
        if (pck_time.equalsIgnoreCase("00:00:00")){
            schedualObjectViewModel.pickUpTimeTV.setText("W/C");
        } else {
            schedualObjectViewModel.pickUpTimeTV.setText(pck_time);
        }

        // The date is parsed with yyyy-MM-dd, then the same formatter is switched with
        // applyPattern to "EEE MMM dd yyyy" for output in the default locale; a ParseException
        // falls into the empty catch and leaves dateTv as it was.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date2 = simpleDateFormat.parse(date);
            simpleDateFormat.applyPattern("EEE MMM dd yyyy");
            String format = simpleDateFormat.format(date2);

            schedualObjectViewModel.dateTv.setText(format);
        } catch (ParseException e) {
        }

        schedualObjectViewModel.addressTV.setText(pck_add);
        // The row shows pck_add, but the navigation query uses pck_add_withoutroom; if starting
        // the intent fails, for example because no app handles google.navigation, the exception is
        // caught and logged.
        schedualObjectViewModel.addressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pck_add_withoutroom));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Asks Geocoder for up to five matches and keeps only the first. Returns null when Geocoder
     * gives a null list or throws IOException; an empty list makes address.get(0) throw
     * IndexOutOfBoundsException, which is not caught here and reaches the caller. The lookup
     * blocks, so callers run it off the main thread as the map button does.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress)
    {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {

            address = coder.getFromLocationName(strAddress,5);
            if (address==null) {
                return null;
            }
            Address location=address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude() );
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return p1;
    }
}
