/*
 * Wraps a Context, and optionally a click listener, so screens can reuse one set of helpers.
 * buildRequest produces the multipart body that the tasks post. handleImageAction fetches the
 * image through getBitmapFromUrl on a background thread and writes it as a PNG. Back on the main
 * thread, it shares the file, opens the wallpaper screen or just reports the save. The other
 * methods are single-step wrappers over the context, window, preferences and ad views.
 */
package com.alvinex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alvinex.christian.R;
import com.alvinex.christian.SetWallpaperActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.quotes.callback.CategoryClickListener;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Shared helpers of the screens: the signed API request, window colours, dialogs and toasts, image
 * save/share/wallpaper actions, banner ads and small encodings.
 */
public class ApiClient {
    private Context context;
    /**
     * Null unless the two-argument constructor was used; handleClick depends on it.
     */
    private CategoryClickListener clickListener;

    public ApiClient(Context context) {
        this.context = context;
    }

    public ApiClient(Context context, CategoryClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Builds the multipart body of an API call: the signed JSON of the method, page and slots,
     * base64-encoded in the form field "data", plus the file as part "file" when one is given.
     */
    public RequestBody buildRequest(String method, int page, String userId, String quoteId, String searchText,
                                    String like, String catId, String quote, String email, String password,
                                    String name, String phone, String extra1, String extra2, File file) {
        // Starts from the signer's @Expose fields only, then adds the call's fields; a property
        // added later with the same name replaces the earlier one.
        JsonObject json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(new RequestSigner()).getAsJsonObject();
        // Every slot is always sent, so callers pass "" for slots a method does not need; a null
        // string is stored as a JSON null.
        json.addProperty("method_name", method);
        json.addProperty("page", page);
        json.addProperty("user_id", userId);
        json.addProperty("quote_id", quoteId);
        json.addProperty("search_text", searchText);
        json.addProperty("like", like);
        json.addProperty("cat_id", catId);
        json.addProperty("quote", quote);
        json.addProperty("email", email);
        json.addProperty("password", password);
        json.addProperty("name", name);
        json.addProperty("phone", phone);
        json.addProperty("extra1", extra1);
        json.addProperty("extra2", extra2);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The server gets one encoded field instead of one form field per slot, so adding a slot
        // only needs another addProperty above.
        builder.addFormDataPart("data", RequestSigner.base64Encode(json.toString()));
        // A null file gives a body without a file part, as for text uploads and category requests.
        if (file != null) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/*")));
        }
        return builder.build();
    }

    public void setupWindow(Window window) {
        // Clearing translucent status and enabling system bar backgrounds are what let
        // styleWindow's setStatusBarColor take effect, so this goes first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void styleWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /**
     * Requires an instance made with the listener constructor; with the other constructor
     * clickListener is null and this call throws.
     */
    public void handleClick(int position, String action) {
        clickListener.onClick(position, action);
    }

    /**
     * "save" stores the image in the app's pictures folder, "share" sends it through a chooser,
     * "setwall" stores it and opens SetWallpaperActivity on it. The last argument is not used.
     */
    public void handleImageAction(final String action, final String imageUrl, String x) {
        new AsyncTask<String, String, File>() {
            @Override
            protected File doInBackground(String... strings) {
                Bitmap bitmap = getBitmapFromUrl(imageUrl);
                if (bitmap == null) {
                    return null;
                }
                // The file name is the URL's last segment without its extension, with spaces
                // turned to underscores; e.g. ".../my pic.jpg" gives "my_pic.png". The same URL
                // always maps to the same file, which is overwritten.
                String name = Uri.parse(imageUrl).getLastPathSegment();
                name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name.replace(" ", "_") + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect and the bitmap is
                    // written in full.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // A null file covers a failed download, a failed decode and a failed write alike.
                if (file == null) {
                    showToast(context.getString(R.string.err_server));
                } else if (action.equals("share")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
                } else if (action.equals("setwall")) {
                    // The URI is passed through this shared static field, not an Intent extra, so
                    // it is set before the activity starts.
                    AppConstants.imageUri = Uri.fromFile(file);
                    context.startActivity(new Intent(context, SetWallpaperActivity.class));
                } else {
                    showToast(context.getString(R.string.image_saved));
                }
            }
        }.execute();
    }

    public void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The device's ANDROID_ID, or else a random id made once and kept in the preferences.
     */
    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back when ANDROID_ID is missing or empty. The first fallback call stores a random
        // UUID, so later calls return the same value.
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline.
        return info != null && info.isConnected();
    }

    public void showBannerAd(LinearLayout layout) {
        // Nothing is added when ads are off, so the layout is left untouched.
        if (AppConstants.showAds) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConstants.bannerAdId);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public String getImageUrl(String name, String section) {
        // Plain concatenation with no escaping: name "a.jpg" yields the base followed directly by
        // "a.jpg".
        return AppConstants.imagesUrl + name;
    }

    public Bitmap getBitmapFromUrl(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and handleImageAction treats
            // that like a network failure.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String encode(String s) {
        // Encodes the UTF-8 bytes as Base64 without line breaks; e.g. "hi" becomes "aGk=".
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String decode(String s) {
        // Inverse of encode; malformed input makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
