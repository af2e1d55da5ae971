/*
 * Holds two permission name strings, each made of the app package name followed by a permission
 * suffix.
 */
package com.ellavio.transmedical_driver;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ellavio.transmedical_driver.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.ellavio.transmedical_driver.permission.MAPS_RECEIVE";
    }
}
