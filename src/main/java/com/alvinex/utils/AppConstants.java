/*
 * Holds process-wide mutable state as public static fields: server URLs, ad identifiers and
 * switches, update-dialog text, login and subscription flags, and shared objects such as the
 * current user and a chosen category. Any class reads and writes them directly, without
 * synchronization, and nothing here persists them.
 */
package com.alvinex.utils;

import android.net.Uri;

import app.quotes.model.QuoteCategory;
import app.quotes.model.UserInfo;

public class AppConstants {
    private static String baseUrl = "https://quotes-api.example/stickers/php_web_services/";
    /**
     * Built once from baseUrl when the class loads.
     */
    public final static String imagesUrl = baseUrl + "images/";

    public static String fbBannerAdId;

    public static String fbInterstitialAdId;
    public static Boolean isLoggedIn = false;
    public static Boolean isSubscribed = false;
    public static Boolean showBanner = true;
    public static Boolean showAds = true;
    public static Boolean isFromPush = false;

    public static String publisherId = "";
    public static String bannerAdId = "";
    public static String nativeAdId = "";
    public static String deviceName = "";
    public static String packageName = "";
    public static String updateCancelButton = "";
    public static boolean isNativeAd = false;
    public static int nativeAdFrequency = 5;

    public static int newVersion = 0;
    public static String updateDescription = "";
    public static String updateTitle = "";
    public static String redirectUrl = "";
    /**
     * These fields start as null until some code assigns them.
     */
    public static String updateConfirmButton;
    public static QuoteCategory quoteCategory;

    public static String updateStatus;
    public static Uri imageUri;
    public static String shareMessage;
    public static UserInfo currentUser;
    public static String confirmUpdateStatus;
    public static String cancelUpdateStatus;
}
