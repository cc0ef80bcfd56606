/*
 * Lets the user crop the image at AppConstants.imageUri and set the crop as the device wallpaper.
 * onCreate loads the image into the crop view and wires the floating button to showSetOptions,
 * which opens a bottom sheet with home, lock and both choices. Each choice starts a fresh
 * SetWallpaperTask with a target string. Its onPreExecute takes the crop on the UI thread into
 * croppedBitmap, doInBackground hands that bitmap to WallpaperManager, and onPostExecute reports
 * the outcome. croppedBitmap and optionsSheet are the state shared between the activity and the
 * task.
 */
package com.alvinex.christian;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppConstants;
import com.theartofdev.edmodo.cropper.CropImageView;

public class SetWallpaperActivity extends AppCompatActivity {

    CropImageView cropView;
    ApiClient windowStyler;
    ProgressDialog progressDialog;
    FloatingActionButton setWallpaperButton;
    /**
     * Written in onPreExecute on the UI thread and read in doInBackground, so the crop is captured
     * before the background work starts.
     */
    Bitmap croppedBitmap;
    /**
     * Replaced on every showSetOptions call; onPostExecute dismisses whichever sheet was created
     * last.
     */
    BottomSheetDialog optionsSheet;

    public void showSetOptions() {
        View view = getLayoutInflater().inflate(R.layout.layout_set_wall_op, null);
        optionsSheet = new BottomSheetDialog(SetWallpaperActivity.this);
        optionsSheet.setContentView(view);
        // Clears the sheet container's default background so only the inflated layout's own
        // background shows.
        optionsSheet.getWindow().findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        optionsSheet.show();
        // These lookups run on the sheet after setContentView, so they find the views of
        // layout_set_wall_op.
        TextView home = optionsSheet.findViewById(R.id.tv_set_home);
        TextView lock = optionsSheet.findViewById(R.id.tv_set_lock);
        TextView both = optionsSheet.findViewById(R.id.tv_set_all);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per tap is needed because an AsyncTask instance can be executed only
                // once.
                new SetWallpaperTask().execute("home");
            }
        });
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SetWallpaperTask().execute("lock");
            }
        });
        both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SetWallpaperTask().execute("all");
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);
        windowStyler = new ApiClient(this);
        windowStyler.setupWindow(getWindow());
        windowStyler.styleWindow(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        ImageView back = (ImageView) findViewById(R.id.iv_back_crop);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setColorFilter(Color.BLACK);
        cropView = (CropImageView) findViewById(R.id.iv_crop);
        setWallpaperButton = (FloatingActionButton) findViewById(R.id.button_setwallpaper);
        cropView.setImageUriAsync(AppConstants.imageUri);

        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetOptions();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Async task to set wallpaper.
    private class SetWallpaperTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                // Sets the offset step size to zero in both directions before the bitmap is
                // applied.
                myWallpaperManager.setWallpaperOffsetSteps(0, 0);
                // The setBitmap overload that takes FLAG_SYSTEM or FLAG_LOCK exists only from API
                // 24. Below that a single call sets the wallpaper whatever option was tapped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A target string other than the three cases sets nothing, yet still returns
                    // "1".
                    switch (params[0]) {
                        case "home":
                            // A null crop hint uses the whole bitmap, and true allows the
                            // wallpaper to be backed up.
                            myWallpaperManager.setBitmap(croppedBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                            break;
                        case "lock":
                            myWallpaperManager.setBitmap(croppedBitmap, null, true, WallpaperManager.FLAG_LOCK);
                            break;
                        case "all":
                            // The single-argument form applies the bitmap to both home and lock
                            // screens.
                            myWallpaperManager.setBitmap(croppedBitmap);
                            break;
                    }
                } else {
                    myWallpaperManager.setBitmap(croppedBitmap);
                }
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String s) {

            if (s.equals("1")) {
                Toast toast = Toast.makeText(SetWallpaperActivity.this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 250);
                toast.show();
                // Only success closes the screen, with its options sheet. On failure the crop stays
                // open so another option can be tried.
                optionsSheet.dismiss();
                finish();
            } else {
                Toast toast = Toast.makeText(SetWallpaperActivity.this, getString(R.string.err_set_wall), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 250);
                toast.show();
            }

            // Runs on both branches, so the loading dialog is dismissed even after finish() has
            // been requested.
            progressDialog.dismiss();
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            // getCroppedImage reads the view, so it is called here on the UI thread and not in
            // doInBackground.
            croppedBitmap = cropView.getCroppedImage();
            super.onPreExecute();
        }
    }
}
