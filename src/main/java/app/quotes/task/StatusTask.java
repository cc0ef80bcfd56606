/*
 * Runs one POST request in the background and returns the final "success" and "msg" of the
 * response's "QUOTES_DIARY" array to a StatusCallback. The callback's onStart fires before the
 * request and onResult after it. onResult receives "1" when the array was fully read and "0"
 * otherwise.
 */
package app.quotes.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import app.quotes.callback.StatusCallback;

import com.alvinex.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusTask extends AsyncTask<String, String, String> {

    private RequestBody request;
    private StatusCallback callback;
    /**
     * Starts at "0", with message at "", and onResult receives both unchanged if the array is
     * empty or the request fails before the loop.
     */
    private String success = "0";
    private String message = "";

    public StatusTask(StatusCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String url = "https://quotes-api.example/stickers/php_web_services/api_prayers_31.php";
            String response = HttpUtils.sendPost(url, request);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("QUOTES_DIARY");
            // Each element overwrites success and message, so only the last one reaches onResult; a
            // missing key in any element throws and the task returns "0".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject newObject = jsonArray.getJSONObject(i);
                success = newObject.getString("success");
                message = newObject.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute (String result) {
        // Runs on the main thread after doInBackground, so the callback may update views; it is
        // called for both "1" and "0".
        callback.onResult(result, success,message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute () {
        callback.onStart();
        super.onPreExecute();
    }
}
