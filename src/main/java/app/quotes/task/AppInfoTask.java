/*
 * Posts a request to the prayers web service on a background thread and copies the app-info record
 * it returns into static AppConstants fields. Those fields include update settings, ad IDs and a
 * QuoteCategory built from the descriptive fields. The listener's onStart runs before the request,
 * and onResult runs after it on the main thread. onResult receives "1" or "0" plus the success
 * code and message from any status entry. Callers read AppConstants after onResult to see the
 * values.
 */
package app.quotes.task;

import android.os.AsyncTask;
import android.util.Log;

import com.alvinex.utils.AppConstants;
import com.alvinex.utils.HttpUtils;

import app.quotes.callback.AppInfoCallback;
import app.quotes.model.QuoteCategory;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInfoTask extends AsyncTask<String, String, String> {
    /**
     * Splits the message into 4000-character chunks logged at error level; a 9000-character
     * message is logged as 0–4000, 4000–8000 and 8000–9000.
     */
    public static void logLong(String tag, String message) {
        int maxLogSize = 4000;
        // The loop runs length/4000 + 1 times, so an empty message, or one whose length is an
        // exact multiple of 4000, ends with an empty chunk.
        for (int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            // Clamps the last chunk so substring does not run past the end.
            end = end > message.length() ? message.length() : end;
            Log.e(tag, message.substring(start, end));
        }
    }

    private String message = "";
    private AppInfoCallback listener;
    private RequestBody request;
    /**
     * Stays "0", and message stays "", unless the response holds an entry with a success key.
     */
    private String successCode = "0";

    public AppInfoTask(AppInfoCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The POST is made before the try, so only the parsing steps after it are turned into "0".
        String res = HttpUtils.sendPost("https://api.example/stickers/php_web_services/api_prayers_31.php", this.request);
        try {
            JSONObject jsonRootObject = new JSONObject(res);
            // Without the QUOTES_DIARY key nothing is read and the result is still "1", with the
            // field defaults.
            if (jsonRootObject.has("QUOTES_DIARY")) {
                JSONArray jsonArray = jsonRootObject.getJSONArray("QUOTES_DIARY");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    // Entries with a success key are status entries; all others are info records,
                    // and each info record overwrites the statics, so the last one wins.
                    if (!jsonobject.has("success")) {
                        logLong("MyApp", "JSON Object: " + jsonobject.toString());
                        String app_name = jsonobject.getString("app_name");
                        String app_image = jsonobject.getString("app_logo");
                        String app_desc = jsonobject.getString("app_description");
                        String app_version = jsonobject.getString("app_version");
                        String app_author = jsonobject.getString("app_author");
                        String app_contact = jsonobject.getString("app_contact");
                        String app_email = jsonobject.getString("app_email");
                        String app_website = jsonobject.getString("app_website");
                        String app_privacy = jsonobject.getString("app_privacy_policy");
                        String app_dev = jsonobject.getString("app_developed_by");
                        AppConstants.updateStatus = jsonobject.getString("app_update_status");
                        // A non-numeric value throws here and gives "0", while the fields set
                        // above keep their new values.
                        AppConstants.newVersion = Integer.parseInt(jsonobject.getString("app_new_version"));
                        AppConstants.updateDescription = jsonobject.getString("app_update_desc");
                        AppConstants.updateTitle = jsonobject.getString("app_update_title");
                        AppConstants.redirectUrl = jsonobject.getString("app_redirect_url");
                        AppConstants.cancelUpdateStatus = jsonobject.getString("cancel_update_status");
                        AppConstants.confirmUpdateStatus = jsonobject.getString("confirm_update_status");
                        AppConstants.updateConfirmButton = jsonobject.getString("app_update_confirm_button");
                        AppConstants.updateCancelButton = jsonobject.getString("app_update_cancel_button");
                        AppConstants.bannerAdId = jsonobject.getString("banner_ad_id");
                        // parseBoolean is true only for "true" in any letter case; "1" or "yes"
                        // turn ads off.
                        AppConstants.showAds = Boolean.parseBoolean(jsonobject.getString("banner_ad"));
                        AppConstants.fbBannerAdId = jsonobject.getString("fb_banner_ad_id");
                        AppConstants.fbInterstitialAdId = jsonobject.getString("fb_interstital_ad_id");
                        AppConstants.publisherId = jsonobject.getString("publisher_id");
                        AppConstants.packageName = jsonobject.getString("package_name");
                        AppConstants.quoteCategory = new QuoteCategory(app_name, app_image, app_desc, app_version, app_author, app_contact, app_email, app_website, app_privacy, app_dev);
                    } else {
                        this.successCode = jsonobject.getString("success");
                        this.message = jsonobject.getString("msg");
                    }
                }
            }
            // "1" only means the JSON was read; the server's own outcome is in successCode.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        this.listener.onResult(result, this.successCode, this.message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.listener.onStart();
        super.onPreExecute();
    }
}
