package com.alvinex.utils;

import android.net.Uri;

import app.quotes.model.QuoteCategory;
import app.quotes.model.UserInfo;

public class AppConstants {
    private static String baseUrl = "https://quotes-api.example/stickers/php_web_services/";
    public final static String imagesUrl = baseUrl + "images/";

    public static String webServiceUrl;

    public static String apiKey;
    public static Boolean isLoggedIn = false;
    public static Boolean isSubscribed = false;
    public static Boolean showBanner = true;
    public static Boolean showAds = true;
    public static Boolean isDebugMode = false;

    public static String deviceId = "";
    public static String languageCode = "";
    public static String fcmToken = "";
    public static String deviceName = "";
    public static String appName = "";
    public static String versionName = "";
    public static boolean isRated = false;
    public static int ratingThreshold = 5;

    public static int pageSize = 0;
    public static String phone = "";
    public static String countryCode = "";
    public static String referralCode = "";
    public static String lastSyncDate;
    public static QuoteCategory quoteCategory;

    public static String fileName;
    public static Uri imageUri;
    public static String shareMessage;
    public static UserInfo currentUser;
    public static String userToken;
    public static String searchQuery;
}
