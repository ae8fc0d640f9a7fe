/*
 * Stand-in for the Facebook SDK's MessageDialog: show starts the stand-in message screen
 * (ACTION_MESSAGE, the link content as extras).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {

    public static final String ACTION_MESSAGE = "com.facebook.stub.MESSAGE";

    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivity(new Intent(ACTION_MESSAGE).putExtras(content.toBundle()));
    }
}
