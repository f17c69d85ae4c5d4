// Stand-in for the Splunk MINT crash-reporting library (com.splunk.mint), written for this project:
// the library is not served, so the exceptions handed to it are written to the Android log.
package com.splunk.mint;

import android.util.Log;

public final class Mint {
    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void logException(Exception ex) {
        Log.e(TAG, "Logged exception", ex);
    }

    public static void logException(String key, String value, Exception ex) {
        Log.e(TAG, key + ": " + value, ex);
    }
}
