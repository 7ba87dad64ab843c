/*
 * Holds the status code, message and body text of one KGHttp call, and parses the body as JSON on
 * request.
 */
package com.lorlabex.tools.http;

import org.json.JSONObject;

public class KGResponse {

    private final int code;
    private final String message;
    private final String body;

    public KGResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public String string() {
        return body;
    }

    /**
     * An empty object when the body is not a JSON object.
     */
    public JSONObject toJSONObject() {
        try {
            // Any failure, including a null body, gives an empty object, so callers see missing
            // keys instead of an exception.
            return new JSONObject(body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return "KGResponse{code=" + code + ", message='" + message + "', body='" + body + "'}";
    }
}
