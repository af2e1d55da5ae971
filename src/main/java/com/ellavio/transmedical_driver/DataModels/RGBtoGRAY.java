/*
 * Makes a grayscale copy of a bitmap by drawing it through a zero-saturation color filter onto a
 * new ARGB_8888 bitmap of the same size, leaving the input bitmap unchanged.
 */
package com.ellavio.transmedical_driver.DataModels;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class RGBtoGRAY {

    public Bitmap toGrayscale(Bitmap bmpOriginal) {

        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns each pixel's red, green and blue into one weighted luminance value
        // and leaves alpha as it is, so transparency carries over to the copy.
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);

        return bmpGrayscale;
    }
}
