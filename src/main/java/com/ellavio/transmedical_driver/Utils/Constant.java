package com.ellavio.transmedical_driver.Utils;

public class Constant {
    /** Key of the chosen language ("en" or "es") in UserSessionManager's language store. */
    public static final String Langauge = "Langauge";
}
