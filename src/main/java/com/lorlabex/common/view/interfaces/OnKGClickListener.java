/*
 * Click callback that receives the owning object and the clicked view.
 */
package com.lorlabex.common.view.interfaces;

import android.view.View;

public interface OnKGClickListener<T> {

    void onClick(T v, View view);
}
