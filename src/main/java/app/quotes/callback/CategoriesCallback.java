/*
 * Reports a request's start, then its result, code, message and category list.
 */
package app.quotes.callback;

import java.util.ArrayList;

import app.quotes.model.Category;

public interface CategoriesCallback {
    void onStart();

    void onResult(String result, String success, String message, ArrayList<Category> categories);
}
