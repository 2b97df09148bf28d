/*
 * Stand-in for Google Play services' ConnectionResult (Play services is an app on the device and is
 * not served here). Only the result codes that the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
