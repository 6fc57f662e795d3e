/*
 * Stand-in for the Facebook Android SDK (not served by any registry). There is no Facebook
 * account on this machine, so a login ends in the registered callback's onError. A test can hand
 * over an account with setAccount (its Graph fields, e.g. id, name, email): a login then succeeds
 * with a LoginResult whose AccessToken holds every permission asked for so far, and that token
 * becomes the current one. The answer comes after the current main-thread work, to the callback
 * registered last, as the real login answers through the activity result.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;
    private static JSONObject account;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** For tests: the account a login signs in to; null (the default) means none. */
    public static void setAccount(JSONObject fields) {
        account = fields;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (account == null) {
                    callback.onError(new FacebookException("No Facebook account on this device."));
                    return;
                }
                Set<String> granted = new LinkedHashSet<>();
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null) {
                    granted.addAll(current.getPermissions());
                }
                granted.addAll(permissions);
                AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), granted, account);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
