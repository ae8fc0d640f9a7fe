/*
 * Connects the host app to the Facebook Android SDK for login, invitable-friend lists,
 * game-request invites, link sharing, Messenger sends, app-request lookup and deletion, and App
 * Events logging. Each public entry point stores a request type and a callback in fields, then
 * calls a process method. That method builds a Graph request or an SDK dialog and passes the
 * outcome to the stored callback as a string, either JSON or a status word. Login and dialog
 * results arrive only when the host forwards onActivityResult to the CallbackManager created in
 * onCreate. onCreate must therefore run before any entry point. The pending request type is kept
 * across activity recreation through the saved-state Bundle.
 */
package com.drasania.social.fb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.drasania.base.bean.Cocos2dxApp;
import com.drasania.base.bean.IBean;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one pending request of each kind. Each entry point overwrites requestType and its own
 * callback field. Dialog and Graph callbacks read that field when they complete, so if a second
 * call of the same kind starts before the first finishes, the earlier result goes to the newer
 * callback.
 */
public class FBBean implements IBean {

    public static String SIG = "FBBean";
    /**
     * Used only as the Bundle key for requestType. It just has to stay the same between
     * onSaveInstanceState and onCreate.
     */
    protected static final String REQUEST_TO_APPLY_KEY =
            "com.joyours.social.facebook.fbBean.requestType";
    /**
     * Shared by the login manager and every dialog. It is null until onCreate runs, and results
     * reach it only through onActivityResult.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Holds one of the RequestType constants, or null after a restore from a Bundle that lacks the
     * key. request() reads it and resets it to NONE.
     */
    protected String requestType = RequestType.NONE;
    protected FBInterface.LoginCallback loginCallback;
    protected FBInterface.GetUnauthorizedFriendsCallback getUnauthorizedFriendsCallback;
    protected FBInterface.SendInvitesCallback sendInvitesCallback;
    protected FBInterface.ShareFeedCallback shareFeedCallback;
    protected FBInterface.GetRequestIdCallback getRequestIdCallback;

