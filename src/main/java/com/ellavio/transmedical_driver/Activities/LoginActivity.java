/*
 * A driver login screen that logs in against a server domain the user types in, in two presses of
 * the login button. The first press saves the typed credentials, applies the remember-me choice
 * and asks the domain's driver_login.php for the user's vehicles, which fill a picker. A later
 * press, once a vehicle is picked, sends the login with device ids and the vehicle's fields. On
 * success it stores the driver profile, opens MainFragmentActivity and registers the Firebase
 * instance token with the same domain. vehicalListUpdated, selectVehical and the two vehicle
 * collections carry the state between presses and the network callbacks.
 */
package com.ellavio.transmedical_driver.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.ellavio.transmedical_driver.DataModels.VehicleObjectDataModel;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.Save_VName;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.ellavio.transmedical_driver.Utils.Constant;
import com.ellavio.transmedical_driver.Utils.LocaleHelper;
import com.ellavio.transmedical_driver.Utils.PasswordCipher;
import com.ellavio.transmedical_driver.Utils.Permissions;
import com.ellavio.transmedical_driver.Utils.UserSessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Request code handed to requestPermissions in getPermissions and matched in
     * onRequestPermissionsResult; results with any other code are passed to the superclass.
     */
    private static final int PERMISSIONS_REQUEST = 100;
    private Button loginButton, userVehicalET, hybridWebLinkButton;
    private EditText userNameET, userPasswordET, userDomainET;
    private CheckBox rememberMeCheckButton;
    /**
     * Becomes true only after a vehicle response parses without error; together with selectVehical
     * it decides which step the login button runs.
     */
    private Boolean vehicalListUpdated = false;
    /**
     * Replaced by a new dialog in each request's onStart, so onFinish and onFailure act on the
     * dialog of the request that showed it.
     */
    private ProgressDialog progress;

    UserSessionManager um;

    /**
     * Parsed vehicles, filled in the same loop as vehicleStringList so that one picker index
     * addresses both.
     */
    private List<VehicleObjectDataModel> vehicleObjectDataModelList = new ArrayList<>();

    /**
     * -1 means no vehicle picked; otherwise the index of the picked picker item, later used to
     * read vehicleObjectDataModelList in doGetUserLogint.
     */
    private int selectVehical = -1;
    /**
     * Picker labels of the form "vname ( vnumber )"; null until a vehicle response has parsed.
     */
    private CharSequence[] vehicleStringList;

    private String userNameStr = "", userPasswordStr = "", userDomainStr = "";
    /**
     * Set in onResume: a random UUID on Android O and later, getDeviceId on earlier versions;
     * stays empty while READ_PHONE_STATE is not granted. Sent as the imei parameter.
     */
    private String phoneIMINum = "";

    /**
     * One client shared by the vehicle, login and token requests; each of them turns URL encoding
     * off, so the URL strings below are sent as they are built.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();

    LocationManager manager;
    /**
     * Static and reassigned on each showAlertDialog call, so the dialog's button handlers dismiss
     * the most recently built dialog.
     */
    static AlertDialog alert;

    /**
     * True for two seconds after a Back press; see onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Filled asynchronously from Firebase in onCreate; may still be null when a login succeeds, in
     * which case the success handler fetches it again.
     */
    String FCMToken;
    Save_VName VehicleName;

    /**
     * Language code read from storage in onCreate; empty when none has been saved yet.
     */
    String Check_Langage;
    EditText language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase is initialised before the instance id is requested below, and
        // requestWindowFeature runs before setContentView, which Android requires for window
        // features.
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_screen);
        // The token arrives later on the listener; a failure only shows the exception text in a
        // toast and leaves FCMToken null.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (task.isSuccessful()){
                    FCMToken = task.getResult().getToken();
                }
                else {
                    Toast.makeText(LoginActivity.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        um =  new UserSessionManager();
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );

        // initView must run first: initActions and SetLanHint use the views it binds.
        initView();
        initActions();
        // Runtime permission requests exist only from Android M; getPermissions calls
        // requestPermissions, which is an M API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getPermissions();
        }

        VehicleName = new Save_VName();
        Check_Langage = um.getLanguage(this, Constant.Langauge);
        // With no saved language, English is applied and stored; the hint below is still computed
        // from the empty string, which SetLanHint maps to English.
        if (Check_Langage.isEmpty()) {
            LocaleHelper.setLocale(getApplicationContext(), "en");
            um.setLangauge(this , "en" , Constant.Langauge);
        }
        SetLanHint(Check_Langage);

    }


    /**
     * Offers two languages; item 0 stores "en" and item 1 stores "es", then recreate() rebuilds
     * the activity so onCreate reads the new value and sets the hint again.
     */
    public void LanguageList(Context termsAndCondition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(termsAndCondition);
        builder.setTitle("Select Language");
        String [] items = {"English","Spanish"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                switch (i){

                    case 0:
                        um.setLangauge(LoginActivity.this, "en", Constant.Langauge);
                        dialog.dismiss();
                        recreate();
                        language.setHint("English");
                        break;

                    case 1:
                        um.setLangauge(LoginActivity.this, "es", Constant.Langauge);
                        dialog.dismiss();
                        recreate();
                        language.setHint("Spanish");
                        break;
                }
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Maps a stored language code to the hint of the language field; only "es" gives "Spanish",
     * any other code, such as "en" or an empty string, falls to the default "English".
     */
    public void SetLanHint(String count){
        switch (count) {
            case "es":
                language.setHint("Spanish");
                break;
            case "eng":
                language.setHint("English");
                break;
            default:
                language.setHint("English");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // skip the login screen when GPS is on and the user is already logged in
        try{
            // When GPS is on and the singleton reports a logged-in user the screen is skipped for
            // the main activity; any exception here is printed and the login screen simply stays.
            if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER )&&UserDataSingleton.getInstance(this).isLoggedIn) {

                startActivity(new Intent(LoginActivity.this,MainFragmentActivity.class));
                finish();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            // getting phone IMEI number
            TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the remembered fields are still filled, but the method
            // returns before phoneIMINum is set, so it keeps its previous value (empty on first
            // run).
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                updateTextFeildsRememberMe();
                return;
            }

            // On O and later a new UUID is generated on every onResume, so the value sent as imei
            // differs each time the screen resumes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                phoneIMINum = UUID.randomUUID().toString();
            } else {
                phoneIMINum = mTelephony.getDeviceId().toString();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached after the id step or after an exception in it, so both paths, like the early
        // return above, fill in the remembered fields.
        updateTextFeildsRememberMe();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initView(){
        FirebaseInstanceId.getInstance().getToken();
        // The language field opens the language picker when tapped instead of taking typed text.
        language = findViewById(R.id.language);
        progress = new ProgressDialog(this);
        userNameET = findViewById(R.id.userNameET);
        userPasswordET = findViewById(R.id.userPasswordET);
        userDomainET = findViewById(R.id.userDomainET);
        rememberMeCheckButton = findViewById(R.id.rememberMeCheckButton);
        loginButton = findViewById(R.id.loginButton);
        userVehicalET = findViewById(R.id.userVehicalET);
        language.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageList(LoginActivity.this);

            }
        });
    }

    /**
     * Wires the login button and the vehicle picker button.
     */
    private void initActions() {

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order of checks: location permission, then the GPS provider, then the login
                // steps. A missing permission only triggers the request, so the user must press
                // again after granting it.
                if (!Permissions.hasLocationPermissions(LoginActivity.this)) {

                    Permissions.getLocationPermissions(LoginActivity.this);
                }
                else {

                    if (! manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {

                       showAlertDialog();
                    } else {

                        // Step selection, for example: first press, flag false and index -1, so
                        // the vehicle list is fetched. Once the list loads the flag is true, and a
                        // press with nothing picked shows vehicle_empty. After the user picks item
                        // 2 the index is 2 and the press runs the login.
                        if (vehicalListUpdated == false && selectVehical == -1) {
                            updateStrings();
                            rememberMeAction();
                            doGetVehicalList();
                        } else if (selectVehical == -1){
                            Toast.makeText(getApplicationContext(),  getResources().getString(R.string.vehicle_empty), Toast.LENGTH_LONG).show();
                        } else {
                            updateStrings();
                            rememberMeAction();
                            doGetUserLogint();
                        }
                    }
                }
            }
        });

        // Shows vehicleStringList in a dialog; the picked label becomes the button text, is saved
        // through VehicleName under the key "VehicleName", and its index goes into selectVehical.
        userVehicalET.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                alert.setTitle( getResources().getString(R.string.vehicle_pop));

                alert.setItems(vehicleStringList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        userVehicalET.setText(vehicleStringList[item]);
                        String VeName = (String) vehicleStringList[item];
                        VehicleName.setVehicalInfo(getBaseContext(),"VehicleName", ""+VeName);
                        selectVehical = item;

                    }
                });
                alert.show();

            }
        });

    }
    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void hideKeyboard(View view) {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Reads and trims the three fields, so " driver1 " is stored and sent as "driver1"; it runs
     * before rememberMeAction so the trimmed values are what gets saved.
     */
    private void updateStrings(){
        userNameStr = userNameET.getText().toString().trim();
        userPasswordStr = userPasswordET.getText().toString().trim();
        userDomainStr = userDomainET.getText().toString().trim();
    }

    /**
     * When the box is ticked, the flag, user name, PasswordCipher-encrypted password and domain
     * are written; otherwise the flag is cleared and the three strings are overwritten with empty
     * values. commit writes synchronously before returning.
     */
    private void rememberMeAction(){

        SharedPreferences sharedPref  = getSharedPreferences("com.ellavio.nemt_disptach_hospic", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        if(rememberMeCheckButton.isChecked()){
            editor.putBoolean("rememberMeAction", true);
            editor.putString("userNameStr", userNameStr);
            editor.putString("userPasswordStr", PasswordCipher.encrypt(userPasswordStr));
            editor.putString("userDomainStr", userDomainStr);
            editor.commit();
        }else {
            editor.putBoolean("rememberMeAction",false);
            editor.putString("userNameStr", "");
            editor.putString("userPasswordStr", "");
            editor.putString("userDomainStr", "");
            editor.commit();
        }

    }

    /**
     * Reverses rememberMeAction: only when the saved flag is true it decrypts the password, copies
     * the values into both the fields and the string members, and ticks the box; otherwise the
     * fields are left as they are.
     */
    private void updateTextFeildsRememberMe() {

        SharedPreferences sharedPref  = getSharedPreferences("com.ellavio.nemt_disptach_hospic", MODE_PRIVATE);
        // load user data
        boolean rememberMeAction = sharedPref.getBoolean("rememberMeAction", false);

        if(rememberMeAction){
            userNameStr = sharedPref.getString("userNameStr", "");
            userPasswordStr = PasswordCipher.decrypt(sharedPref.getString("userPasswordStr", ""));
            userDomainStr = sharedPref.getString("userDomainStr", "");

            userNameET.setText(userNameStr);
            userPasswordET.setText(userPasswordStr);
            userDomainET.setText(userDomainStr);
            rememberMeCheckButton.setChecked(true);

        }

    }

    /**
     * Reads drv_code, fname and lname from the first element of the "userdata" array, stores them
     * with the domain and a logged-in flag in the ".user" preferences file, then opens the main
     * screen.
     */
    private void updateUserLogin(JSONObject jsonObject) {

        try {

            // All JSON reads happen before the editor is opened, so a missing key throws before
            // anything is written and the user only sees the internet_domain_issue toast.
            JSONArray dataList = jsonObject.getJSONArray("userdata");
            JSONObject jsonObj = dataList.getJSONObject(0);
            String qstDrvCode = jsonObj.getString("drv_code");
            String qstDrvFName = jsonObj.getString("fname");
            String qstDrvLName = jsonObj.getString("lname");

            SharedPreferences sharedPref  = getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("QST_DRIVER_CODE", qstDrvCode);
            editor.putString("QST_DRIVER_F_NAME", qstDrvFName);
            editor.putString("QST_DRIVER_L_NAME", qstDrvLName);
            editor.putString("QST_DRIVER_DOMAIN", userDomainStr);
            editor.putBoolean("QST_DRIVER_LOGGEDIN_STATUS", true);

            editor.commit();

            startActivity(new Intent(LoginActivity.this,MainFragmentActivity.class));
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Precondition: selectVehical is a valid index into vehicleObjectDataModelList; the login
     * button calls this only when it is not -1.
     */
    public void doGetUserLogint() {


        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

        VehicleObjectDataModel vehicalObj = vehicleObjectDataModelList.get(selectVehical);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "login");
        params.put("username",userNameStr);
        params.put("password",userPasswordStr);
        params.put("imei",phoneIMINum);
        params.put("udid",android_id);

        // If reading the vehicle fields throws, the step state is reset so the next button press
        // goes back to fetching the vehicle list; this request is still sent.
        try {
            params.put("vnumber",vehicalObj.vnumber);
            params.put("vname",vehicalObj.vname);
            params.put("id",vehicalObj.id);
        }catch (Exception ex){
            ex.printStackTrace();
            vehicalListUpdated = false;
            selectVehical = -1;
        }

        String encodedUrl = null;
        try {
            encodedUrl = "https://" + URLEncoder.encode(userDomainStr, "UTF-8") + "/android/driver_login.php?action=login&username=" + URLEncoder.encode(userNameStr, "UTF-8") +
                    "&password=" + URLEncoder.encode(userPasswordStr, "UTF-8") +
                    "&imei=" + URLEncoder.encode(phoneIMINum, "UTF-8")+
                    "&udid=" + URLEncoder.encode(android_id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // User name and password are each escaped with Uri.encode, then the whole URL passes
        // through Uri.encode again with the listed characters allowed. Because '%' is allowed,
        // escapes from the first pass survive: "a b" becomes "a%20b" and stays "a%20b", while ':',
        // '/', '?', '&' and '=' keep the URL's structure.
        String url = Uri.encode("https://" + userDomainStr + "/android/driver_login.php?action=login&username=" + Uri.encode(userNameStr) +
                "&password=" + Uri.encode(userPasswordStr) + "&imei=" + phoneIMINum+"&udid="+android_id+
                '&'+ "vnumber="+vehicalObj.vnumber+
                '&'+"vname="+vehicalObj.vname+
                '&'+"id="+vehicalObj.id, "@#&=*+-_.,:!?()/~'%");

        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                //progress bar
                progress = ProgressDialog.show(LoginActivity.this, "Requesting for login", "Please wait...", true, true);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is read as UTF-8 JSON; "status" is compared ignoring case, so
                    // "TRUE" counts as success too.
                    String str = new String(responseBody, "UTF-8");
                    Log.d("Webservices",str);
                    JSONObject jsonObj = new JSONObject(str);
                    String status = jsonObj.getString("status");
                    if(status.equalsIgnoreCase("true")) {

                        um.setmsg(LoginActivity.this, "username", userNameStr);
                        um.setmsg(LoginActivity.this, "password", PasswordCipher.encrypt(userPasswordStr));
                        // updateUserLogin starts the main activity and calls finish, but finish
                        // does not end this callback, so the response is still saved and the token
                        // still sent afterwards.
                        updateUserLogin(jsonObj);
                        SharedPreferences.Editor editorNew = getSharedPreferences("com.ellavio.nemt_disptach_hospic", MODE_PRIVATE).edit();
                        editorNew.putString("UserLoginData", str);
                        editorNew.commit();
                        // The token requested in onCreate may not have arrived yet; then it is
                        // requested again and sent from that listener, otherwise it is sent right
                        // away.
                        if (FCMToken == null || FCMToken.isEmpty()){
                            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                    if (task.isSuccessful()){
                                        FCMToken = task.getResult().getToken();
                                        sendRegistrationIdToBackend1(FCMToken);
                                    }
                                    else {
                                        Toast.makeText(LoginActivity.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {

                            Log.d("FMAINFRAGMENT", ""+ FCMToken);
                            sendRegistrationIdToBackend1(FCMToken);
                        }

                    } else {
                        // Shows the server's "error" text; if that key is missing, the
                        // JSONException lands in the catch below and the generic message is shown.
                        String error = jsonObj.getString("error");
                        Toast.makeText(LoginActivity.this,""+error,Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                // Guarded so a dialog the user already cancelled is not dismissed again.
                if(progress.isShowing()){
                    progress.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Called by the library for transport errors and non-success status codes; the
                // dialog is cancelled here and onFinish then finds it no longer showing.
                progress.cancel();
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

        });

    }

    /**
     * Converts each element of the "data" array with Gson and builds its label; for example vname
     * "Van 1" and vnumber "AB12" give "Van 1 ( AB12 )". An empty array still sets the flag,
     * leaving nothing to pick, so later presses show vehicle_empty.
     */
    private void updateVehicleList(JSONObject jsonObj) {

        Gson gson = new Gson();

        try {
            JSONArray dataArray = jsonObj.getJSONArray("data");

            vehicleStringList = new CharSequence[dataArray.length()];
            for (int i= 0; i <dataArray.length(); i++ ) {

                String data = dataArray.getJSONObject(i).toString();
                VehicleObjectDataModel vehicleObjectDataModel = gson.fromJson(data,VehicleObjectDataModel.class);
                vehicleObjectDataModelList.add(vehicleObjectDataModel);

                vehicleStringList[i] = vehicleObjectDataModel.vname + " ( "+
                        vehicleObjectDataModel.vnumber + " )";

            }

            // The picker button is shown and the flag set only after every element has parsed; an
            // exception leaves the flag false so the next press fetches the list again.
            userVehicalET.setVisibility(View.VISIBLE);
            vehicalListUpdated = true;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the domain's driver_login.php for the user's vehicles with action getvehicles; user
     * name and password are escaped with Uri.encode, the domain is inserted as typed.
     */
    public void doGetVehicalList() {

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "getvehicles");
        params.put("username",userNameStr);
        params.put("password",userPasswordStr);

        String url = "https://" + userDomainStr + "/android/driver_login.php?action=getvehicles&username=" + Uri.encode(userNameStr) +
                "&password=" + Uri.encode(userPasswordStr);

        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                //progress bar
                progress = ProgressDialog.show(LoginActivity.this, getResources().getString(R.string.vehicle_progressbar),  getResources().getString(R.string.pleasewait), true, true);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    Log.d("Webservices",str);
                    JSONObject jsonObj = new JSONObject(str);
                    String status = jsonObj.getString("status");
                    // A "status" of "true" (any case) fills the picker; any other value only shows
                    // vehicle_not_available and leaves the step state unchanged.
                    if(status.equalsIgnoreCase("true")) {
                        updateVehicleList(jsonObj);
                    } else {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.vehicle_not_available), Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                if(progress.isShowing()){
                    progress.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progress.cancel();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

        });

    }

    @Override
    public void onBackPressed() {

        // Second press within two seconds: sends the user to the home screen as a new task and
        // finishes this activity.
        if (doubleBackToExitPressedOnce) {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        // Every press, including the exiting one, arms the flag and shows the hint; the posted
        // runnable clears it 2000 ms later on the thread that created the Handler.
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Non-cancelable prompt shown when the GPS provider is off; "Settings" opens the system
     * location settings and both buttons close the dialog through the static alert field.
     */
    public void showAlertDialog(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You need to activate location service to use this feature. Please turn on network or GPS mode in location settings")
                .setTitle("Enable GPS")
                .setCancelable(false)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                alert.dismiss();
                            }
                        }
                )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alert.dismiss();
                            }
                        }
                );
        alert = builder.create();
        alert.show();
    }
    /**
     * Checks fourteen permissions and requests, in one call, only those not yet granted.
     */
    @TargetApi (Build.VERSION_CODES.M)
    public void getPermissions() {
        // Check Permissions Now
        int FOREGROUND_SERVICE_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.FOREGROUND_SERVICE);
        int ACCESS_FINE_LOCATION_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int ACCESS_NETWORK_STATE_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
        int INTERNET_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
        int ACCESS_WIFI_STATE_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE);
        int CHANGE_WIFI_STATE_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_WIFI_STATE);
        int WRITE_EXTERNAL_STORAGE_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int CAMERA_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.CAMERA);
        int CHANGE_NETWORK_STATE_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_NETWORK_STATE);
        int GET_ACCOUNTS_PermissionCheck = checkCallingOrSelfPermission(android.Manifest.permission.GET_ACCOUNTS);
        int READ_PHONE_STATE = checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
        int RECEIVE_BOOT_COMPLETED = checkCallingOrSelfPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        int READ_EXTERNAL_STORAGE = checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissionsNeeded = new ArrayList<String>();

        if (FOREGROUND_SERVICE_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.FOREGROUND_SERVICE);

        }
        if (ACCESS_FINE_LOCATION_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);

        }
        if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);

        }
        if (ACCESS_COARSE_LOCATION_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ACCESS_NETWORK_STATE_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (INTERNET_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.INTERNET);
        }
        if (ACCESS_WIFI_STATE_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (CHANGE_WIFI_STATE_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.CHANGE_WIFI_STATE);
        }
        if (WRITE_EXTERNAL_STORAGE_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (RECEIVE_BOOT_COMPLETED != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }
        if (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (CAMERA_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (CHANGE_NETWORK_STATE_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.CHANGE_NETWORK_STATE);
        }
        if (GET_ACCOUNTS_PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.GET_ACCOUNTS);
        }
        // With everything already granted no request is made and no system dialog appears.
        if (!permissionsNeeded.isEmpty()) {

            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSIONS_REQUEST);
        }
    }

    /**
     * Only logs each result; grantResults is read at the same index as permissions, and nothing is
     * retried on denial.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        if (permsRequestCode == PERMISSIONS_REQUEST) {
            for(int i=0;i<permissions.length;i++) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permissions", "Permission Granted: " + permissions[i]);
                }
                else if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.d("Permissions", "Permission Denied: " + permissions[i]);
                }
            }
        }
        else {
            super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }
    }

    /**
     * Registers the instance token with the server at the domain taken from userDomainStr, the
     * value set by the last login button press, using the ANDROID_ID as udid; token and id are
     * inserted without escaping.
     */
    public void sendRegistrationIdToBackend1(final String regid) {

        String android_id = Settings.Secure.getString(getApplication().getContentResolver(),Settings.Secure.ANDROID_ID);
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this);

        String url = "https://" + userDomainStr +"/android/userRegistration.php?action=add_reg_id&reg_id="+regid+"&udid="+android_id ;

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();


        // Fire-and-forget: success only logs the token and failure only prints the stack trace, so
        // the login flow never waits on this request.
        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {


            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    Log.d("FCMMAINFRAGMENT", ""+ regid);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                error.printStackTrace(System.out);
            }

        });

    }
}
