/*
 * Builds the image upload form and holds the two static helpers that both upload tabs share.
 * loadCategories fills the spinner in the background. The pick button starts a content chooser
 * whose result is copied to a cache file, and upload checks that file before calling send. send
 * checks the category and login, then posts the request behind a progress dialog. The categories
 * list and the spinner entries are built in the same order, which lets send map the selected
 * position straight to a category id.
 */
package app.quotes.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alvinex.christian.LoginActivity;
import com.alvinex.christian.R;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppConstants;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

import app.quotes.callback.CategoryTypesCallback;
import app.quotes.callback.StatusCallback;
import app.quotes.model.Category;
import app.quotes.task.CategoriesTask;
import app.quotes.task.StatusCheckTask;

/**
 * Image tab of UploadQuotes: picks an image and an image category and sends them as
 * "upload_image_quote".
 */
public class UploadWallpaperFragment extends Fragment {

    /**
     * Request code tying the chooser started by the pick button to the check in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    ImageView imageView;
    Spinner categorySpinner;
    ArrayList<Category> categories = new ArrayList<>();
    /**
     * Null until a pick has been copied successfully; upload refuses to send while it is null.
     */
    File imageFile;

    public Fragment newInstance(int position) {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_wallpaper, container, false);
        imageView = view.findViewById(R.id.iv_upload);
        categorySpinner = view.findViewById(R.id.spinner_category);
        Button pickButton = view.findViewById(R.id.btn_pick_image);
        Button uploadButton = view.findViewById(R.id.btn_upload);

        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        loadCategories(this, categorySpinner, categories, false);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI leave imageFile and the
        // preview unchanged.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // The picked content is copied to a cache file because buildRequest takes a File;
                // the current milliseconds give each copy a distinct name.
                File file = new File(getActivity().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
                FileUtils.copyInputStreamToFile(getActivity().getContentResolver().openInputStream(data.getData()), file);
                imageFile = file;
                imageView.setImageURI(Uri.fromFile(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void upload() {
        if (imageFile == null) {
            Toast.makeText(getActivity(), getString(R.string.select_image), Toast.LENGTH_SHORT).show();
            return;
        }
        // Image uploads send an empty quote text; the file goes into the multipart body.
        send(this, categorySpinner, categories, "upload_image_quote", "", imageFile);
    }

    /** Fills the spinner with the image (or text) categories of get_cat_list, kept in categories. */
    static void loadCategories(final Fragment fragment, final Spinner spinner, final ArrayList<Category> categories, final boolean text) {
        new CategoriesTask(new CategoryTypesCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message, ArrayList<Category> imageCategories, ArrayList<Category> textCategories) {
                // Skips the update when the fragment is no longer attached or the request failed,
                // so the spinner keeps whatever adapter it had.
                if (fragment.getActivity() != null && result.equals("1")) {
                    categories.clear();
                    // The list object is refilled in place, since callers hold the same reference
                    // and send indexes into it later.
                    categories.addAll(text ? textCategories : imageCategories);
                    ArrayList<String> names = new ArrayList<>();
                    for (Category category : categories) {
                        names.add(category.getTitle());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_spinner_item, names);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                }
            }
        }, new ApiClient(fragment.getActivity()).buildRequest("get_cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Sends an upload in the chosen category and shows the server's message; asks for a category first, and for a
     * login (LoginActivity with "from" = "app", which comes back here) when no user is logged in.
     */
    static void send(final Fragment fragment, Spinner spinner, ArrayList<Category> categories, String method, String text, File file) {
        // An empty spinner reports -1 here, for example when categories have not loaded or their
        // request failed.
        if (spinner.getSelectedItemPosition() < 0) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.select_category), Toast.LENGTH_SHORT).show();
            return;
        }
        // The login screen opens instead of uploading; nothing is queued, so the user must press
        // upload again afterwards.
        if (!AppConstants.isLoggedIn) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            intent.putExtra("from", "app");
            fragment.startActivity(intent);
            return;
        }
        // The same index is valid in categories and in the spinner, because loadCategories builds
        // the names in list order.
        String catId = categories.get(spinner.getSelectedItemPosition()).getId();
        final ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity());
        progressDialog.setMessage(fragment.getString(R.string.loading));
        new StatusCheckTask(new StatusCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String success, String message) {
                progressDialog.dismiss();
                // Result "1" shows the server's message whatever the success code; any other
                // result shows the generic server error.
                Toast.makeText(fragment.getActivity(), result.equals("1") ? message : fragment.getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            }
        }, new ApiClient(fragment.getActivity()).buildRequest(method, 0, AppConstants.currentUser.getId(), "", "", "",
                catId, text, "", "", "", "", "", "", file)).execute();
    }
}
