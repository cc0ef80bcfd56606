/*
 * Reports the start of a home data request, then its result and five separate quote lists.
 */
package app.quotes.callback;

import java.util.ArrayList;

import app.quotes.model.Quote;

public interface HomeDataCallback {
    void onStart();

    void onEnd(String result, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> popular,
               ArrayList<Quote> topLiked, ArrayList<Quote> latestText);
}
