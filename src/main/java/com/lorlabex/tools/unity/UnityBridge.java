/*
 * Exposes static methods that Unity scripts call to reach native features: image import, store and
 * deep links, email, permissions, saving to the album, app exit and native window state. Results
 * go back to Unity through UnityPlayer.UnitySendMessage, addressed to the game object set by
 * setGameObject. That call should therefore come before any method that replies. Picture-save
 * replies are JSON objects {"code":..,"message":..} built by getCallback.
 */
package com.lorlabex.tools.unity;

import android.content.Intent;

import com.lorlabex.tools.AppStoreUtil;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGAppsflyerHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.image_picker.ImageImportActivity;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FUN DESC: unity的桥接类
 **/
public final class UnityBridge {

    private static final int REQUEST_CODE = 1005;
    /**
     * Null until setGameObject is called, and every outgoing message is addressed to this object.
     */
    private static  String  GAME_OBJECT_NAME;
    /**
     * set the unity game object that receives messages.
     */
    public static void setGameObject(String gameObject) {
        UnityBridge.GAME_OBJECT_NAME = gameObject;
    }

    /**
     * select picture.
     * @param from_type 0：拍照    1：相册
     * @param width 输出的图片的宽
     * @param height 输出的图片的高
     */
    public static void selectPicture(final int from_type, final int width, final int height) {
        KGLog.i_F("[sdk-log-tools]", "[selectPicture|from-unity] type={0}, width={1}, height={2}", from_type, width, height);
        // ImageImportActivity does the capture or pick and gets the type and output size as
        // extras. Nothing is returned from here.
        final Intent intent = new Intent(KGTools.getActivity(), ImageImportActivity.class);
        intent.putExtra("image_from_type", from_type);
        intent.putExtra("output_width", width);
        intent.putExtra("output_height", height);
        KGTools.getActivity().startActivity(intent);
    }

    /**
     * update native data.
     *
     * @param json_text 更新到 native 的json_text
     */
    public static void setUpdateNativeDataHandler(final String json_text) {
        KGLog.i("[sdk-log-tools]", "[setUpdateNativeDataHandler|from-unity]");
        // Moved to the UI thread before KGUnityHelper handles the data.
        ThreadUtil.runOnUI(() -> KGUnityHelper.setUpdateNativeDataHandler(json_text));
    }

    /**
     * 通知 unity ，native 已经处理完成
     *
     * @param json_text json格式的文本数据
     */
    public static void notifyUnity(String json_text) {
        KGLog.i("[sdk-log-tools]", "[notifyUnity|to-unity] msg: ", json_text);
        // The Unity object must define a method named "nativeKGToolsCallback" to receive this.
        sendMsgToUnity(GAME_OBJECT_NAME, "nativeKGToolsCallback", json_text);
    }

    /**
     * 通知 unity ，更新 native 数据
     * @param json_text 格式是{"key1":"value1"}
     */
    public static void notifyUnityUpdateData(String json_text) {
        KGLog.i("[sdk-log-tools]", "[notifyUnityUpdateData|to-unity] data: ", json_text);
        sendMsgToUnity(GAME_OBJECT_NAME, "nativeKGToolsUpdateDataCallback", json_text);
    }

    public static void sendMsgToUnity(String game_object, String fn, String msg) {
        try {
            // Failures are only logged. callbackSavePictureResult and requestDevicePermission call
            // UnitySendMessage directly, so errors there are not caught by this.
            UnityPlayer.UnitySendMessage(game_object, fn, msg);
        } catch (Throwable throwable) {
            KGLog.w("[sdk-log]", "[KGTools.UnityBridge] send msg to unity failed", throwable);
        }
    }

    /**
     * find impl class path.
     */
    public static String findImplClassPath(String name) {
        // Treats the name as a string resource key and returns that resource's text from the
        // current activity.
        return UIUtil.getString(KGTools.getActivity(), name);
    }

    /**
     * Is the current device supporting In-App Review
     *
     * @return true if In-App Review is supported
     */
    public static boolean isSupportedInAppReview() {
        return AppStoreUtil.isSupportedInAppReview();
    }

