/*
 * Holds a set of permission groups, each with a status, and three dialog hint strings. It is built
 * either from PermissionType values or from a JSON string. getAndroidPermissions flattens the
 * groups into Android permission strings for a request. setGrantResult writes the system's answer
 * back into the map, where 1 means granted and 2 means not granted. Callers read that map through
 * getPermissionParamType.
 */
package com.lorlabex.tools.premission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionParam implements Serializable {

    /**
     * 权限申请内容
     */
    private Map<PermissionType, Integer> permission;

    /**
     * 设置引导弹窗提示
     */
    private String goHint;

    /**
     * 请求权限提示窗口提示
     */
    private String contentHint;
    /**
     * 拒绝后的再次引导提示
     */
    private String forbidHint;

    public PermissionParam(PermissionType... permissions) {
        // Every given type starts at 2, the same value used for "not granted". Null entries are
        // skipped, and repeated types collapse into one key.
        permission = new HashMap<>();
        if (permissions != null) {
            for (PermissionType permission : permissions) {
                if (permission != null) {
                    this.permission.put(permission, 2);
                }
            }
        }
    }

    public PermissionParam(String paramStr) {
        // Expects {"permissions":[codes],"alert":{"go":..,"content":..,"forbid":..}}.
        JSONObject jsonObject = JsonUtil.buildJSONObject(paramStr);
        JSONArray jsonArray = jsonObject.optJSONArray("permissions");
        // With a missing or empty array the map stays null. getPermissionParamType then returns
        // null, while getAndroidPermissions returns an empty array.
        if (jsonArray != null && jsonArray.length() > 0) {
            permission = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optInt reads a non-numeric entry as 0, and a code with no matching type is
                // dropped.
                PermissionType type = PermissionType.getPermissionByCode(jsonArray.optInt(i));
                if (type != null) {
                    permission.put(type, 2);
                }
            }
        }
        JSONObject alertObj = jsonObject.optJSONObject("alert");
        if (alertObj != null) {
            // optString returns "" for a missing key, so absent hints become empty strings rather
            // than null.
            goHint = alertObj.optString("go");
            contentHint = alertObj.optString("content");
            forbidHint = alertObj.optString("forbid");
        }
    }

    public String getGoHint() {
        return goHint;
    }

    public Map<PermissionType, Integer> getPermissionParamType() {
        return permission;
    }

    public String[] getAndroidPermissions() {
        // Serves both as the empty result and as the type argument for toArray. Order follows
        // HashMap iteration, and a string listed by two types appears twice.
        String[] permissions = new String[]{};
        if (permission != null) {
            Set<PermissionType> keys = permission.keySet();
            List<String> list = new ArrayList<>();
            for (PermissionType key : keys) {
                if (key != null) {
                    list.addAll(key.getPermissions());
                }
            }
            permissions = list.toArray(permissions);
        }
        return permissions;
    }

    public String getContentHint() {
        return contentHint;
    }

    public String getForbidHint() {
        return forbidHint;
    }

    public void setGoHint(String goHint) {
        this.goHint = goHint;
    }

    public void setContentHint(String contentHint) {
        this.contentHint = contentHint;
    }

    public void setForbidHint(String forbidHint) {
        this.forbidHint = forbidHint;
    }

    public void setDefaultHint(Context context) {
        if (context != null) {
            // Overwrites all three hints with string resources. A null context leaves the current
            // hints unchanged.
            setContentHint(UIUtil.getString(context, "kg_tool__common_permission_content"));
            setForbidHint(UIUtil.getString(context, "kg_tool__common_permission_forbid"));
            setGoHint(UIUtil.getString(context, "kg_tool__common_permission_go"));
        }
    }

    @Override
    public String toString() {
        return "PermissionParam{" +
                "goHint='" + goHint + '\'' +
                ", contentHint='" + contentHint + '\'' +
                ", forbidHint='" + forbidHint + '\'' +
                '}';
    }

    /**
     * 回调处理
     */
    public void setGrantResult(String[] permissions, int[] grantResults) {
        // grantResults must be at least as long as permissions. Every type that lists a string
        // takes that string's result, and a denied string keeps its type at 2. For a type with
        // [A, B], A denied then B granted, the type ends as 2.
        if (permissions != null) {
            Set<PermissionType> denied = new HashSet<>();
            for (int i = 0; i < permissions.length; i++) {
                String androidPermission = permissions[i];
                Set<PermissionType> keys = this.permission.keySet();
                for (PermissionType key : keys) {
                    if (key.getPermissions().contains(androidPermission)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            denied.add(key);
                        }
                        // Once a type is in denied it stays 2 for the rest of the loop. Types
                        // whose strings do not appear in permissions keep their previous value.
                        this.permission.put(key, denied.contains(key) ? 2 : 1);
                    }
                }
            }
        }
    }
}
