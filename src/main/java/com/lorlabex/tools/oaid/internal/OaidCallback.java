/*
 * Reports a lookup's outcome: onSuccess with the id, or onFail with a message.
 */
package com.lorlabex.tools.oaid.internal;

public interface OaidCallback {

    void onSuccess(String oaid);

    void onFail(String msg);
}
