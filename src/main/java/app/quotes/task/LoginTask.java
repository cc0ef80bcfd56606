/*
 * Sends a login request in the background and reports the outcome. onStart runs before the
 * request, and onResult runs on the main thread with "1" or "0", the server's success code, a
 * message, and the user's id and name.
 */
package app.quotes.task;

import android.os.AsyncTask;

import com.alvinex.utils.HttpUtils;

import app.quotes.callback.LoginCallback;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, String> {
    private String userId = "";
    private String userName = "", successCode = "0";
    private String message = "";
    private LoginCallback listener;
    private RequestBody request;

    public LoginTask(LoginCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String res = HttpUtils.sendPost("https://api.example/stickers/php_web_services/api_prayers_31.php", this.request);
            JSONObject jsonRootObject = new JSONObject(res);
            JSONArray jsonArray = jsonRootObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject quoteObj = jsonArray.getJSONObject(i);
                // Every entry sets the success code, so with several entries the last one decides
                // what is reported.
                this.successCode = quoteObj.getString("success");
                // On "1" only the id and name are read and the message stays ""; on any other code
                // only msg is read and the id and name stay "".
                if (this.successCode.equals("1")) {
                    this.userId = quoteObj.getString("user_id");
                    this.userName = quoteObj.getString("name");
                } else {
                    this.message = quoteObj.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when the success key is missing, which throws before any field of that
            // entry is set.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        this.listener.onResult(result, this.successCode, this.message, this.userId, this.userName);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        this.listener.onStart();
        super.onPreExecute();
    }
}
