/*
 * Asks Android for permissions and answers through PermissionCallback, in either map form or JSON
 * form. The JSON entry point parses the request into a PermissionParam and wraps the caller in a
 * callback that turns the map into JSON. The core method answers at once when everything is
 * already granted. Otherwise it parks the callback in a static slot and starts PermissionActivity,
 * which requests the permissions, may show a hint over the host activity, and then hands the
 * slot's callback the result. Only one request can wait at a time.
 */
package com.lorlabex.tools.premission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;

import java.util.Map;

import org.json.JSONObject;

public class PermissionUtil {

    /**
     * One slot: a second request started before the first answers replaces it, and only the later
     * callback is called.
     */
    private static PermissionCallback pendingCallback;

    /**
     * Answers at once when every permission is granted; else PermissionActivity asks Android.
     */
    public static void requestPermissions(Activity activity, PermissionParam param, PermissionCallback callback) {
        String[] permissions = param.getAndroidPermissions();
        if (hasAll(permissions)) {
            // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission is
            // recorded as granted.
            param.setGrantResult(permissions, new int[permissions.length]);
            // This early answer runs synchronously on the caller's thread, before
            // requestPermissions returns.
            callback.onPermission(param.getPermissionParamType());
            return;
        }
        pendingCallback = callback;
        // The param travels as an intent extra and is read back with getSerializableExtra, so it
        // must stay Serializable.
        activity.startActivity(new Intent(activity, PermissionActivity.class).putExtra("param", param));
    }

    /**
     * @param json {"permissions":[1,2],"alert":{"go":..,"content":..,"forbid":..}}
     */
    public static void requestPermissions(String json, PermissionCallback callback) {
        // Uses the activity stored by KGTools.setContext, so that call must come first.
        requestPermissions(KGTools.getActivity(), new PermissionParam(json), new PermissionCallback() {
            @Override
            public void onPermission(Map<PermissionType, Integer> permissionMap) {
                JSONObject result = new JSONObject();
                if (permissionMap != null) {
                    for (Map.Entry<PermissionType, Integer> entry : permissionMap.entrySet()) {
                        // For example, {PERMISSION_CAMERA=2} becomes {"2":2}, with the enum code
                        // as a string key.
                        JsonUtil.put(result, String.valueOf(entry.getKey().getCode()), entry.getValue());
                    }
                }
                // A null map gives "{}".
                callback.onPermission(result.toString());
            }
        });
    }

    /**
     * true only when every type of these codes is granted.
     */
    public static boolean hasPermissions(int[] codes) {
        // An empty array gives true, because there is nothing to fail.
        for (int code : codes) {
            PermissionType type = PermissionType.getPermissionByCode(code);
            // For example, codes {1, 2} need both storage permissions and the camera permission.
            if (type == null || !hasAll(type.getPermissions().toArray(new String[0]))) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasAll(String[] permissions) {
        for (String permission : permissions) {
            // Checks through the application context, so no activity is needed, but setContext
            // must have run.
            if (KGTools.getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * After a denial: the content hint while Android may still ask, the forbid hint once it won't,
     * with the go hint on a button that opens the app's settings.
     */
    private static void showHint(Activity activity, PermissionParam param, boolean mayAskAgain) {
        // Default hints are filled in only when no go hint was supplied.
        if (param.getGoHint() == null) {
            param.setDefaultHint(activity);
        }
        new KGHintView()
                .setMessage(mayAskAgain ? param.getContentHint() : param.getForbidHint())
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(param.getGoHint())
                .setSecondBtnClickListener((v, view) -> {
                    v.closeCurrentWindow();
                    // Opens the system settings page for this app's package, as a
                    // "package:<pkgName>" URI.
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", KGTools.pkgName, null)));
                })
                .setCloseBtnClickListener((v, view) -> v.closeCurrentWindow())
                .show();
    }

    /**
     * Asks Android for the param's permissions and hands the result on.
     */
    public static class PermissionActivity extends Activity {

        /**
         * Set in onCreate from the intent extra and read again when the result arrives.
         */
        private PermissionParam param;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            param = (PermissionParam) getIntent().getSerializableExtra("param");
            // The request code 1 is not checked in the result callback.
            requestPermissions(param.getAndroidPermissions(), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            param.setGrantResult(permissions, grantResults);
            boolean denied = false;
            boolean mayAskAgain = false;
            // Denied is true if any permission failed. mayAskAgain is true if any denied
            // permission still gets a rationale; Android returns false for that once the user has
            // chosen not to be asked again.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                    mayAskAgain |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            if (denied) {
                // The hint goes on the host activity from KGTools, because this activity is about
                // to finish.
                showHint(KGTools.getActivity(), param, mayAskAgain);
            }
            finish();
            // The slot is cleared before the call, so a callback that starts a new request keeps
            // its own pending callback.
            PermissionCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onPermission(param.getPermissionParamType());
            }
        }
    }
}
