package com.seldedex.android.support.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status and body of one HTTP exchange made by {@link RestClient}.
 */
public class RESTResponse {

    private final int statusCode;
    private final String text;

    public RESTResponse(int statusCode, String text) {
        this.statusCode = statusCode;
        this.text = text;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The body parsed as a JSON object; a body that is not one throws.
     */
    public JSONObject getBody() throws JSONException {
        return new JSONObject(text);
    }
}
