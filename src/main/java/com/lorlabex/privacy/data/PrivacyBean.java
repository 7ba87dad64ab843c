/*
 * Immutable value object built from one JSON privacy item.
 */
package com.lorlabex.privacy.data;

import org.json.JSONObject;

/**
 * One privacy document: its key, the words in the message that link to it, and its link.
 */
public class PrivacyBean {

    private final String key;
    private final String value;
    private final String link;

    public PrivacyBean(JSONObject json) {
        // A null item is read as an empty object, so a null or partial item still yields a bean,
        // with missing fields taken from optString's default.
        JSONObject jObj = json == null ? new JSONObject() : json;
        key = jObj.optString("key");
        value = jObj.optString("value");
        link = jObj.optString("link");
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }
}
