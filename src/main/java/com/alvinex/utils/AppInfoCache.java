/*
 * Keeps the About-screen details held in AppConstants.quoteCategory in the private "app_info"
 * SharedPreferences, so they survive without a network. cacheInfo writes all ten details from the
 * current object. hasCachedInfo rebuilds the object from them, so cacheInfo must have run at least
 * once before it finds anything.
 */
package com.alvinex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.quotes.model.QuoteCategory;

/**
 * Keeps the app details shown on the About screen (AppConstants.quoteCategory) for offline use.
 */
public class AppInfoCache {
    private SharedPreferences prefs;

    public AppInfoCache(Context context) {
        prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    /**
     * Restores AppConstants.quoteCategory from the cache and tells whether there was one.
     */
    public boolean hasCachedInfo() {
        // "app_name" is the marker for a saved set; when it is present, any other key that is
        // missing is read back as "".
        if (!prefs.contains("app_name")) {
            return false;
        }
        // The arguments are read in the same order that cacheInfo reads the getters, so each saved
        // value returns to the same position.
        AppConstants.quoteCategory = new QuoteCategory(prefs.getString("app_name", ""), prefs.getString("app_logo", ""),
                prefs.getString("app_description", ""), prefs.getString("app_version", ""),
                prefs.getString("app_author", ""), prefs.getString("app_contact", ""), prefs.getString("app_email", ""),
                prefs.getString("app_website", ""), prefs.getString("app_privacy_policy", ""),
                prefs.getString("app_developed_by", ""));
        return true;
    }

    public void cacheInfo() {
        QuoteCategory details = AppConstants.quoteCategory;
        // apply() makes the values visible to this SharedPreferences at once and writes them to
        // disk in the background; getCompany is kept under "app_author" and getLicense under
        // "app_developed_by".
        prefs.edit()
                .putString("app_name", details.getAppName())
                .putString("app_logo", details.getLogoUrl())
                .putString("app_description", details.getAboutHtml())
                .putString("app_version", details.getVersion())
                .putString("app_author", details.getCompany())
                .putString("app_contact", details.getContact())
                .putString("app_email", details.getEmail())
                .putString("app_website", details.getWebsite())
                .putString("app_privacy_policy", details.getPrivacyPolicy())
                .putString("app_developed_by", details.getLicense())
                .apply();
    }
}
