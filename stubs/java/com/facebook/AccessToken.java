/*
 * Stand-in for the Facebook Android SDK (not served by any registry): the token a login grants
 * for the account a test handed to LoginManager.setAccount. The current one is cleared by
 * LoginManager.logOut.
 */
package com.facebook;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final Date expires;
    private final Set<String> permissions;
    final JSONObject account;

    public AccessToken(String token, Date expires, Set<String> permissions, JSONObject account) {
        this.token = token;
        this.expires = expires;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
