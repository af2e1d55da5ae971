/*
 * Lets a driver record a fuel receipt: gallons, price per gallon, vehicle mileage and a camera
 * photo, posted to the server's receipt uploader. Tapping the image button checks camera
 * permission, creates a temp JPEG file, and starts the camera with a FileProvider URI that points
 * at that file. onActivityResult reads the photo back, shows it, scales it to 500x500, and stores
 * it as a Base64 JPEG in encodedimg. Submit runs textFeildsvalid, which copies the three fields
 * into strings and requires a photo, then doPostUploadRecipte sends everything with the stored
 * username and decrypted password. A "true" status clears the form for the next receipt.
 */
package com.ellavio.transmedical_driver.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ellavio.transmedical_driver.DataModels.RGBtoGRAY;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.ellavio.transmedical_driver.Utils.PasswordCipher;
import com.ellavio.transmedical_driver.Utils.Permissions;
import com.ellavio.transmedical_driver.Utils.UserSessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONObject;

public class RecieptScreenFragment extends Fragment {


    /**
     * REQUEST_TAKE_PHOTO, REQUEST_IMAGE_CAPTURE and PIC_CROP all equal 1; onActivityResult checks
     * only REQUEST_IMAGE_CAPTURE.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Set by createImageFile and read by galleryAddPic once the camera returns.
     */
    String mCurrentPhotoPath;
    private EditText totalGallonET;
    private EditText pricePerGallonET ;
    private EditText currentVehicleMillageET;
    private ImageButton uploadReciptIB ;
    private Button submitButton;

    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * These three are filled by textFeildsvalid and sent by doPostUploadRecipte, so validation
     * must run before each post.
     */
    private String totalGallonStr = "";
    private String pricePerGallonStr = "";
    private String currentVehicleMillageStr = "";
    private ProgressDialog progress;
    Context mCurrentActivity;

    public static final int  RESULT_OK = Activity.RESULT_OK;
    private Uri    mImageCaptureUri;
    final int PIC_CROP = 1;
    int TAKE_PHOTO_CODE = 0;
    public static int count = 0;


    /**
     * A subfolder of the shared Pictures directory, created in onCreateView; photos themselves go
     * to the app's own pictures directory through createImageFile.
     */
    final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/nemt_disptach_hospic_premium/";
    File newdir = new File(dir);

    UserSessionManager um;
    String Username;
    String Password;
    /**
     * Reset to empty before each capture and after a successful upload; it is not part of the
     * upload request.
     */
    byte[] byteArray;
    RGBtoGRAY rgBtoGRAY;
    /**
     * The scaled 500x500 bitmap from the last capture, or null; a non-null value is the image
     * check textFeildsvalid applies.
     */
    Bitmap photo;
    /**
     * The Base64 JPEG sent as "myFile"; it is emptied after a successful upload or a failed read.
     */
    String encodedimg = "";
    /**
     * The content URI the camera writes to; onActivityResult reads the photo back from it.
     */
    Uri photoURI;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private ImageView receiptForFuleImageView;

