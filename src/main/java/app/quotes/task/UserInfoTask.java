/*
 * Fetches the current user's profile in the background and stores it as a UserInfo in the static
 * AppConstants.currentUser, then reports to a StatusCallback. onStart fires before the request.
 * onResult follows with "1" if every element was parsed and "0" if anything threw. message is
 * never assigned here, so onResult always receives "" for it.
 */
package app.quotes.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import app.quotes.callback.StatusCallback;

import com.alvinex.utils.AppConstants;
import com.alvinex.utils.HttpUtils;

import app.quotes.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoTask extends AsyncTask<String, String, String> {

    private RequestBody request;
    private StatusCallback callback;
    private String success = "0";
    private String message = "";

    public UserInfoTask(StatusCallback callback, RequestBody request) {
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
                // success is taken before user_id is read, so an element without user_id throws
                // after success was set; the result is then "0" with that success value.
                success = newObject.getString("success");
                String userId = newObject.getString("user_id");
                if (userId != null) {
                    //User Info is deserialized here and stored in memory
                    String name = newObject.getString("name");
                    String email = newObject.getString("email");
                    String phone = newObject.getString("phone");
                    UserInfo currentUser = new UserInfo(userId, name, email, phone);
                    // Replaces any earlier user; with several elements the last one parsed is
                    // kept. The static field is written here on the background thread.
                    AppConstants.currentUser = currentUser;
                }
                else {
                    success ="0";
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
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
