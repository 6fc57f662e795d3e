/*
 * Stand-in for the Facebook Android SDK (not served by any registry): the "me" request. It
 * answers, after the current main-thread work, with the fields of the token's account that the
 * "fields" parameter names (all of them when it names none); a token without an account gets an
 * error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.account == null) {
            return new GraphResponse(null, new FacebookException("An active access token must be used to query information about the current user."));
        }
        JSONObject account = accessToken.account;
        String fields = parameters.getString("fields");
        if (fields == null || fields.isEmpty()) {
            return new GraphResponse(account, null);
        }
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (account.has(name)) {
                    answer.put(name, account.get(name));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(answer, null);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
