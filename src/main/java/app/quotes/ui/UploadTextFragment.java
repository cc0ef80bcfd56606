/*
 * Builds the text upload form and loads text categories into its spinner through
 * UploadWallpaperFragment.loadCategories. When the button is pressed, it checks the quote and
 * hands it to UploadWallpaperFragment.send. The categories field is filled asynchronously by that
 * loader and indexed by the spinner's selected position, so the two must stay in the same order.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alvinex.christian.R;

import java.util.ArrayList;

import app.quotes.model.Category;

/**
 * Text tab of UploadQuotes: sends the written quote with a text category as "upload_text_quote".
 */
public class UploadTextFragment extends Fragment {

    EditText quoteField;
    Spinner categorySpinner;
    ArrayList<Category> categories = new ArrayList<>();

    /**
     * Returns this same instance, whatever the position.
     */
    public Fragment newInstance(int position) {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_text, container, false);
        quoteField = view.findViewById(R.id.et_quote);
        categorySpinner = view.findViewById(R.id.spinner_category);
        Button uploadButton = view.findViewById(R.id.btn_upload);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        // Passing true selects the text categories; the list is refilled in place when the request
        // returns.
        UploadWallpaperFragment.loadCategories(this, categorySpinner, categories, true);

        return view;
    }

    private void upload() {
        String text = quoteField.getText().toString().trim();
        // Input that is empty after trimming, such as "   ", stops here with a toast and sends
        // nothing.
        if (text.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.enter_quote), Toast.LENGTH_SHORT).show();
            return;
        }
        // No file is attached, so the request body carries only the encoded fields, with the quote
        // in its quote slot.
        UploadWallpaperFragment.send(this, categorySpinner, categories, "upload_text_quote", text, null);
    }
}
