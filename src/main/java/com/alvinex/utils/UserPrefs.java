/*
 * Reads and writes user settings and saved login details in the private "setting" preferences. A
 * single editor, created in the constructor, is shared by every setter, and each write ends with
 * apply(), which saves asynchronously. Identity values and the password pass through
 * ApiClient.encode when saved and through decode when read. Flags and numbers are stored as they
 * are.
 */
package com.alvinex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.quotes.model.UserInfo;

public class UserPrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private ApiClient userService;

    private static String userIdKey = "uid";
    private static String nameKey = "name";
    private static String emailKey = "email";
    private static String mobileKey = "mobile";
    private static String rememberKey = "rem";
    private static String passwordKey = "pass";
    private static String autoLoginKey = "autologin";

    public UserPrefs(Context _context){
        userService = new ApiClient(_context);
        prefs = _context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Reused by all setters. Because one editor collects every put, any apply() commits
        // whatever has been put so far.
        editor = prefs.edit();
    }

    public String getEmail() {
        return userService.decode(prefs.getString(emailKey, ""));
    }

    public Boolean getAutoLogin() {
        return prefs.getBoolean(autoLoginKey, false);
    }

    /**
     * Called once the main screen is reached: later starts no longer count as the first open.
     */
    public void init() {
        editor.putBoolean("firstopen", false);
        editor.apply();
    }

    public Boolean isFirstOpen() {
        // Defaults to true, so it stays true until init has written false.
        return prefs.getBoolean("firstopen", true);
    }

    public Boolean isNotificationOn() {
        return prefs.getBoolean("noti", true);
    }

    public Boolean isRemembered() {
        return prefs.getBoolean(rememberKey, false);
    }

    public Integer getLanguage() {
        return prefs.getInt("language", 1);
    }

    public Boolean isMusicOn() {
        return prefs.getBoolean("music", true);
    }

    public int getMusicVolume(){
        return prefs.getInt("musicvol", 50);
    }

    public String getPassword() {
        return userService.decode(prefs.getString(passwordKey, ""));
    }

    public void setAutoLogin(Boolean autoLogin) {
        editor.putBoolean(autoLoginKey, autoLogin);
        editor.apply();
    }

    /**
     * userInfo must be non-null. The password is saved encoded whatever remember says, and the
     * flag is written in the same commit.
     */
    public void saveUser(UserInfo userInfo, Boolean remember, String password){
        editor.putBoolean(rememberKey, remember);
        editor.putString(userIdKey, userService.encode(userInfo.getId()));
        editor.putString(nameKey, userService.encode(userInfo.getName()));
        editor.putString(mobileKey, userService.encode(userInfo.getMobile()));
        editor.putString(emailKey, userService.encode(userInfo.getEmail()));
        editor.putString(passwordKey, userService.encode(password));
        editor.apply();
    }

    public void setMusicOn(Boolean on){
        editor.putBoolean("music", on);
        editor.apply();
    }

    public void setMusicVolume(int volume){
        editor.putInt("musicvol", volume);
        editor.apply();
    }

    public void setRemembered(Boolean remember) {
        editor.putBoolean(rememberKey, remember);
        // The stored password is overwritten with an empty string for either value of remember.
        editor.putString(passwordKey, "");
        editor.apply();
    }
}
