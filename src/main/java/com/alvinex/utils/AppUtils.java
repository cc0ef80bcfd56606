/*
 * Keeps quotes marked as favourites and a key/value copy of the settings in AppConstants in one
 * SQLite file. prepareMain and prepareOnline copy the update, ad and app-detail values from
 * AppConstants into app_info. prepareOffline loads them back into AppConstants when no fresh copy
 * can be fetched. Favourite rows are keyed by quote id and grouped by a caller-given type, such as
 * image or text lists. Every value in both tables is stored as text, so numbers and flags are
 * turned into strings on the way in and parsed on the way out.
 */
package com.alvinex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.quotes.model.Quote;
import app.quotes.model.QuoteCategory;

/**
 * The local database: favourite quotes, and the app details of get_app_details kept for offline
 * starts.
 */
public class AppUtils extends SQLiteOpenHelper {
    private static final String DB_NAME = "quotes.db";
    private static final String TABLE_FAV = "favourites";
    private static final String TABLE_INFO = "app_info";

    public AppUtils(Context context) {
        // Schema version 1 with the default cursor factory; the file is opened lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAV + " (id TEXT PRIMARY KEY, cat_id TEXT, category_name TEXT, "
                + "quote_image_b TEXT, quote_image_s TEXT, quote TEXT, quotes_likes TEXT, already_like TEXT, "
                + "total_views TEXT, total_download TEXT, type TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_INFO + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both CREATE statements use IF NOT EXISTS, so this only adds missing tables and keeps any
        // existing rows.
        onCreate(db);
    }

    public void initialize() {
        // Opening the writable database already runs onCreate for a new file; calling it again is
        // harmless because of IF NOT EXISTS, and it also adds any table missing from an existing
        // file.
        onCreate(getWritableDatabase());
    }

    /**
     * Keeps the app details just fetched on the splash screen.
     */
    public void prepareMain() {
        saveAppInfo();
    }

    /**
     * Keeps the app details just fetched on the main screen.
     */
    public void prepareOnline() {
        saveAppInfo();
    }

