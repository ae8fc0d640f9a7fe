/*
 * Connects LINE Login to a Cocos2d-x game's Lua scripts through the app's activity lifecycle
 * hooks. onCreate builds a LINE API client that login and logout share. login first tries the
 * stored access token and, if that fails to verify, starts the LINE login screen, whose answer
 * comes back through onActivityResult. Both paths hand a token string to onResultToLua, which
 * calls the Lua function registered by setLoginCallback on the GL thread. onCreate must run before
 * login or logout can use the client, and a callback must be registered before a result arrives,
 * or the result is dropped.
 */
package com.drasania.social.line;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.drasania.base.bean.Cocos2dxApp;
import com.drasania.base.bean.IBean;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LineBean implements IBean {

    protected static final String CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";


    private static final String SIG = "LineBean";

    /**
     * Shared by login and logout; stays null if building it in onCreate threw, in which case login
     * skips the token check and goes straight to the login screen, and logout does nothing.
     */
    private static LineApiClient lineApiClient = null;

    /**
     * Tags the login activity started in login so onActivityResult can tell its result apart from
     * other activity results.
     */
    private static final int REQUEST_CODE = 145245646;

    /**
     * Set when the class loads and set again in onCreate; login uses it both to build the login
     * intent and to start that activity.
     */
    public static Cocos2dxApp cocos2dxAppContext = Cocos2dxApp.getContext();

    /**
     * Handle to a Lua function kept by the Lua bridge; -1 means no callback is registered.
     */
    protected static int loginCallback = -1;
    private String PackageName;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        cocos2dxAppContext = Cocos2dxApp.getContext();
        try {

            // Any failure here is only logged, so the app keeps running without LINE support.
            LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(cocos2dxAppContext, CHANNEL_ID);
            lineApiClient = apiClientBuilder.build();

        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(final Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, final int resultCode, final Intent intent) {

        Log.d(SIG, "onActivityResult requestCode = " + requestCode);

        if (requestCode == REQUEST_CODE) {

            // The result is parsed on the GL thread, the same thread that login and the Lua
            // callback use.
            Cocos2dxApp.getContext().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(intent);
                        Log.d(SIG, "onActivityResult result = " + result.getResponseCode());

                        switch (result.getResponseCode()) {

                            // On success the token string goes to Lua; on cancel or any error the
                            // default branch sends an empty string, so Lua can tell failure from
                            // success by an empty token.
                            case SUCCESS:
                                // Login successful
                                if (result.getLineCredential() != null) {
                                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                                    onResultToLua(accessToken);
                                    Log.d(SIG, "onActivityResult accessToken = " + accessToken);
                                }
                                break;

                            default:
                                onResultToLua("");
                                break;

                        }
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                        // Error occurred...
                    }
                }
            });

        } else {
            Log.w(SIG, "Unsupported Request");
            // Unsupported request
        }
    }

    /**
     * Releases the old Lua function before storing the new one, so a handle is freed when it is
     * replaced. If the release throws, the new callback is not stored and the field stays -1.
     */
    public static void setLoginCallback(int callback) {

        try {
            if (loginCallback != -1) {
                Log.d(SIG, "setLoginCallback :" + loginCallback);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallback);
                loginCallback = -1;
            }
            loginCallback = callback;
        } catch (Exception e) {
            loginCallback = -1;
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Checks loginCallback when the task runs, not when it is posted, so a callback that is
     * replaced in between receives the token.
     */
    private static void onResultToLua(final String token) {
        Cocos2dxApp.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallback, token);

                }
            }
        });

    }


    /**
     * isRelogin is only logged; a token that still verifies is always reused. verifyToken runs on
     * the GL thread before the login screen is considered, so a valid session returns a token with
     * no UI.
     */
    public void login(final boolean isRelogin) {
        Log.d(SIG, "login isRelogin = " + isRelogin);

        Cocos2dxApp.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (lineApiClient != null) {
                        LineApiResponse verifyResponse = lineApiClient.verifyToken();

                        Log.d(SIG, "verifyResponse: " + verifyResponse.isSuccess());

                        if (verifyResponse.isSuccess()) {
                            //Success
                            String accessToken = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                            onResultToLua(accessToken);
                            return;
                        }

                    }

                    Log.d(SIG, "login getLoginIntent");

                    // Only the profile scope is requested; adding scopes here changes what the
                    // user is asked to grant.
                    LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                            .scopes(Collections.singletonList(Scope.PROFILE))
                            .build();

                    Intent loginIntent = LineLoginApi.getLoginIntent(cocos2dxAppContext, CHANNEL_ID, params);

                    // The outcome arrives later in onActivityResult under REQUEST_CODE, not as a
                    // return value here.
                    cocos2dxAppContext.startActivityForResult(loginIntent, REQUEST_CODE);
                } catch (Exception e) {
                    Log.e(SIG, e.getMessage(), e);
                }

            }
        });


    }

    /**
     * Logs out through the shared client on the GL thread; errors are only logged and nothing is
     * reported to Lua.
     */
    public void logout() {
        Log.d(SIG, "logout");
        Cocos2dxApp.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lineApiClient != null) {
                        lineApiClient.logout();
                    }
                } catch (Exception e) {
                    Log.e(SIG, e.getMessage(), e);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
