package com.ellavio.transmedical_driver.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RecieptScreenFragmentTest extends DriverAppTestBase {

    private static void fill(Activity activity, String gallons, String price, String mileage) {
        ((EditText) activity.findViewById(R.id.totalGallonET)).setText(gallons);
        ((EditText) activity.findViewById(R.id.pricePerGallonET)).setText(price);
        ((EditText) activity.findViewById(R.id.currentVehicleMillageET)).setText(mileage);
    }

    /** The camera app: it writes a JPEG where the app asked and answers OK. */
    private void takePhoto(Activity activity) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        activity.findViewById(R.id.uploadReciptIB).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aReceiptWithItsPhotoIsUploadedAndTheFormCleared() throws Exception {
        signedIn(false);
        Activity activity = openMain(3);
        takePhoto(activity);
        fill(activity, "12.5", "3.49", "45210");

        activity.findViewById(R.id.submitButton).performClick();

        waitUntil(() -> text(activity, R.id.totalGallonET).isEmpty());
        assertTrue(Files.exists(DATA.resolve("receipts").resolve(DRIVER + "-1.jpg")));
        assertTrue(read(DATA.resolve("receipts").resolve(DRIVER + ".txt")).contains("12.5"));

        fill(activity, "8", "3.59", "45390");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Please take a photo of the receipt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsOrNoPhotoAreRefused() throws Exception {
        signedIn(false);
        Activity activity = openMain(3);

        fill(activity, "12.5", "", "45210");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());

        fill(activity, "12.5", "3.49", "45210");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Please take a photo of the receipt", ShadowToast.getTextOfLatestToast());
        assertTrue(read(DATA.resolve("receipts").resolve(DRIVER + ".txt")).isEmpty());
    }
}