    /**
     * Restores the kept app details into AppConstants; nothing changes when none were kept.
     */
    public void prepareOffline() {
        // Collects every stored key/value row into one ContentValues, so the values can be looked
        // up by key below.
        Cursor cursor = getReadableDatabase().query(TABLE_INFO, new String[]{"key", "value"}, null, null, null, null, null);
        ContentValues info = new ContentValues();
        while (cursor.moveToNext()) {
            info.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        // An empty table means nothing was saved yet; AppConstants then keeps whatever values it
        // already has.
        if (info.size() == 0) {
            return;
        }
        AppConstants.updateStatus = info.getAsString("app_update_status");
        // saveAppInfo stored newVersion with String.valueOf, so a saved 3 comes back from "3" as
        // 3.
        AppConstants.newVersion = Integer.parseInt(info.getAsString("app_new_version"));
        AppConstants.updateDescription = info.getAsString("app_update_desc");
        AppConstants.updateTitle = info.getAsString("app_update_title");
        AppConstants.redirectUrl = info.getAsString("app_redirect_url");
        AppConstants.cancelUpdateStatus = info.getAsString("cancel_update_status");
        AppConstants.confirmUpdateStatus = info.getAsString("confirm_update_status");
        AppConstants.updateConfirmButton = info.getAsString("app_update_confirm_button");
        AppConstants.updateCancelButton = info.getAsString("app_update_cancel_button");
        AppConstants.bannerAdId = info.getAsString("banner_ad_id");
        // Only "true", ignoring case, gives true; any other text, or a missing key, gives false.
        AppConstants.showAds = Boolean.parseBoolean(info.getAsString("banner_ad"));
        AppConstants.fbBannerAdId = info.getAsString("fb_banner_ad_id");
        AppConstants.fbInterstitialAdId = info.getAsString("fb_interstital_ad_id");
        AppConstants.publisherId = info.getAsString("publisher_id");
        AppConstants.packageName = info.getAsString("package_name");
        // The app-detail rows are written only when quoteCategory was non-null at save time, so
        // the object is rebuilt only if they exist.
        if (info.containsKey("app_name")) {
            // The arguments follow the same key order that saveAppInfo fills from the getters,
            // such as "app_author" from getCompany and "app_developed_by" from getLicense.
            AppConstants.quoteCategory = new QuoteCategory(info.getAsString("app_name"), info.getAsString("app_logo"),
                    info.getAsString("app_description"), info.getAsString("app_version"), info.getAsString("app_author"),
                    info.getAsString("app_contact"), info.getAsString("app_email"), info.getAsString("app_website"),
                    info.getAsString("app_privacy_policy"), info.getAsString("app_developed_by"));
        }
    }

    private void saveAppInfo() {
        ContentValues info = new ContentValues();
        // Every value goes in as a string under a fixed key, and prepareOffline reads back under
        // the same keys.
        info.put("app_update_status", AppConstants.updateStatus);
        info.put("app_new_version", String.valueOf(AppConstants.newVersion));
        info.put("app_update_desc", AppConstants.updateDescription);
        info.put("app_update_title", AppConstants.updateTitle);
        info.put("app_redirect_url", AppConstants.redirectUrl);
        info.put("cancel_update_status", AppConstants.cancelUpdateStatus);
        info.put("confirm_update_status", AppConstants.confirmUpdateStatus);
        info.put("app_update_confirm_button", AppConstants.updateConfirmButton);
        info.put("app_update_cancel_button", AppConstants.updateCancelButton);
        info.put("banner_ad_id", AppConstants.bannerAdId);
        info.put("banner_ad", String.valueOf(AppConstants.showAds));
        info.put("fb_banner_ad_id", AppConstants.fbBannerAdId);
        info.put("fb_interstital_ad_id", AppConstants.fbInterstitialAdId);
        info.put("publisher_id", AppConstants.publisherId);
        info.put("package_name", AppConstants.packageName);
        QuoteCategory details = AppConstants.quoteCategory;
        // When quoteCategory is null, no detail rows are written, and any detail rows from an
        // earlier save stay in the table unchanged.
        if (details != null) {
            info.put("app_name", details.getAppName());
            info.put("app_logo", details.getLogoUrl());
            info.put("app_description", details.getAboutHtml());
            info.put("app_version", details.getVersion());
            info.put("app_author", details.getCompany());
            info.put("app_contact", details.getContact());
            info.put("app_email", details.getEmail());
            info.put("app_website", details.getWebsite());
            info.put("app_privacy_policy", details.getPrivacyPolicy());
            info.put("app_developed_by", details.getLicense());
        }
        SQLiteDatabase db = getWritableDatabase();
        // One transaction writes all keys together, so a reader never sees half of one save mixed
        // with an earlier one.
        db.beginTransaction();
        for (String key : info.keySet()) {
            ContentValues row = new ContentValues();
            row.put("key", key);
            row.put("value", info.getAsString(key));
            // key is the primary key, so REPLACE overwrites an existing row for the same key
            // instead of failing.
            db.insertWithOnConflict(TABLE_INFO, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean isFavorite(String id) {
        // The id is bound as a parameter, and any row count above zero means the quote is a
        // favourite.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE_FAV + " WHERE id = ?", new String[]{id});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void addFavorite(Quote quote, String type) {
        ContentValues values = new ContentValues();
        values.put("id", quote.getId());
        values.put("cat_id", quote.getCatId());
        values.put("category_name", quote.getCategoryName());
        values.put("quote_image_b", quote.getImageUrl());
        values.put("quote_image_s", quote.getImageName());
        values.put("quote", quote.getText());
        values.put("quotes_likes", quote.getTotalLikes());
        // The liked flag is stored as "true" or "false" and read back with Boolean.parseBoolean in
        // getFavorites.
        values.put("already_like", String.valueOf(quote.isLiked()));
        values.put("total_views", quote.getTotalViews());
        values.put("total_download", quote.getTotalDownloads());
        values.put("type", type);
        // Adding an id that already exists replaces its whole row, including its type.
        getWritableDatabase().insertWithOnConflict(TABLE_FAV, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(String id) {
        getWritableDatabase().delete(TABLE_FAV, "id = ?", new String[]{id});
    }

    public ArrayList<Quote> getFavorites(String type) {
        ArrayList<Quote> quotes = new ArrayList<>();
        // ORDER BY rowid lists quotes in insertion order, and a quote replaced by addFavorite
        // counts as newly inserted, so it moves to the end.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, cat_id, category_name, quote_image_b, quote_image_s, quote, "
                + "quotes_likes, already_like, total_views, total_download FROM " + TABLE_FAV + " WHERE type = ? ORDER BY rowid",
                new String[]{type});
        while (cursor.moveToNext()) {
            // The column positions 0 to 9 follow the SELECT list and are passed to the constructor
            // in that order; type is only used to filter.
            quotes.add(new Quote(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), Boolean.parseBoolean(cursor.getString(7)),
                    cursor.getString(8), cursor.getString(9)));
        }
        cursor.close();
        return quotes;
    }

    /**
     * Writes a quote's likes, liked flag and views into its favourite row, if it has one.
     */
    public void updateQuote(Quote quote) {
        ContentValues values = new ContentValues();
        values.put("quotes_likes", quote.getTotalLikes());
        values.put("already_like", String.valueOf(quote.isLiked()));
        values.put("total_views", quote.getTotalViews());
        // A quote that is not a favourite matches no row, so nothing changes. Category, images,
        // text, downloads and type are left as they are.
        getWritableDatabase().update(TABLE_FAV, values, "id = ?", new String[]{quote.getId()});
    }
}
