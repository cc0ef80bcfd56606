/*
 * Runs one category request off the main thread and hands the parsed lists back on it.
 * onPreExecute calls the listener's onStart, and doInBackground posts the request body and fills
 * the two lists plus a success code and message. onPostExecute then passes all of these to onEnd.
 * The lists, code and message live in fields because they must carry over from the background step
 * to the UI-thread step.
 */
package app.quotes.task;

import android.os.AsyncTask;

import com.alvinex.utils.HttpUtils;

import app.quotes.callback.CategoryTypesCallback;
import app.quotes.model.Category;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the category list like CategoryListTask and splits it by each entry's "category_type":
 * "image" categories go to the first list, "text" categories to the second.
 */
public class CategoriesTask extends AsyncTask<String, String, String> {
    private ArrayList<Category> imageCategories, textCategories;
    /**
     * Both stay "0" unless the response has an element with a "success" key; that element only
     * sets these two and adds no category.
     */
    private String successCode = "0";
    private String message = "0";
    private CategoryTypesCallback listener;
    private RequestBody request;

    public CategoriesTask(CategoryTypesCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        this.imageCategories = new ArrayList<>();
        this.textCategories = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String res = HttpUtils.sendPost("https://api.example/stickers/php_web_services/api_prayers_31.php", this.request);
            JSONObject jsonRootObject = new JSONObject(res);
            JSONArray jsonArray = jsonRootObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                // An element holding "success" is a status record, not a category; if several
                // appear, the last one wins.
                if (!jsonobject.has("success")) {
                    String cid = jsonobject.getString("cid");
                    String cat_name = jsonobject.getString("category_name");
                    // Spaces become %20 so the strings work as URLs; e.g. "my cat.jpg" becomes
                    // "my%20cat.jpg".
                    String cat_image_b = jsonobject.getString("category_image").replace(" ", "%20");
                    String cat_image_s = jsonobject.getString("category_image_thumb").replace(" ", "%20");
                    Category category = new Category(cid, cat_name, cat_image_b, cat_image_s);
                    // A type other than "image" or "text" leaves the category out of both lists.
                    String type = jsonobject.getString("category_type");
                    if (type.equals("image")) {
                        this.imageCategories.add(category);
                    } else if (type.equals("text")) {
                        this.textCategories.add(category);
                    }
                } else {
                    this.successCode = jsonobject.getString("success");
                    this.message = jsonobject.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        this.listener.onEnd(result, this.successCode, this.message, this.imageCategories, this.textCategories);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.listener.onStart();
        super.onPreExecute();
    }
}
