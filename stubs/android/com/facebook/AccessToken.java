// Stand-in for the Facebook SDK (a sign-in service, not rebuilt). There is no current token, so a login is
// cancelled, unless a test's own call sets the account that Facebook would return.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    /** The account's "me" fields (id, email, first_name, last_name) as the Graph API would return them. */
    final JSONObject me;

    /**
     * The SDK's token holds no profile; this one does.
     */
    public AccessToken(String token, String userId, JSONObject me) {
        this.token = token;
        this.userId = userId;
        this.me = me;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
