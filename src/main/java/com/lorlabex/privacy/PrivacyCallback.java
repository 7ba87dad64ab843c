/*
 * Callback receiving a privacy result as a JSON string.
 */
package com.lorlabex.privacy;

public interface PrivacyCallback {

    /**
     * @param json {"code":..,"type":"action","message":..}
     */
    void onPrivacyCallback(String json);
}
