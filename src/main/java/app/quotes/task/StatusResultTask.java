/*
 * Sends a request whose reply is only a status. The listener's onStart runs before the POST, and
 * onResult runs after it on the main thread with "1" when the JSON was read or "0" otherwise, plus
 * the success code and message.
 */
package app.quotes.task;

import android.os.AsyncTask;

import com.alvinex.utils.HttpUtils;

import app.quotes.callback.StatusCallback;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusResultTask extends AsyncTask<String, String, String> {
    private String successCode = "0";
    private String message = "";
    private StatusCallback listener;
    private RequestBody request;

    public StatusResultTask(StatusCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String res = HttpUtils.sendPost("https://api.example/stickers/php_web_services/api_prayers_31.php", request);
            JSONObject jsonRootObject = new JSONObject(res);
            JSONArray jsonArray = jsonRootObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject quoteObj = jsonArray.getJSONObject(i);
                // With several entries the last one wins; with none, the defaults "0" and "" are
                // reported with result "1".
                this.successCode = quoteObj.getString("success");
                this.message = quoteObj.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the POST or from reading a key lands here, and the codes read so
            // far are still passed on.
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
