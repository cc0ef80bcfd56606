/*
 * Reports a login request's start, then its result, message, user id and name.
 */
package app.quotes.callback;

public interface LoginCallback {
    void onStart();

    void onResult(String result, String success, String message, String userId, String userName);
}
