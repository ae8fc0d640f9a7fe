/*
 * Exposes static LINE entry points that hand work to the app's LineBean. Each call looks up the
 * LineBean through the app context and does nothing if there is none. login and logout are posted
 * to the main handler with a 48 ms delay, and LineBean then moves the work onto the GL thread.
 */
package com.drasania.social.line;

import android.util.Log;

import com.drasania.base.bean.Cocos2dxApp;

public class LineInterface {

    public static String SIG = "LineInterface";


    protected static int loginCallback = -1;
    protected static int accessTokenRefreshCallback = -1;

    /**
     * When the app has no LineBean, the callback handle is neither stored nor released.
     */
    public static void setLoginCallback(int callback) {

        final Cocos2dxApp context = Cocos2dxApp.getContext();

        if (context.getLineBean() != null) {
            try {
                LineBean.setLoginCallback(callback);
            } catch (Exception e) {
                Log.e(SIG, " setLoginCallback err message = " + e.getMessage(), e);
            }
        }

    }



    /**
     * The outer catch covers failures in looking up the context or the LineBean. The inner catch
     * covers errors raised when the delayed task runs.
     */
    public static void login(final boolean isRelogin) {


        try {

            final Cocos2dxApp context = Cocos2dxApp.getContext();
            final LineBean lineBean = context.getLineBean();
            if (lineBean != null) {
                context.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            lineBean.login(isRelogin);
                        } catch (Exception e) {
                            Log.e(SIG, " login err message = " + e.getMessage(), e);
                        }
                    }
                }, 48);
            }

        } catch (Exception e) {
            Log.e(SIG, " login getLineBean err message = " + e.getMessage(), e);
        }

    }


    /**
     * Unlike login, the lookup here is not wrapped in try, so an exception from getContext or
     * getLineBean reaches the caller.
     */
    public static void logout() {

        final Cocos2dxApp context = Cocos2dxApp.getContext();

        final LineBean lineBean = context.getLineBean();
        if (lineBean != null) {
            context.getMainHandler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        lineBean.logout();

                    } catch (Exception e) {
                        Log.e(SIG, " logout err message = " + e.getMessage(), e);
                    }
                }
            }, 48);
        }
    }
}
