/*
 * Stand-in for the engine's PSNetwork helper: init keeps the activity.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNetwork {

    static Activity mContext = null;

    public static void init(Activity context) {
        mContext = context;
    }
}
