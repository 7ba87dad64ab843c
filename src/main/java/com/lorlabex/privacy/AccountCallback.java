/*
 * Callback receiving an account operation's result as a JSON string.
 */
package com.lorlabex.privacy;

public interface AccountCallback {

    /**
     * @param json {"code":..,"msg":..}
     */
    void onResult(String json);
}
