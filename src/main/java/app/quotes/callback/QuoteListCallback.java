/*
 * Reports a request's start, then its result, code, message and a list of quotes.
 */
package app.quotes.callback;

import java.util.ArrayList;

import app.quotes.model.Quote;

public interface QuoteListCallback {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<Quote> quotes);
}
