/*
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application context it is given.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context context;

    public static void sdkInitialize(Context c) {
        context = c.getApplicationContext();
    }
}
