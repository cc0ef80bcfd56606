/*
 * Loads the home screen data in one POST and splits it into five quote lists: featured, latest,
 * popular and top-liked image quotes, and latest text quotes. The lists are created in the
 * constructor and filled in doInBackground. onStart runs before the request, and onPostExecute
 * passes the lists to onEnd on the main thread in that order. Image quotes are built with empty
 * text and text quotes with empty image fields, so one Quote type serves both.
 */
package app.quotes.task;

import android.os.AsyncTask;

import com.alvinex.utils.HttpUtils;

import app.quotes.callback.HomeDataCallback;
import app.quotes.model.Quote;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotesListTask extends AsyncTask<String, String, String> {
    private ArrayList<Quote> featuredQuotes;
    /**
     * Declared in a different order from the one onEnd uses; the onEnd call, not this line, fixes
     * which list goes where.
     */
    private ArrayList<Quote> popularQuotes, latestImageQuotes, topLikedQuotes, latestTextQuotes;

    private HomeDataCallback listener;
    private RequestBody request;

    public QuotesListTask(HomeDataCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        this.featuredQuotes = new ArrayList<>();
        this.popularQuotes = new ArrayList<>();
        this.latestImageQuotes = new ArrayList<>();
        this.topLikedQuotes = new ArrayList<>();
        this.latestTextQuotes = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        // The POST is outside the try, so only parsing failures are reported as "0".
        String res = HttpUtils.sendPost("https://api.example/stickers/php_web_services/api_prayers_31.php", request);
        try {
            JSONObject jsonRootObject = new JSONObject(res);
            // Sections are read in order; a missing key or field in any one of them gives "0", and
            // the sections already filled are still passed to onEnd.
            JSONObject jsonObject = jsonRootObject.getJSONObject("QUOTES_DIARY");
            // Here QUOTES_DIARY is read as an object holding named arrays, not as an array of
            // entries.
            JSONArray jsonArray = jsonObject.getJSONArray("featured_image_quotes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject quoteObj = jsonArray.getJSONObject(i);

                String id = quoteObj.getString("id");
                String cat_id = quoteObj.getString("cat_id");
                String imageB = quoteObj.getString("quote_image_b");
                // Spaces become %20 so the strings work as URLs, so "my quote.jpg" becomes
                // "my%20quote.jpg".
                imageB = imageB.replace(" ", "%20");
                String imageS = quoteObj.getString("quote_image_s");
                imageS = imageS.replace(" ", "%20");
                // Only the text "true", in any letter case, gives true; "1" or an empty string
                // gives false.
                Boolean alreadyLike = Boolean.parseBoolean(quoteObj.getString("already_like"));
                String totalViews = quoteObj.getString("total_views");
                String likes = quoteObj.getString("quotes_likes");
                String download = quoteObj.getString("total_download");

                // The third argument and the text slot are empty for image quotes, and the counts
                // stay strings as the server sent them.
                featuredQuotes.add(new Quote(id, cat_id, "", imageB, imageS, "", likes, alreadyLike, totalViews, download));
            }

            // Same field layout as the featured section, collected into latestImageQuotes.
            jsonArray = jsonObject.getJSONArray("latest_image_quotes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject quoteObj = jsonArray.getJSONObject(i);

                String id = quoteObj.getString("id");
                String cat_id = quoteObj.getString("cat_id");
                String imageB = quoteObj.getString("quote_image_b");
                imageB = imageB.replace(" ", "%20");
                String imageS = quoteObj.getString("quote_image_s");
                imageS = imageS.replace(" ", "%20");
                Boolean alreadyLike = Boolean.parseBoolean(quoteObj.getString("already_like"));
                String totalViews = quoteObj.getString("total_views");
                String likes = quoteObj.getString("quotes_likes");
                String download = quoteObj.getString("total_download");

                latestImageQuotes.add(new Quote(id, cat_id, "", imageB, imageS, "", likes, alreadyLike, totalViews, download));
            }

            // Read third and passed third to onEnd, between the latest and top-liked lists.
            jsonArray = jsonObject.getJSONArray("popular_image_quotes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject quoteObj = jsonArray.getJSONObject(i);
                String id = quoteObj.getString("id");
                String cat_id = quoteObj.getString("cat_id");
                String imageB = quoteObj.getString("quote_image_b");
                imageB = imageB.replace(" ", "%20");
                String imageS = quoteObj.getString("quote_image_s");
                imageS = imageS.replace(" ", "%20");
                Boolean alreadyLike = Boolean.parseBoolean(quoteObj.getString("already_like"));
                String totalViews = quoteObj.getString("total_views");
                String likes = quoteObj.getString("quotes_likes");
                String download = quoteObj.getString("total_download");

                popularQuotes.add(new Quote(id, cat_id, "", imageB, imageS, "", likes, alreadyLike, totalViews, download));
            }

            jsonArray = jsonObject.getJSONArray("top_liked_image_quotes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject quoteObj = jsonArray.getJSONObject(i);
                String id = quoteObj.getString("id");
                String cat_id = quoteObj.getString("cat_id");
                String imageB = quoteObj.getString("quote_image_b");
                imageB = imageB.replace(" ", "%20");
                String imageS = quoteObj.getString("quote_image_s");
                imageS = imageS.replace(" ", "%20");
                Boolean alreadyLike = Boolean.parseBoolean(quoteObj.getString("already_like"));
                String totalViews = quoteObj.getString("total_views");
                String likes = quoteObj.getString("quotes_likes");
                String download = quoteObj.getString("total_download");

                topLikedQuotes.add(new Quote(id, cat_id, "", imageB, imageS, "", likes, alreadyLike, totalViews, download));
            }

            // Text quotes carry the quote field in place of image URLs.
            jsonArray = jsonObject.getJSONArray("latest_text_quotes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject quoteObj = jsonArray.getJSONObject(i);
                String id = quoteObj.getString("id");
                String cat_id = quoteObj.getString("cat_id");
                String text = quoteObj.getString("quote");
                Boolean alreadyLike = Boolean.parseBoolean(quoteObj.getString("already_like"));
                String totalViews = quoteObj.getString("total_views");
                String likes = quoteObj.getString("quotes_likes");
                String download = quoteObj.getString("total_download");

                // The three image-related slots are empty and the text takes the sixth position.
                latestTextQuotes.add(new Quote(id, cat_id, "", "", "", text, likes, alreadyLike, totalViews, download));
            }

            // Empty arrays are accepted and just leave their list empty; "1" means every section
            // was read.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The receiver gets the same list objects this task filled, and they can be partly filled
        // when the result is "0".
        this.listener.onEnd(result, featuredQuotes, latestImageQuotes, popularQuotes, topLikedQuotes, latestTextQuotes);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.listener.onStart();
        super.onPreExecute();
    }
}
