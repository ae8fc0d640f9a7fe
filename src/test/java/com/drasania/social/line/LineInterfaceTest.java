/*
 * Drives LINE login through LineInterface and reads what reaches Lua in CALLS. A cancel must send
 * an empty value. A login after a successful one must answer with the kept token and open no
 * screen. After logout, login must show the screen again. Each test starts logged out, with CALLS
 * empty and the callback handle set.
 */
package com.drasania.social.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.drasania.TestApp;
import com.drasania.base.bean.Cocos2dxApp;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** LINE login as Lua drives it: LineInterface -> LineBean -> login screen or kept token -> Lua callback. */
@RunWith(RobolectricTestRunner.class)
public class LineInterfaceTest {

    private static final int CALLBACK = 57;

    private Cocos2dxApp app;

    @Before
    public void setUp() {
        app = TestApp.launch();
        // The stand-in's token store, like the SDK's, outlives a test: start logged out.
        new LineApiClientBuilder(app, LineBean.CHANNEL_ID).build().logout();
        Cocos2dxLuaJavaBridge.CALLS.clear();
        // The handle is set again for each test, since it is given through a static setter.
        LineInterface.setLoginCallback(CALLBACK);
    }

    /** Lua's login; the login screen that it opened, or null. */
    private IntentForResult login() {
        LineInterface.login(false);
        TestApp.settle(app);
        // Null when no activity was started for result, which is what the kept-token test expects.
        return shadowOf(app).getNextStartedActivityForResult();
    }

    /** The login screen's result, back through Cocos2dxApp.onActivityResult. */
    private void answer(IntentForResult screen, int resultCode, LineApiResponseCode code, String token) {
        // LineLoginApi.screenResult builds the screen's result data from the response code and the
        // token.
        shadowOf(app).receiveResult(screen.intent, resultCode, LineLoginApi.screenResult(screen.intent, code, token));
        TestApp.settle(app);
    }

    private static String token() {
        // A fresh random token each time, so a match in CALLS can only come from this test's
        // login.
        return UUID.randomUUID().toString();
    }

    @Test
    public void firstLoginOpensScreenAndSendsItsTokenToLua() {
        IntentForResult screen = login();

        assertNotNull(screen);
        assertEquals(LineBean.CHANNEL_ID, screen.intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        // The screen carries the channel id and asks for the profile scope among its scopes.
        assertTrue(Arrays.asList(screen.intent.getStringArrayExtra(LineLoginApi.EXTRA_SCOPES)).contains("profile"));
        String token = token();
        answer(screen, Activity.RESULT_OK, LineApiResponseCode.SUCCESS, token);
        assertEquals("[" + CALLBACK + ":" + token + "]", Cocos2dxLuaJavaBridge.CALLS.toString());
    }

    @Test
    public void cancelledLoginSendsEmptyString() {
        answer(login(), Activity.RESULT_CANCELED, LineApiResponseCode.CANCEL, null);

        // The empty value prints as the handle and a colon with nothing after it.
        assertEquals("[" + CALLBACK + ":]", Cocos2dxLuaJavaBridge.CALLS.toString());
    }

    @Test
    public void laterLoginAnswersKeptTokenWithoutScreen() {
        String token = token();
        answer(login(), Activity.RESULT_OK, LineApiResponseCode.SUCCESS, token);
        Cocos2dxLuaJavaBridge.CALLS.clear();

        assertNull(login());
        // The kept token goes to Lua even though no screen was opened.
        assertEquals("[" + CALLBACK + ":" + token + "]", Cocos2dxLuaJavaBridge.CALLS.toString());
    }

    @Test
    public void afterLogoutLoginOpensScreenAgain() {
        answer(login(), Activity.RESULT_OK, LineApiResponseCode.SUCCESS, token());
        Cocos2dxLuaJavaBridge.CALLS.clear();

        LineInterface.logout();
        TestApp.settle(app);

        assertNotNull(login());
        // The screen is left unanswered, and logout itself sends nothing to Lua.
        assertEquals(Collections.emptyList(), Cocos2dxLuaJavaBridge.CALLS);
    }
}
