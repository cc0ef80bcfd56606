package app.quotes.callback;

import java.util.ArrayList;

import app.quotes.model.Category;

/**
 * Categories split by type: list1 holds the image categories, list2 the text categories.
 */
public interface CategoriesCallback2 {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<Category> list1, ArrayList<Category> list2);
}
