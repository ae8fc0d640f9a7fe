/*
 * Stand-in for the LINE SDK's login entry point (LINE Login, a sign-in service). The login intent
 * names a stand-in login screen and carries the channel and scopes; that screen's answer is an
 * intent with a response code and, on success, the access token (screenResult builds it).
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.AccessTokenStore;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.List;

public final class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        List<Scope> scopes = params.getScopes();
        String[] codes = new String[scopes.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = scopes.get(i).getCode();
        }
        return new Intent(ACTION_LOGIN)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_SCOPES, codes);
    }

    /** The login screen's answer to loginIntent: the code, and the token when it is SUCCESS. */
    public static Intent screenResult(Intent loginIntent, LineApiResponseCode code, String accessToken) {
        return new Intent()
                .putExtra(EXTRA_CHANNEL_ID, loginIntent.getStringExtra(EXTRA_CHANNEL_ID))
                .putExtra(EXTRA_RESPONSE_CODE, code.name())
                .putExtra(EXTRA_ACCESS_TOKEN, accessToken);
    }

    /** Reads the login screen's answer; a successful login's token is kept for the channel's clients. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String name = intent == null ? null : intent.getStringExtra(EXTRA_RESPONSE_CODE);
        LineApiResponseCode code = LineApiResponseCode.INTERNAL_ERROR;
        for (LineApiResponseCode known : LineApiResponseCode.values()) {
            code = known.name().equals(name) ? known : code;
        }
        if (code != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(code, null);
        }
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        String token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (channelId == null || token == null || token.isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        LineAccessToken accessToken = new LineAccessToken(token);
        AccessTokenStore.save(channelId, accessToken);
        return new LineLoginResult(code, new LineCredential(accessToken));
    }
}
