/*
 * Wraps two private shared-preferences files with string getters and setters. One holds messages
 * by key, and the other holds language settings by key. Every getter returns an empty string for a
 * missing key.
 */
package com.ellavio.transmedical_driver.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSessionManager {
    public void setmsg(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.ellavio.medtrans", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The push-message service reads the "gcmmsg" key through this method and relies on the
     * empty-string default to detect that no history exists yet.
     */
    public String getmsg(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("com.ellavio.medtrans", Context.MODE_PRIVATE);
        String restoredText = prefs.getString(key, "");

        return restoredText;
    }

    /**
     * The value comes before the key here, which is the reverse of setmsg, so callers must pass
     * the arguments in this order.
     */
    public void setLangauge(Context context, String value,String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.hybriditservices.pushtotalk", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getLanguage(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("com.hybriditservices.pushtotalk", Context.MODE_PRIVATE);
        String language = prefs.getString(key, "");

        return language;
    }

}
