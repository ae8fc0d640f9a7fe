/*
 * Implements every IBean lifecycle and result callback with an empty body, so each activity event
 * handed to this bean does nothing and stores nothing.
 */
package com.drasania.push.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drasania.base.bean.IBean;

/**
 * Push bean registered by Cocos2dxApp; it receives the activity's lifecycle like every bean.
 */
public class FirebaseBean implements IBean {

    /**
     * savedInstanceState is null on a first launch; nothing here reads it, so both cases behave
     * the same.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Permission results are dropped as well; the arrays are never read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