    int retryIndex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipte_screen, container, false);


        um = new UserSessionManager();
        mCurrentActivity = getActivity();
        Username = um.getmsg(getActivity(), "username");
        // The stored password is decrypted once, when the view is created, and sent with every
        // upload from this screen.
        Password = PasswordCipher.decrypt(um.getmsg(getActivity(), "password"));
        totalGallonET = view.findViewById(R.id.totalGallonET);
        pricePerGallonET = view.findViewById(R.id.pricePerGallonET);
        currentVehicleMillageET = view.findViewById(R.id.currentVehicleMillageET);
        uploadReciptIB = view.findViewById(R.id.uploadReciptIB) ;
        submitButton = view.findViewById(R.id.submitButton);
        receiptForFuleImageView = view.findViewById(R.id.receiptForFuleImageView);
        // The return value is ignored; an existing directory or a failed creation both continue
        // silently.
        newdir.mkdirs();
        rgBtoGRAY = new RGBtoGRAY();
        initAction();

        // A placeholder that is never shown; the request's onStart replaces it with a visible
        // dialog.
        progress = new ProgressDialog(getActivity());



        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }


    private void initAction() {


        uploadReciptIB.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onClick(View v) {
                // Replace the VM policy with an empty one
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                // Without permission, this tap only asks for it and does not open the camera, so
                // the driver has to tap again after granting it.
                if (!Permissions.hasCameraPermissions(getActivity())) {

                    Permissions.getCameraPermissions(getActivity());

                } else {
                    byteArray = new byte[0];
                    dispatchTakePictureIntent() ;
                }

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless all three fields are filled and a photo exists.
                if (textFeildsvalid()) {
                    retryIndex = 0;
                    doPostUploadRecipte();
                }
            }
        });
    }
    /**
     * Only emptiness is checked, so text such as "abc" or "0" passes; the photo check comes after
     * the field check, so the field toast takes priority.
     */
    private boolean textFeildsvalid() {
        totalGallonStr = totalGallonET.getText().toString();
        pricePerGallonStr = pricePerGallonET.getText().toString();
        currentVehicleMillageStr = currentVehicleMillageET.getText().toString();




        if(totalGallonStr.isEmpty() || pricePerGallonStr.isEmpty() || currentVehicleMillageStr.isEmpty() )   {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.validinput_text), Toast.LENGTH_LONG).show();
            return false;
        } else{

            try {
                if (photo != null) {

                    return true;
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.receipt_image), Toast.LENGTH_LONG).show();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.receipt_image), Toast.LENGTH_LONG).show();
                return false;
            }

        }
    }

    /**
     * A successful upload clears the text fields, the button image, photo and encodedimg, so the
     * next receipt needs a new capture.
     */
    private void updatePayDetailes(boolean status) {
        if(status) {
            totalGallonET.setText("");
            pricePerGallonET.setText("");
            currentVehicleMillageET.setText("");
            byteArray = new byte[0];
            photo = null;
            encodedimg = "";
            uploadReciptIB.setImageResource(R.drawable.recipt_pic);

        } else{
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.somethingwrong) , Toast.LENGTH_LONG).show();
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture returns another result code and leaves the previous photo and
        // encoded image unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Asks the media scanner to index the new file before it is loaded.
            galleryAddPic();

            Uri selectedImage = photoURI;

            try {


                // Loads the full-resolution image; the button shows this unscaled bitmap, while
                // the field is replaced by the scaled copy on the next line.
                photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                uploadReciptIB.setImageBitmap(photo);

                // The size is fixed at 500x500 regardless of aspect ratio; for example, a
                // 4000x3000 photo is shrunk 8 times in width and 6 times in height, which squeezes
                // the picture.
                photo = Bitmap.createScaledBitmap(photo, 500, 500, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps the most detail; Base64.DEFAULT inserts line breaks into the
                // encoded text.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                encodedimg = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            }

catch (IOException  e) {
                e.printStackTrace();
                // The earlier photo is not sent in place of the one that could not be read.
                photo = null;
                encodedimg = "";
                uploadReciptIB.setImageResource(R.drawable.recipt_pic);
            }

        }
    }

    /**
     * Posts the receipt fields, the encoded photo and the credentials as form parameters; the JSON
     * status in the reply decides whether the form is cleared or the error toast is shown.
     */
    public void doPostUploadRecipte() {
        final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("driverID", userDataSingleton.drv_code);
        params.put("total_galon", totalGallonStr);
        params.put("price_per_galon", pricePerGallonStr);
        params.put("current_vehicle_milage", currentVehicleMillageStr);
        params.put("myFile", encodedimg);
        params.put("username",Username);
        params.put("password" ,Password);
        String URL = "https://"+userDataSingleton.domain + "/android/receiptuploader.php";
        asHclient.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                // Shows a dialog that is indeterminate and cannot be cancelled, so the screen is
                // blocked until onFinish; the isShowing guard keeps a second upload from stacking
                // another dialog.
                if (progress != null && !progress.isShowing()) {
                    progress = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.uploadingreceipt),
                            getActivity().getResources().getString(R.string.pleasewait), true, false);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("Webservices", s);
                    JSONObject jsonObj = new JSONObject(s);
                    // Same status rule as the pay screen: any value other than "true", ignoring
                    // case, shows the generic error toast, and so does an answer that is not read.
                    if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                        updatePayDetailes(true);
                    } else {
                        updatePayDetailes(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    updatePayDetailes(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The fragment may have been detached while the request was on its way.
                if (getActivity() != null) {
                    // The message is shown for any transport or HTTP failure, whatever the status
                    // code.
                    Toast.makeText(getActivity(),
                            "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
                }

                    error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the blocking dialog is always removed.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }



            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }


    /**
     * Copies the stream to memory in 1024-byte chunks until read returns -1; closing the stream is
     * left to the caller.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Keeps the aspect ratio within a square of side bitmapWidth; a 1000x500 image with 400 gives
     * ratio 2 and 400x200, while 500x1000 gives ratio 0.5 and 200x400.
     */
    public Bitmap getResizedBitmap(Bitmap image,  int bitmapWidth) {

        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = (float) width / (float) height;
        int bitmapHeight;
        if(ratio > 1 ) {
            bitmapHeight = (int) (bitmapWidth  /ratio);
        } else {
            bitmapHeight = bitmapWidth;
            bitmapWidth = (int) (bitmapWidth * ratio);
        }

        return Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, true);
    }



    /**
     * Scales each axis on its own by drawing into a new ARGB_8888 bitmap with a scale matrix
     * pivoted at the top-left; shrinking 1000x500 to 500x500 gives scaleX 0.5 and scaleY 1, with
     * bitmap filtering on.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        Bitmap targetBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float scaleX = newWidth / (float) bm.getWidth();
        float scaleY = newHeight / (float) bm.getHeight();
        float pivotX = 0;
        float pivotY = 0;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(targetBmp);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return targetBmp;
    }
    /**
     * API 24 is required because android.icu.text.SimpleDateFormat exists only from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts generated characters between the prefix and ".jpg", so two captures
        // in the same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Opens the camera only if an activity can handle the capture intent and the output file can
     * be created; otherwise the tap does nothing, with no message.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The FileProvider authority is the package name, so the provider declared in the
                // manifest must use that same authority, or this call throws.
                photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName(),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }





}
