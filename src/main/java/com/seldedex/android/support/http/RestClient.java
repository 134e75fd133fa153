/*
 * Sends one JSON request per call over HttpURLConnection. Both public methods feed execute, which
 * makes a GET when no body is given and a POST otherwise, then wraps the status and the answer's
 * text in a RESTResponse. Each call opens and disconnects its own connection, so calls share no
 * state.
 */
package com.seldedex.android.support.http;

import android.content.Context;

import com.seldedex.android.support.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain JSON over HTTP: a GET, or a POST of a JSON body. A failed connection throws
 * IOException; any status that the server answers is returned, never null.
 */
public class RestClient {

    /**
     * Milliseconds: 15 s to connect, then 10 s for each read of the answer.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 10000;

    /** The context is not needed for a plain connection. */
    public RestClient(Context context) {
    }

    public RESTResponse getRestJson(String url) throws IOException, JSONException {
        return execute(url, null);
    }

    public RESTResponse postRestJsonWithBody(String url, JSONObject body) throws IOException, JSONException {
        // body must not be null; its toString text is exactly what is sent.
        return execute(url, body.toString());
    }

    private RESTResponse execute(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Accept", "application/json");
            // A null body keeps HttpURLConnection's default method, GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    // The request body is closed before getResponseCode, which then sends the
                    // request and waits for the answer.
                    FileUtils.closeQuietly(out);
                }
            }
            int status = conn.getResponseCode();
            // From 400 up the text is in the error stream, which can be null; a 404 with no body
            // then gives an empty text.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new RESTResponse(status, in == null ? "" : FileUtils.readFromInputStream(in));
        } finally {
            conn.disconnect();
        }
    }
}
