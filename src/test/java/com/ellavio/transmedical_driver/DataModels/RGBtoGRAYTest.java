/*
 * Checks that converting a two-pixel colour bitmap to grey gives pixels with equal, non-zero red,
 * green and blue, and leaves the input as it was.
 */
package com.ellavio.transmedical_driver.DataModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a device that really draws
public class RGBtoGRAYTest {

    @Test
    public void aColourBitmapTurnsGrey() {
        // One pure red pixel and one mostly green pixel, so two different colour mixes must both
        // come out grey.
        Bitmap colour = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        colour.setPixel(0, 0, Color.RED);
        colour.setPixel(1, 0, Color.rgb(20, 200, 60));

        Bitmap grey = new RGBtoGRAY().toGrayscale(colour);

        for (int x = 0; x < 2; x++) {
            int pixel = grey.getPixel(x, 0);
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.green(pixel), Color.blue(pixel));
            assertNotEquals(0, Color.green(pixel));
        }
        // The source still reads pure red, so the conversion does not paint over its input.
        assertEquals(Color.RED, colour.getPixel(0, 0));
    }
}
