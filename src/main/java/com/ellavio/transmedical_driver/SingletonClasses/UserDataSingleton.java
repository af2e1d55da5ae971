/*
 * Holds the logged-in driver's code, names, domain and login flag, read from a private
 * shared-preferences file. getInstance must run first, since it sets the static context that both
 * the constructor and updateObjectOnLogin read. After that, callers read the public fields
 * directly.
 */
package com.ellavio.transmedical_driver.SingletonClasses;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataSingleton {
    private static UserDataSingleton objUserDataSingleton;
    /**
     * Static so that updateObjectOnLogin can reach the preferences file after construction.
     */
    private static Context context;
    public String
            drv_code = "",
            fname = "",
            lname = "",
            domain = "";
    public Boolean isLoggedIn = false;

    /**
     * Runs only from getInstance, after the context has been assigned. Missing keys fall back to
     * "-1" for the driver code, empty strings for the other text fields and false for the login
     * flag.
     */
    private UserDataSingleton() {
        SharedPreferences xPrefs = context.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE);
        drv_code = xPrefs.getString("QST_DRIVER_CODE" , "-1");
        fname =  xPrefs.getString("QST_DRIVER_F_NAME","");
        lname = xPrefs.getString("QST_DRIVER_L_NAME", "");
        domain = xPrefs.getString("QST_DRIVER_DOMAIN", "");
        isLoggedIn = xPrefs.getBoolean("QST_DRIVER_LOGGEDIN_STATUS", false);
    }

    /**
     * Only the application context of the first call's Context is kept, so no screen is held; the
     * argument is ignored on later calls.
     */
    public static UserDataSingleton getInstance(Context con) {
        if(objUserDataSingleton == null){
            context = con.getApplicationContext();
            objUserDataSingleton = new UserDataSingleton();
        }
        return objUserDataSingleton;
    }

    /**
     * Re-reads the same keys with the same defaults, so the fields pick up values written to the
     * file after the instance was created.
     */
    public void updateObjectOnLogin() {
        SharedPreferences xPrefs = context.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE);
        drv_code = xPrefs.getString("QST_DRIVER_CODE" , "-1");
        fname =  xPrefs.getString("QST_DRIVER_F_NAME","");
        lname = xPrefs.getString("QST_DRIVER_L_NAME", "");
        domain = xPrefs.getString("QST_DRIVER_DOMAIN", "");
        isLoggedIn = xPrefs.getBoolean("QST_DRIVER_LOGGEDIN_STATUS", false);
    }
}
