/*
 * Stand-in for Firebase, whose served packages need Google Play services on the device to make a
 * token, which no machine here has. The instance token is made on the device once and kept.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
