/*
 * Stand-in for the engine's PSNative helper: init keeps the activity.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative {

    static Activity mContext = null;

    public static void init(Activity context) {
        mContext = context;
    }
}
