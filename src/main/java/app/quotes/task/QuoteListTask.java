/*
 * Posts the given request body off the main thread, turns the elements of the response's
 * "QUOTES_DIARY" array into Quote objects, and hands the list to a QuoteListCallback on the main
 * thread. onPreExecute calls onStart first. doInBackground then fills quotes, success and message,
 * and onPostExecute passes them to onEnd. The status passed with them is "1" when parsing finished
 * and "0" when any step threw. Those fields are written in the background and read afterwards, so
 * one instance serves one run.
 */
package app.quotes.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.alvinex.utils.HttpUtils;

import app.quotes.callback.QuoteListCallback;
import app.quotes.model.Quote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteListTask extends AsyncTask<String, String, String> {

    /**
     * Stays "0" unless an element carries a "success" key; with several such elements the last
     * one's value wins.
     */
    private String success = "0";
    private RequestBody request;
    private QuoteListCallback callback;
    private ArrayList<Quote> quotes;
    private String message = "0";

    public QuoteListTask(QuoteListCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
        // Created here so onEnd gets a non-null list, empty if the request failed and partial if
        // parsing threw midway.
        quotes = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        String response = HttpUtils.sendPost("https://quotes-api.example/stickers/php_web_services/api_prayers_31.php", request);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject newObject = jsonArray.getJSONObject(i);
                // Elements with a "success" key are status records, not quotes; they set success
                // and message instead of adding an item.
                if (!newObject.has("success")) {
                    String id = newObject.getString("id");
                    String cid = newObject.getString("cat_id");

                    String categoryName = newObject.has("category_name") ? newObject.getString("category_name") : "";
                    // Spaces in image paths become %20, so "my pic.jpg" becomes "my%20pic.jpg"; a
                    // missing key gives an empty string.
                    String quoteImageb = newObject.has("quote_image_b") ? newObject.getString("quote_image_b").replace(" ", "%20") : "";
                    String quoteImages = newObject.has("quote_image_s") ? newObject.getString("quote_image_s").replace(" ", "%20") : "";
                    String quote = newObject.has("quote") ? newObject.getString("quote") : "";
                    // parseBoolean yields true only for "true" in any letter case, false for
                    // anything else; getString throws if the key is absent, which ends parsing
                    // with "0".
                    Boolean alreadyLike = Boolean.parseBoolean(newObject.getString("already_like"));
                    String totalViews = newObject.getString("total_views");
                    String quotesLikes = newObject.getString("quotes_likes");
                    String totalDownload = newObject.getString("total_download");

                    Quote myQuote = new Quote(id, cid, categoryName, quoteImageb, quoteImages, quote, quotesLikes, alreadyLike, totalViews, totalDownload);
                    quotes.add(myQuote);
                }
                else{
                    success = newObject.getString("success");
                    message = newObject.getString("msg");
                }
            }
            // Reached only when every element was read without an exception.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onEnd(result, success, message, quotes);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
