/*
 * Signals the start of a request, then its result, code and message.
 */
package app.quotes.callback;

public interface AppInfoCallback {
    void onStart();

    void onResult(String result, String success, String message);
}
