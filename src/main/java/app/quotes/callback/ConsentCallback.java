/*
 * Single notification method invoked once consent information has been updated.
 */
package app.quotes.callback;

public interface ConsentCallback {
    void onConsentUpdated();
}