    /**
     * Open In-App Review
     */
    public static void openInAppReview() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openInAppReview");
        AppStoreUtil.openInAppReview();
    }

    /**
     * to open the app store.
     */
    public static void openAppStore() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openAppStore");
        AppStoreUtil.openAppStore();
    }

    /**
     * @param packageName 跳转app的包名
     * @param deepLink deeplink
     * @param market 是否跳转应用商店
     */
    public static void openAppForDeepLink(String packageName, String deepLink, boolean market) {
        AppStoreUtil.openAppForDeepLink(packageName, deepLink, market);
    }

    /**
     * save the pictures to system album.
     */
    public static void savePicture2Album(final String url) {
        PermissionParam permissionParam = new PermissionParam(PermissionType.PERMISSION_STORAGE);
        PermissionUtil.requestPermissions(KGTools.getActivity(), permissionParam, new PermissionCallback() {

            @Override
            public void onPermission(Map<PermissionType, Integer> permissionMap) {
                // Granted only when the map is non-null and every value is 1, so an empty map
                // counts as granted. For example, {STORAGE:2} gives a code 1 "no permission"
                // reply.
                boolean permission = false;
                if (permissionMap != null) {
                    permission = true;
                    for (Integer result : permissionMap.values()) {
                        if (result != 1) {
                            permission = false;
                            break;
                        }
                    }
                }
                if(permission) {
                    // The reply code is 0 when the save succeeds and 2 when it fails.
                    callbackSavePictureResult(FileUtil.saveImageToSystemAlbum(new File(url)));
                } else {
                    sendMsgToUnity(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(1, "no permission"));
                }
            }

        });
    }

    /**
     * force exit application.
     */
    public static void exitApp() {
        AppUtil.exitApp();
    }

    public static void exitApp(long delayed) {
        // A zero or negative delay exits at once through the no-argument form.
        if (delayed > 0) {
            AppUtil.exitApp(delayed);
        } else {
            AppUtil.exitApp();
        }
    }

    /**
     * send the Email.
     *
     * @param addresses multiple addresses should be separated by semicolons.
     * @param subject   the Email subject.
     * @param content   the Email body.
     */
    public static boolean sendEmail(String addresses, String subject, String content) {
        KGLog.i_F("[sdk-log-tools]", "[sendEmail|from-unity] addresses={0}, title={1}, content={2} ", addresses, subject, content);
        // Returns whatever KGTools.sendEmail reports, unchanged.
        return KGTools.sendEmail(addresses, subject, content);
    }

    /**
     * request permission.
     * @param paramJson is format: {"permissions":[1,2], "alert":{"go":"前往设置","content":"请到设置页开启权限","forbid":"权限已被拒绝，请到设置页开启"  }}
     */
    public static void requestDevicePermission(String paramJson) {
        KGLog.d("[sdk-log-tools]", "requestDevicePermission==> paramJson = " + paramJson);
        // The JSON is passed to PermissionUtil as is, and the result string is forwarded unchanged
        // to "nativeKGToolsPermissionsResult".
        PermissionUtil.requestPermissions(paramJson, new PermissionCallback() {
            @Override
            public void onPermission(String permission) {
                KGLog.d("[sdk-log-tools]", "requestDevicePermission==> onPermission = " + permission);
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGToolsPermissionsResult", permission);
            }
        });
    }

    public static boolean hasDevicePermission(String permissionArray) {
        // Input is a JSON array of permission codes; "[1,2]" becomes {1,2}, and a non-numeric
        // entry becomes 0.
        JSONArray permissionJsonArray = JsonUtil.buildJSONArray(permissionArray);
        int[] permissionCodeArray = new int[permissionJsonArray.length()];
        for (int i = 0; i < permissionJsonArray.length(); i++) {
            permissionCodeArray[i] = permissionJsonArray.optInt(i);
        }
        return PermissionUtil.hasPermissions(permissionCodeArray);
    }

    public static void setAppsflyerAppId(String appId) {
        KGLog.i("[sdk-log]", "setAppsflyerAppId = " + appId);
        KGAppsflyerHelper.setAppId(appId);
    }

    private static void callbackSavePictureResult(boolean success) {
        if (success) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(0, "success"));
        } else {
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(2, "save fail"));
        }
    }

    public static boolean isCoverNativeView() {
        // True when any native window is counted; a count of 1 returns true.
        return KGWindowManager.getNativeWindowCount() != 0;
    }

    private static String getCallback(int code, String message) {
        // For example, code 0 with "success" yields {"code":0,"message":"success"}.
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "code", code);
        JsonUtil.put(jsonObject, "message", message);
        return jsonObject.toString();
    }
}
