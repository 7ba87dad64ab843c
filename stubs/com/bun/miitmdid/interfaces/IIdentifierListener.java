/*
 * Stand-in for the device makers' identifier service (OAID), not rebuilt here: see MdidSdkHelper.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
