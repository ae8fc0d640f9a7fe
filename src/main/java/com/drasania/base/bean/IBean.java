/*
 * Lifecycle callbacks that an activity forwards to each plug-in bean. Each method mirrors the
 * activity method of the same name with the activity passed in, except the permission-result
 * method, which takes no activity.
 */
package com.drasania.base.bean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IBean
{
    void onCreate(Activity activity, Bundle savedInstanceState);
    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);
    
	void onStart(Activity activity);
	void onRestart(Activity activity);
	
    void onSaveInstanceState(Activity activity, Bundle outState);
    
    void onPause(Activity activity);
    void onResume(Activity activity);

    void onStop(Activity activity);
    void onDestroy(Activity activity);
    
    void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);

}
