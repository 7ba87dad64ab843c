/*
 * Maps Unity's numeric permission codes to groups of Android permission strings, so a code-based
 * check needs every string in its group. getPermissionByCode turns an incoming code into a type,
 * and PermissionUtil checks each string of that type.
 */
package com.lorlabex.tools.premission;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * The permission types that Unity asks for by code.
 */
public enum PermissionType {

    /**
     * Storage covers two Android permissions, and both must be granted for code 1 to count as
     * granted.
     */
    PERMISSION_STORAGE(1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    PERMISSION_CAMERA(2, Manifest.permission.CAMERA);

    private final int code;
    private final List<String> permissions;

    PermissionType(int code, String... permissions) {
        this.code = code;
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        this.permissions = Arrays.asList(permissions);
    }

    public int getCode() {
        return code;
    }

    /**
     * The Android permission strings of this type.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * null for an unknown code.
     */
    public static PermissionType getPermissionByCode(int code) {
        // A linear scan over the values; an unknown code such as 3 gives null, which
        // hasPermissions treats as not granted.
        for (PermissionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
