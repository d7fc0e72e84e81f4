/* Stand-in for Google Analytics, which no registry here serves: the tracker logs each hit it is sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.i("Tracker", params.toString());
    }
}
