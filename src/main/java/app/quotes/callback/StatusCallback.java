/*
 * Reports a request's start, then its result, code and message; UploadWallpaperFragment.send shows
 * and dismisses a progress dialog with these two calls.
 */
package app.quotes.callback;

public interface StatusCallback {
    void onStart();

    void onResult(String result, String success, String message);
}
