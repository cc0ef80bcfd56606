// Stand-in for com.onesignal.OneSignal (OneSignal push SDK 4.x, not served here). There is no push
// service: it keeps the context and the app id it is given. K0 and w1 are the names the app calls
// (the real initWithContext and setAppId).
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    private static final String TAG = "OneSignal";
    private static Context appContext;
    private static String appId;

    public static void K0(Context context) {
        appContext = context.getApplicationContext();
        Log.i(TAG, "initialized for " + appContext.getPackageName());
    }

    public static void w1(String newAppId) {
        appId = newAppId;
        Log.i(TAG, "app id " + appId);
    }
}
