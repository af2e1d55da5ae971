/*
 * Collects a finger-drawn signature and posts it to signature_uploader.php on the domain given as
 * an extra. SignaturePad records every stroke in one Path and marks itself non-empty after the
 * first move or lift. Submit refuses an empty pad with a toast. Otherwise it renders the pad to a
 * PNG and posts it together with every extra, sending absent ones as empty strings.
 * StatusResponseHandler closes the screen on a successful reply, so after a failed upload the
 * drawing is still there for another try.
 */
package com.ellavio.transmedical_driver.Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.Utils.StatusResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;

/**
 * Takes a signature drawn with a finger and uploads it as a Base64 PNG: the patient's after a
 * drop-off (extras TripId, Status, trip_user, picklocation, pck_time) or the driver's on the
 * timesheet (extras confirmed, timesheet_id). DriverId and DomainUrl come with both.
 */
public class SignatureActivity extends BaseActivity {

    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private SignaturePad signaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signature);

        showExtra(R.id.signatureClientTV, "trip_user");
        showExtra(R.id.signaturePickupTV, "picklocation");
        showExtra(R.id.signatureTimeTV, "pck_time");

        // The pad is created in code and added with FrameLayout's default layout parameters, which
        // fill the frame, so the frame's size in the layout sets the signing area.
        signaturePad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signatureFrame)).addView(signaturePad);

        findViewById(R.id.signatureClearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
        findViewById(R.id.signatureSubmitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag decides emptiness, not the path. A single tap (down then up) already
                // counts as signed, because ACTION_UP adds a line to the path.
                if (signaturePad.isEmpty()) {
                    Toast.makeText(SignatureActivity.this, getResources().getString(R.string.signature_empty), Toast.LENGTH_LONG).show();
                } else {
                    doPostSignature(signaturePad.toBase64Png());
                }
            }
        });
    }

    /** Shows the extra's value, or hides its view when the extra was not given. */
    private void showExtra(int viewId, String key) {
        TextView textView = findViewById(viewId);
        String value = getIntent().getStringExtra(key);
        if (value == null || value.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
        }
    }

    /**
     * Missing extras become "", so every field in doPostSignature is always sent. A drop-off sends
     * empty confirmed and timesheet_id, and a timesheet sends empty TripId and Status.
     */
    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    public void doPostSignature(String encodedSignature) {
        RequestParams params = new RequestParams();
        params.put("driverID", extra("DriverId"));
        params.put("tripID", extra("TripId"));
        params.put("status", extra("Status"));
        params.put("confirmed", extra("confirmed"));
        params.put("timesheet_id", extra("timesheet_id"));
        params.put("signature", encodedSignature);
        String url = "https://" + extra("DomainUrl") + "/android/signature_uploader.php";
        asHclient.post(url, params, new StatusResponseHandler(this));
    }

    /** The signing area: each finger stroke is added to one path, drawn in black. */
    public static class SignaturePad extends View {
        /**
         * All strokes share one Path. Each ACTION_DOWN starts a new subpath with moveTo, so
         * earlier strokes remain until clear() resets the path.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        public SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for ACTION_DOWN is what keeps the MOVE and UP events of that gesture
            // coming to this view. Any other action returns false and is passed on, without a
            // redraw.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                default:
                    return false;
            }
            // invalidate schedules onDraw, which redraws the whole accumulated path each time.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        public void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        public boolean isEmpty() {
            return empty;
        }

        /** The drawing on a white background, as a Base64 PNG. */
        public String toBase64Png() {
            // getWidth and getHeight are 0 before layout. Taking the max with 1 keeps createBitmap
            // from rejecting a zero size, and yields a 1x1 white image instead.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bitmap starts transparent, and the view sets no background of its own. Filling
            // it white first puts the black strokes on an opaque page instead of transparent
            // pixels in the PNG.
            canvas.drawColor(Color.WHITE);
            draw(canvas);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect. Base64.DEFAULT inserts a line
            // break every 76 characters of output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }
    }
}
