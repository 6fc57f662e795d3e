/*
 * Stand-in for the Facebook Android SDK (not served by any registry): the outcome of a Graph
 * request; getError is null when it succeeded.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }
}
