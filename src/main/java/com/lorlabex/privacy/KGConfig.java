/*
 * Holds the privacy session's server settings, identity, language and tip text, plus a cache of
 * privacy items looked up by key.
 */
package com.lorlabex.privacy;

import com.lorlabex.privacy.data.PrivacyBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class KGConfig {

    /**
     * Taken from the module's build config at compile time.
     */
    public static final String sdkVersion = BuildConfig.MODULE_VERSION;

    private String baseUrl;
    private String gameId;
    private String fpid;
    private String lang;
    private String pkgChannel;
    private int uiMode;
    /**
     * Public and set directly; KGMessagePrivacyPopViewImp uses it as its message text.
     */
    public String tipMessage;

    /**
     * Keyed by each item's key; an item with a key already present replaces the earlier one.
     */
    private final Map<String, PrivacyBean> privacyBeans = new HashMap<>();

    public KGConfig() {
    }

    /**
     * pkgChannel, uiMode and tipMessage are left at their defaults here.
     */
    public KGConfig(String baseUrl, String gameId, String fpid, String lang) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.fpid = fpid;
        this.lang = lang;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public String getFpid() {
        return fpid;
    }

    public String getLang() {
        return lang;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    /**
     * Caches the items by key; null is ignored.
     */
    public void updatePrivacyBean(JSONArray privacyArray) {
        if (privacyArray == null) {
            return;
        }
        for (int i = 0; i < privacyArray.length(); i++) {
            // optJSONObject gives null for a non-object element, and PrivacyBean turns that into a
            // bean with empty fields.
            PrivacyBean bean = new PrivacyBean(privacyArray.optJSONObject(i));
            privacyBeans.put(bean.getKey(), bean);
        }
    }

    public PrivacyBean getPrivacyBean(String key) {
        return privacyBeans.get(key);
    }
}
