/*
 * Tests the Lua-facing FBInterface statics. Graph calls go to GraphServer, whose REQUESTS record
 * each method and path, and logged events land in AppEventsLogger.EVENTS. Login and dialogs are
 * started as activities for result. Each test clears those static stores and the current token,
 * and then launches the app. It triggers a call, settles, answers any screen through the shadow
 * activity, and compares CALLS, printed as handle:value, with the expected list.
 */
package com.drasania.social.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drasania.TestApp;
import com.drasania.base.bean.Cocos2dxApp;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphServer;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBInterfaceTest {

    /**
     * Graph paths the friends and requests calls use; tests seed their replies with put.
     */
    private static final String FRIENDS = "me/invitable_friends";
    private static final String REQUESTS = "me/apprequests";

    private Cocos2dxApp app;

    @Before
    public void setUp() {
        Cocos2dxLuaJavaBridge.CALLS.clear();
        // These stores and the current token are static, so they are reset before each launch.
        GraphServer.clear();
        AppEventsLogger.EVENTS.clear();
        AccessToken.setCurrentAccessToken(null);
        app = TestApp.launch();
    }

    /** Settles and takes the screen started for a result, checking its action. */
    private Intent screen(String action) {
        TestApp.settle(app);
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    /**
     * Returns RESULT_OK with data to the given screen, then settles so the callback reaches Lua.
     */
    private void answer(Intent screen, Intent data) {
        shadowOf(app).receiveResult(screen, Activity.RESULT_OK, data);
        TestApp.settle(app);
    }

    /**
     * Result data with an error extra; each dialog turns it into a failure value.
     */
    private static Intent error() {
        return new Intent().putExtra(CallbackManager.EXTRA_ERROR, "boom");
    }

    /**
     * Compares printed forms, so each expected string must match how a Call prints.
     */
    private static void assertLua(String... calls) {
        assertEquals(Arrays.asList(calls).toString(), Cocos2dxLuaJavaBridge.CALLS.toString());
    }

    /**
     * org.json accepts the lenient form the tests use, with unquoted keys and single-quoted
     * strings.
     */
    private static void put(String path, String json) throws Exception {
        GraphServer.put(path, new JSONObject(json));
    }

    /**
     * Sets a token and seeds the invitable friends reply with json as its data array.
     */
    private static void friend(String json) throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("t"));
        put(FRIENDS, "{data:[" + json + "]}");
    }

    @Test
    public void loginGivesTheTokenToLua() {
        FBInterface.setLoginCallback(11);
        FBInterface.login();
        Intent login = screen(LoginManager.ACTION_LOGIN);
        assertTrue(login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).contains("user_friends"));
        answer(login, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "tok1"));
        // The token in the login result reaches Lua on handle 11 and becomes the current token.
        assertLua("11:tok1");
        assertEquals("tok1", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void logoutDropsTheToken() {
        AccessToken.setCurrentAccessToken(new AccessToken("tok1"));
        FBInterface.logout();
        TestApp.settle(app);
        // After logout the token is gone, so the next login opens the login screen again.
        assertNull(AccessToken.getCurrentAccessToken());
        FBInterface.login();
        screen(LoginManager.ACTION_LOGIN);
    }

    @Test
    public void getUnauthorizedFriendsSendsTheLimitAndListsFriends() throws Exception {
        friend("{id:'1',name:'A',picture:{data:{url:'u1'}}},{id:'2',name:'B',picture:{data:{url:'u2'}}},"
                + "{id:'3',name:'C',picture:{}}");
        FBInterface.setGetUnauthorizedFriendsCallback(12);
        FBInterface.getUnauthorizedFriends("2");
        TestApp.settle(app);
        FBInterface.getUnauthorizedFriends("");
        TestApp.settle(app);
        // A limit of "2" is sent as given, while an empty limit becomes 200.
        assertEquals("[GET " + FRIENDS + "?limit=2, GET " + FRIENDS + "?limit=200]", GraphServer.REQUESTS.toString());
        String two = "{\"id\":\"1\",\"name\":\"A\",\"url\":\"u1\"},{\"id\":\"2\",\"name\":\"B\",\"url\":\"u2\"}";
        // Lua gets each friend as id, name and url; friend 3 has a picture with no data, so its
        // entry has no url.
        assertLua("12:[" + two + "]", "12:[" + two + ",{\"id\":\"3\",\"name\":\"C\"}]");
    }

    @Test
    public void sendInvitesGivesRequestIdAndRecipients() {
        FBInterface.setSendInvitesCallback(13);
        FBInterface.sendInvites("gift", "21,22", "T", "M");
        Intent request = screen(GameRequestDialog.ACTION_GAME_REQUEST);
        // Recipient ids, data and message fill the dialog's to, data and message extras.
        assertEquals("21,22 gift M", request.getStringExtra("to") + " " + request.getStringExtra("data")
                + " " + request.getStringExtra("message"));
        answer(request, new Intent().putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "r1")
                .putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList("21", "22"))));
        // The recipients list comes back to Lua joined with commas as toIds.
        assertLua("13:{\"requestId\":\"r1\",\"toIds\":\"21,22\"}");
    }

    @Test
    public void shareFeedShowsTheLinkAndReportsSuccess() {
        FBInterface.setShareFeedCallback(14);
        FBInterface.shareFeed("{\"link\":\"http://x\",\"name\":\"N\"}");
        Intent share = screen(ShareDialog.ACTION_SHARE);
        // The feed JSON's link and name show up as the share screen's link and title.
        assertEquals("http://x N", share.getStringExtra("link") + " " + share.getStringExtra("title"));
        answer(share, new Intent());
        // An empty result with RESULT_OK counts as success.
        assertLua("14:success");
    }

    @Test
    public void getRequestIdGivesTheFirstRequestOrNothing() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("t"));
        put(REQUESTS, "{data:[{id:'q1',data:'gift'},{id:'q2'}]}");
        FBInterface.setGetRequestIdCallback(15);
        FBInterface.getRequestId();
        TestApp.settle(app);
        put(REQUESTS, "{data:[]}");
        FBInterface.getRequestId();
        TestApp.settle(app);
        // Only the first request is reported, with its id and data; an empty data array gives {}.
        assertLua("15:{\"requestId\":\"q1\",\"requestData\":\"gift\"}", "15:{}");
    }

    @Test
    public void deleteRequestIdDeletesTheRequest() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("t"));
        put("q1", "{id:'q1'}");
        FBInterface.deleteRequestId("q1");
        TestApp.settle(app);
        // The request id is used as the Graph path for DELETE, and the seeded object is gone
        // afterwards.
        assertEquals("[DELETE q1]", GraphServer.REQUESTS.toString());
        assertNull(GraphServer.get("q1"));
    }

    @Test
    public void sendMessengerMsgShowsTheLink() {
        FBInterface.sendMessengerMsg("http://m");
        TestApp.settle(app);
        // The message dialog is started without asking for a result.
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDialog.ACTION_MESSAGE + " http://m", message.getAction() + " " + message.getStringExtra("link"));
    }

    @Test
    public void eventLogsRecordNamesAndParameters() {
        FBInterface.logCustomEvent("custom");
        FBInterface.logAchievedLevelEvent("5");
        FBInterface.logCompletedRegistrationEvent("fb");
        FBInterface.logCompletedTutorialEvent();
        FBInterface.logCompletedPurchased();
        FBInterface.logUnlockedAchievementEvent("won");
        FBInterface.logSpendCreditsEvent("gems", "c1", "shop", 2.5f);
        TestApp.settle(app);
        // Each event prints its name, then =value when it has one, then its parameters. The
        // purchase event carries a fixed 0.99 in USD with desc logPurchased, and spent credits
        // carry 2.5 as their value.
        assertEquals("[custom{}, fb_mobile_level_achieved{fb_level=5}, "
                + "fb_mobile_complete_registration{fb_registration_method=fb}, fb_mobile_tutorial_completion{}, "
                + "fb_mobile_purchase=0.99{desc=logPurchased, fb_currency=USD}, "
                + "fb_mobile_achievement_unlocked{fb_description=won}, "
                + "fb_mobile_spent_credits=2.5{fb_content=gems, fb_content_id=c1, fb_content_type=shop}]",
                AppEventsLogger.EVENTS.toString());
    }

    @Test
    public void loginCancelAndErrorReachLua() {
        FBInterface.setLoginCallback(11);
        FBInterface.login();
        // A cancelled login with no data gives cancel.
        shadowOf(app).receiveResult(screen(LoginManager.ACTION_LOGIN), Activity.RESULT_CANCELED, null);
        TestApp.settle(app);
        assertLua("11:cancel");
        FBInterface.login();
        answer(screen(LoginManager.ACTION_LOGIN), error());
        // A login result with an error gives fail and leaves no current token.
        assertLua("11:cancel", "11:fail");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void graphErrorsAndBadFriendsFail() throws Exception {
        FBInterface.setGetUnauthorizedFriendsCallback(12);
        FBInterface.setGetRequestIdCallback(15);
        AccessToken.setCurrentAccessToken(new AccessToken("t"));
        FBInterface.getUnauthorizedFriends("5");
        FBInterface.getRequestId();
        // No replies are seeded here, so both Graph calls fail.
        TestApp.settle(app);
        friend("{id:'1',name:'A'}");
        FBInterface.getUnauthorizedFriends("5");
        TestApp.settle(app);
        // A friend with no picture key fails the whole call, whereas picture:{} in the earlier
        // test was accepted.
        assertLua("12:fail", "15:fail", "12:fail");
    }

    @Test
    public void dialogErrorsFail() {
        FBInterface.setSendInvitesCallback(13);
        FBInterface.setShareFeedCallback(14);
        FBInterface.sendInvites("d", "21", "T", "M");
        answer(screen(GameRequestDialog.ACTION_GAME_REQUEST), error());
        FBInterface.shareFeed("{\"link\":\"http://x\"}");
        answer(screen(ShareDialog.ACTION_SHARE), error());
        // The share dialog reports its error as failed, not fail.
        assertLua("13:fail", "14:failed");
    }
}
