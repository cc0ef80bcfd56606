/*
 * Posts a request off the main thread and reports the "success" and "msg" values from the
 * response's "QUOTES_DIARY" array to a StatusCallback. onStart runs before the request. onResult
 * runs after it with "1" if parsing completed or "0" if anything threw, plus the last element's
 * values.
 */
package app.quotes.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import app.quotes.callback.StatusCallback;

import com.alvinex.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusCheckTask extends AsyncTask<String, String, String> {
    private RequestBody request;
    private StatusCallback callback;
    private String success =  "0";
    private String message = "";

    public StatusCheckTask(StatusCallback callback, RequestBody request) {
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
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject newObject = jsonArray.getJSONObject(i);
                // Each element overwrites both fields, so the last one wins; with an empty array
                // they keep "0" and "".
                success = newObject.getString("success");
                message = newObject.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Network or JSON failures land here, and onResult still receives whatever success and
        // message held when the exception occurred.
        return "0";
    }

    @Override
    protected void onPostExecute (String result) {
        callback.onResult(result, success,message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute () {
        callback.onStart();
        super.onPreExecute();
    }
}
