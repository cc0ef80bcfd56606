/*
 * Fetches the category list from the web service in the background. onStart runs before the
 * request, and onResult runs on the main thread afterwards with the list, the status code and the
 * message.
 */
package app.quotes.task;

import android.os.AsyncTask;

import com.alvinex.utils.HttpUtils;

import app.quotes.callback.CategoriesCallback;
import app.quotes.model.Category;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends AsyncTask<String, String, String> {
    private ArrayList<Category> categories;
    private String successCode = "0";
    /**
     * Defaults to "0" and is replaced only when a status entry with msg is present.
     */
    private String message = "0";
    private CategoriesCallback listener;
    private RequestBody request;

    public CategoryListTask(CategoriesCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        this.categories = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        String res = HttpUtils.sendPost("https://api.example/stickers/php_web_services/api_prayers_31.php", this.request);
        try {
            JSONObject jsonRootObject = new JSONObject(res);
            // A missing QUOTES_DIARY array throws here and gives "0".
            JSONArray jsonArray = jsonRootObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                if (!jsonobject.has("success")) {
                    String cid = jsonobject.getString("cid");
                    String cat_name = jsonobject.getString("category_name");
                    // Spaces become %20 so the image strings can be used as URLs; "a b.jpg"
                    // becomes "a%20b.jpg".
                    String cat_image_b = jsonobject.getString("category_image").replace(" ", "%20");
                    String cat_image_s = jsonobject.getString("category_image_thumb").replace(" ", "%20");
                    this.categories.add(new Category(cid, cat_name, cat_image_b, cat_image_s));
                } else {
                    this.successCode = jsonobject.getString("success");
                    this.message = jsonobject.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Categories added before the exception stay in the list and still reach onResult with
            // "0".
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        this.listener.onResult(result, this.successCode, this.message, this.categories);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.listener.onStart();
        super.onPreExecute();
    }
}
