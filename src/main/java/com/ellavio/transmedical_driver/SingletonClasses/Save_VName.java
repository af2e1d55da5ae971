/*
 * Saves and reads string values by key in one private shared-preferences file, using the same file
 * name for both writing and reading.
 */
package com.ellavio.transmedical_driver.SingletonClasses;

import android.content.Context;
import android.content.SharedPreferences;

public class Save_VName {
    public void setVehicalInfo(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.ellavio.medtrans.SingletonClasses", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    public String getVehicalInfo(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("com.ellavio.medtrans.SingletonClasses", Context.MODE_PRIVATE);
        // A key that was never saved yields an empty string.
        String restoredText = prefs.getString(key, "");
        return restoredText;
    }
}
