package app.quotes.callback;

import java.util.ArrayList;

import app.quotes.model.Category;

/**
 * The categories split by their type, image and text.
 */
public interface CategoryTypesCallback {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<Category> imageCategories,
               ArrayList<Category> textCategories);
}