    /**
     * The JSON object string from the last shareFeed call, read later by processShareFeed.
     */
    protected String feedParams;
    /**
     * The invite fields hold the last sendInvites arguments. processSendInvite reads them to build
     * the game-request content.
     */
    protected String inviteData;
    protected String inviteToIds;
    protected String inviteTitle;
    protected String inviteMessage;
    /**
     * Stays null until onCreate assigns it. logCustomEvent checks for null, while the other log
     * methods depend on their catch blocks.
     */
    protected AppEventsLogger logger = null;

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // The SDK is initialized before activateApp and before LoginManager.getInstance, because
        // both need an initialized SDK.
        FacebookSdk.sdkInitialize(activity);
        AppEventsLogger.activateApp(activity.getApplication());
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        try {
            // The bundle is null on a first launch. On recreation it carries the value written by
            // onSaveInstanceState, and getString returns null if the key is absent.
            if (bundle != null) {
                requestType = bundle.getString(FBBean.REQUEST_TO_APPLY_KEY);
            }
            logger = AppEventsLogger.newLogger(activity.getApplication());
        } catch (Exception e) {
            Log.e(SIG, e.getMessage());
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Reactivates App Events tracking on every resume, paired with deactivateApp in onPause.
        AppEventsLogger.activateApp(activity.getApplication());
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        // When requestType is null the key is not written, so a later onCreate restores null
        // again.
        if (bundle != null && requestType != null) {
            bundle.putString(FBBean.REQUEST_TO_APPLY_KEY, requestType);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled results reach the callback manager too, so a login, invite or share dialog
        // closed by the user fires its onCancel.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPause(Activity activity) {
        AppEventsLogger.deactivateApp(activity);
    }

    /**
     * Routes the pending request to its success or failure handler. For example, with requestType
     * SHARE_FEED and isSuccess false, processShareFeedFail runs and the share callback receives
     * "failed".
     */
    protected void request(boolean isSuccess) {
        String rType = requestType;
        // The type is cleared before dispatch, so each recorded type is handled at most once. A
        // null or NONE value matches no branch, and nothing is called.
        requestType = RequestType.NONE;
        if (isSuccess) {
            // Request types are compared with equals, so a value restored from the saved Bundle in
            // onCreate matches even when it is not the RequestType constant's instance.
            if (RequestType.LOGIN.equals(rType)) {
                processLogin();
            } else if (RequestType.GET_UNAUTHORIZED_FRIENDS.equals(rType)) {
                // A fixed "200" is used here, not the limit given to the earlier
                // getUnauthorizedFriends call.
                processGetUnauthorizedFriends("200");
            } else if (RequestType.GET_REQUEST_ID.equals(rType)) {
                processGetRequestId();
            } else if (RequestType.SEND_INVITE.equals(rType)) {
                processSendInvite();
            } else if (RequestType.SHARE_FEED.equals(rType)) {
                processShareFeed();
            }
        } else {
            if (RequestType.LOGIN.equals(rType)) {
                processLoginFail();
            } else if (RequestType.GET_UNAUTHORIZED_FRIENDS.equals(rType)) {
                processGetUnauthorizedFriendsFail();
            } else if (RequestType.GET_REQUEST_ID.equals(rType)) {
                processGetRequestIdFail();
            } else if (RequestType.SEND_INVITE.equals(rType)) {
                processSendInviteFail();
            } else if (RequestType.SHARE_FEED.equals(rType)) {
                processShareFeedFail();
            }
        }
    }

    /**
     * Only logs and drops loginCallback. It does not call it.
     */
    protected void processLogin() {
        Log.d(SIG, "processLogin");
        loginCallback = null;
    }

    protected void processLoginFail() {
        if (loginCallback != null) {
            loginCallback.call("fail");
        }
        loginCallback = null;
    }

    /**
     * Loads invitable friends through an async Graph GET. It reduces each entry to an object with
     * id, name and url, and passes the array as a JSON string to getUnauthorizedFriendsCallback,
     * or "fail" on error.
     */
    protected void processGetUnauthorizedFriends(String limit) {
        String theLimit = limit;
        // A null or empty limit becomes "200". Any other string is sent unchecked as the Graph
        // limit parameter.
        if (limit == null || limit.isEmpty()) {
            theLimit = "200";
        }
        Bundle params = new Bundle();
        params.putString("limit", theLimit);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/invitable_friends", params,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.d(SIG, error.toString());
                    processGetUnauthorizedFriendsFail();
                } else {
                    String result = response.getRawResponse();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // getJSONArray throws when "data" is missing. The catch below then reports
                        // "fail".
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        int length = jsonArray.length();
                        JSONArray resultArr = new JSONArray();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // getJSONObject throws when an entry has no "picture" object. That
                            // fails the whole list, not just that entry.
                            JSONObject pictureObj = obj.getJSONObject("picture");
                            JSONObject resultObj = new JSONObject();
                            resultObj.put("id", obj.optString("id"));
                            resultObj.put("name", obj.optString("name"));
                            if (pictureObj != null) {
                                JSONObject dataObj = pictureObj.optJSONObject("data");
                                if (dataObj != null) {
                                    // The url key is added only when picture.data exists. For
                                    // example, an entry
                                    // {"id":"7","name":"A","picture":{"data":{"url":"u"}}} becomes
                                    // {"id":"7","name":"A","url":"u"}.
                                    resultObj.put("url", dataObj.optString("url"));
                                }
                            }
                            resultArr.put(resultObj);
                        }
                        // An empty data array still succeeds, and the callback receives "[]".
                        if (getUnauthorizedFriendsCallback != null) {
                            getUnauthorizedFriendsCallback.call(resultArr.toString());
                        }
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                        processGetUnauthorizedFriendsFail();
                    }
                }
            }
        }).executeAsync();
    }

    protected void processGetUnauthorizedFriendsFail() {
        if (getUnauthorizedFriendsCallback != null) {
            getUnauthorizedFriendsCallback.call("fail");
        }
    }

    /**
     * Opens a game-request dialog built from the stored invite fields. It reports
     * {"requestId","toIds"} on success and "fail" on cancel or error.
     */
    protected void processSendInvite() {
        Bundle params = new Bundle();
        params.putString("message", inviteMessage);
        params.putString("title", inviteTitle);
        params.putString("to", inviteToIds);
        params.putString("data", inviteData);
        Log.d(SIG, ">>>>>inviteToIds = " + inviteToIds);
        GameRequestDialog requestDialog = new GameRequestDialog(Cocos2dxApp.getContext());
        // The callback is registered on the shared callback manager. The dialog result therefore
        // comes back through onActivityResult.
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {

                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        Log.d(SIG, ">>>>>>>>>>>>>>>>>>>>>>invite Success");
                        String id = result.getRequestId();
                        // When the SDK returns no request id, success fires no callback at all.
                        if (id != null) {
                            Iterator<String> iter = result.getRequestRecipients().iterator();
                            StringBuilder toIds = new StringBuilder();
                            while (iter.hasNext()) {
                                String to = iter.next();
                                // A comma goes before every recipient except the first. For
                                // example, recipients "11" and "22" give toIds "11,22".
                                if (toIds.length() > 0) {
                                    toIds.append(",");
                                }
                                toIds.append(to);
                            }
                            JSONObject resultObj = new JSONObject();
                            // A put failure is only logged. The partly filled object is still sent
                            // to the callback.
                            try {
                                resultObj.put("requestId", id);
                                resultObj.put("toIds", toIds.toString());
                            } catch (Exception e) {
                                Log.e(SIG, e.getMessage(), e);
                            }
                            if (sendInvitesCallback != null) {
                                Log.d(SIG, "result = " + resultObj.toString());
                                sendInvitesCallback.call(resultObj.toString());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d(SIG, ">>>>>>>>>>>>>>>>>>>>>>invite onCancel");
                        processSendInviteFail();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(SIG, ">>>>>>>>>>>>>>>>>>>>>>invite onError = " + error.getMessage());
                        processSendInviteFail();
                    }
                });
        // The content comes from the fields set in sendInvites. inviteToIds is passed as given,
        // without splitting or checking.
        GameRequestContent content = new GameRequestContent.Builder().setMessage(inviteMessage)
                .setTitle(inviteTitle).setData(inviteData).setTo(inviteToIds).build();
        requestDialog.show(content);
    }

    protected void processSendInviteFail() {
        if (sendInvitesCallback != null) {
            sendInvitesCallback.call("fail");
        }
    }

    /**
     * feedParams must be a JSON object string. Malformed JSON is logged and reported as a failure.
     * Missing keys become empty strings, so Uri.parse receives "".
     */
    protected void processShareFeed() {
        try {
            JSONObject params = new JSONObject(feedParams);
            Bundle fbParams = new Bundle();
            fbParams.putString("name", params.optString("name"));
            fbParams.putString("caption", params.optString("caption"));
            fbParams.putString("message", params.optString("message"));
            fbParams.putString("link", params.optString("link"));
            fbParams.putString("picture", params.optString("picture"));

            // The content title comes from "name" and the description from "message". "caption" is
            // read into fbParams only and does not reach the shared content.
            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(params.optString("link"))).setContentTitle(params.optString("name")).setImageUrl(Uri.parse(params.optString("picture"))).setContentDescription(params.optString("message")).build();

            // When the dialog cannot show, the method returns without calling shareFeedCallback.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareDialog shareDialog = new ShareDialog(Cocos2dxApp.getContext());
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // Success reports "success". Every failure path here reports "failed",
                        // unlike the "fail" used by the other requests.
                        if (shareFeedCallback != null) {
                            shareFeedCallback.call("success");
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        processShareFeedFail();
                    }

                    @Override
                    public void onCancel() {
                        processShareFeedFail();
                    }
                });
                shareDialog.show(content);
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
            processShareFeedFail();
        }
    }

    protected void processShareFeedFail() {
        if (shareFeedCallback != null) {
            shareFeedCallback.call("failed");
        }
    }

    /**
     * Fetches the current user's app requests and reports only the first one, as
     * {"requestId","requestData"}, or "fail" on a Graph or parse error.
     */
    protected void processGetRequestId() {
        GraphRequest request =
                GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Log.e(SIG, "Get apprequests error:" + error.toString());
                            processGetRequestIdFail();
                        } else {
                            String result = response.getRawResponse();
                            Log.d(SIG, "Get apprequests ret=" + result);
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                JSONObject jObj = new JSONObject();
                                // An empty data array yields "{}", so the callback still fires
                                // with no keys.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject data = jsonArray.getJSONObject(0);
                                    // optString returns "" for a missing key. putOpt skips only
                                    // nulls, so both keys are present, possibly as empty strings.
                                    String id = data.optString("id");
                                    String requestData = data.optString("data");
                                    jObj.putOpt("requestId", id);
                                    jObj.putOpt("requestData", requestData);
                                }
                                if (getRequestIdCallback != null) {
                                    getRequestIdCallback.call(jObj.toString());
                                }
                            } catch (Exception e) {
                                Log.e(SIG, e.getMessage(), e);
                                processGetRequestIdFail();
                            }
                        }
                    }

                });
        request.executeAsync();
    }

    protected void processGetRequestIdFail() {
        if (getRequestIdCallback != null) {
            getRequestIdCallback.call("fail");
        }
    }

    /**
     * Deletes the Graph object whose id is requestId, using the current token. No callback is
     * involved, and the outcome is only logged.
     */
    public void deleteRequestId(String requestId) {
        GraphRequest request =
                GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), requestId, new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Log.e(SIG, "deleteRequestId error=" + error.toString());
                        } else {
                            String result = response.getRawResponse();
                            Log.d(SIG, "deleteRequestId ret=" + result);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Reports the access token string on success, "cancel" on cancel and "fail" on error, through
     * the given callback.
     */
    public void login(FBInterface.LoginCallback loginCallback) {
        FacebookSdk.sdkInitialize(Cocos2dxApp.getContext());
        // The type is set even when a token already exists and no dialog opens.
        requestType = RequestType.LOGIN;
        try {
            // When a token already exists, the callback gets it at once and no login flow starts.
            if (AccessToken.getCurrentAccessToken() != null) {
                loginCallback.call(AccessToken.getCurrentAccessToken().getToken());
            } else {
                // The callback is registered before logInWithReadPermissions so that the result,
                // delivered through onActivityResult, finds it.
                loginManager.registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {

                            @Override
                            public void onSuccess(LoginResult result) {
                                // Stores the new token as current, so later Graph requests in this
                                // class use it.
                                AccessToken.setCurrentAccessToken(result.getAccessToken());
                                Log.d(SIG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>login success");
                                loginCallback.call(AccessToken.getCurrentAccessToken().getToken());
                            }

                            @Override
                            public void onCancel() {
                                Log.d(SIG, ">>>>>>>>>>>>>>>>>Facebook Login cancel");
                                loginCallback.call("cancel");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Log.d(SIG, ">>>>>>>>>>>>>>>>>Facebook Login error");
                                Log.e(SIG, exception.getMessage(), exception);
                                loginCallback.call("fail");
                            }
                        });
                // Asks for three read permissions: public_profile, user_friends and email.
                loginManager.logInWithReadPermissions(Cocos2dxApp.getContext(),
                        Arrays.asList(new String[]{"public_profile", "user_friends", "email"}));
            }
        } catch (FacebookException e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * With a token, logOut runs and requestType is left unchanged. Without one, only requestType
     * is reset to NONE.
     */
    public void logout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            loginManager.logOut();
        } else {
            requestType = RequestType.NONE;
        }
    }

    /**
     * The callback is stored before the request starts, because the async Graph response reads the
     * field.
     */
    public void getUnauthorizedFriends(String limit, FBInterface.GetUnauthorizedFriendsCallback callback) {
        requestType = RequestType.GET_UNAUTHORIZED_FRIENDS;
        this.getUnauthorizedFriendsCallback = callback;
        processGetUnauthorizedFriends(limit);
    }

    /**
     * The fields are assigned before processSendInvite, which reads all of them.
     */
    public void sendInvites(String data, String toIds, String title, String message, FBInterface.SendInvitesCallback callback) {
        sendInvitesCallback = callback;
        requestType = RequestType.SEND_INVITE;
        inviteMessage = message;
        inviteToIds = toIds;
        inviteTitle = title;
        inviteData = data;
        processSendInvite();
    }

    /**
     * params must be a JSON object string. It is stored for processShareFeed, which parses it.
     */
    public void shareFeed(String params, FBInterface.ShareFeedCallback callback) {
        shareFeedCallback = callback;
        requestType = RequestType.SHARE_FEED;
        feedParams = params;
        processShareFeed();
    }

    /**
     * The callback field is set first, because the async Graph response reads it.
     */
    public void getRequestId(FBInterface.GetRequestIdCallback callback) {
        getRequestIdCallback = callback;
        requestType = RequestType.GET_REQUEST_ID;
        processGetRequestId();
    }

    /**
     * Opens a Messenger link share. No callback is registered, so the outcome is not reported.
     */
    public void sendMessengerMsg(String urlStr) {
        Log.d("---- sendMessengerMsg", "urlStr = " + urlStr);

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(urlStr)).build();
        MessageDialog.show(Cocos2dxApp.getContext(), content);
    }

    /***********************************event logs**************************************/

    //log custom event
    public void logCustomEvent(String eventName){
        // The event is skipped when logger is null or eventName is null or empty.
        if(null != logger && null != eventName&& !eventName.equals("")){
            try{
                logger.logEvent(eventName);
            }catch (Exception e){
                Log.e(SIG, "log custom event failed");
            }
        }
    }

    /**
     * Any exception is caught and logged, including one from a null logger before onCreate.
     */
    public void logAchievedLevelEvent(String data){
        try{
            Bundle parameters = new Bundle();
            parameters.putString("fb_level", data);
            logger.logEvent("fb_mobile_level_achieved", parameters);
        }catch (Exception e){
            Log.e(SIG, "logAchievedLevelEvent exception occurred");
        }
    }

    public void logCompletedRegistrationEvent(String data){
        try{
            Bundle parameters = new Bundle();
            parameters.putString("fb_registration_method", data);
            logger.logEvent("fb_mobile_complete_registration", parameters);
        }catch (Exception e){
            Log.e(SIG, "logCompletedRegistrationEvent exception occurred");

        }
    }

    public void logCompletedTutorialEvent(){
        try{
            logger.logEvent("fb_mobile_tutorial_completion");
        }catch (Exception e){
            Log.e(SIG, "logCompletedTutorialEvent exception occurred");
        }
    }

    /**
     * Logs a purchase with the given amount and currency. additionalParameters is passed through
     * unchanged.
     */
    public void logCompletedPurchased(BigDecimal amount, Currency currency, Bundle additionalParameters){
        try{
            logger.logPurchase(amount, currency, additionalParameters);
        }catch (Exception e){
            Log.e(SIG, e.getMessage());
        }
    }

    public void logUnlockedAchievementEvent(String data){
        try{
            Bundle parameters = new Bundle();
            parameters.putString("fb_description", data);
            logger.logEvent("fb_mobile_achievement_unlocked", parameters);
        }catch (Exception e){
            Log.e(SIG, e.getMessage());
        }
    }


    /**
     * numberOfCredits is logged as the event's value to sum. The other three arguments become
     * event parameters.
     */
    public void logSpendCreditsEvent(String data, String contentId, String contentType, float numberOfCredits){
        try{
            Bundle parameters = new Bundle();
            parameters.putString("fb_content",data);
            parameters.putString("fb_content_id",contentId);
            parameters.putString("fb_content_type",contentType);
            logger.logEvent("fb_mobile_spent_credits",numberOfCredits, parameters);
        }catch (Exception e){
            Log.e(SIG, e.getMessage());
        }
    }

}
