package com.lorlabex.tools.premission;

import java.util.Map;

/**
 * Each caller overrides the one form that its request answers with.
 */
public abstract class PermissionCallback {

    /**
     * @param permissionMap each type with 1 (granted) or 2 (not)
     */
    public void onPermission(Map<PermissionType, Integer> permissionMap) {
    }

    /**
     * @param permission JSON of each code with 1 (granted) or 2 (not), e.g. {"1":1,"2":2}
     */
    public void onPermission(String permission) {
    }
}
