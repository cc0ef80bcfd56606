/*
 * Binds a list of Category items to rows inflated from layout_cat, each showing the item's title
 * and a rounded thumbnail that Picasso loads from the item's image URL. On every bind, ApiClient
 * also builds a second URL from the image name and the categories string. A new
 * CategoryListImageTask downloads that bitmap in the background, and onPostExecute passes it to
 * Palette on the main thread. The adapter holds the caller's list by reference, so it shows
 * whatever that list holds when RecyclerView rebinds.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.alvinex.christian.R;
import com.alvinex.utils.ApiClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.palette.graphics.Palette;

import app.quotes.model.Category;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryListViewHolder> {
    public Context context;
    private ArrayList<Category> items;
    private ApiClient helper;

    public CategoryListAdapter(Context context, ArrayList<Category> items) {
        this.items = items;
        this.context = context;
        helper = new ApiClient(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if items before it are inserted or removed.
        return position;
    }

    public String getCategoryName(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list. It returns the
        // category name, which can differ from the title the row shows.
        return items.get(position).getName();
    }

    @Override
    public void onBindViewHolder(CategoryListViewHolder holder, final int position) {
        try {
            // The placeholder shows until the fitted, center-cropped image arrives. A new request
            // into a recycled view replaces any still pending for it.
            RequestCreator request = Picasso.get().load(items.get(position).getImageUrl());
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.placeholder);
            request.into(holder.thumbnailView);

            holder.titleView.setText(items.get(position).getTitle());
            // Each bind needs its own task because an AsyncTask instance runs only once. Tasks
            // started with execute run one at a time on a shared executor.
            CategoryListImageTask categoryImageTask = new CategoryListImageTask(holder.categoryView);
            categoryImageTask.execute(new String[]{helper.getImageUrl(items.get(position).getImageName(),
                    context.getString(R.string.categories))});
        } catch (Exception e) {
            // A failure anywhere in the bind is printed and ignored, so one bad item leaves its
            // row partly bound instead of breaking the list.
            e.printStackTrace();
        }
    }

    @Override
    public CategoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_cat, parent, false);
        return new CategoryListViewHolder(itemView);
    }

    class CategoryListViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RoundedImageView thumbnailView;
        View categoryView;

        CategoryListViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textView);
            thumbnailView = (RoundedImageView) v.findViewById(R.id.imageView_cat);
            categoryView = v.findViewById(R.id.view_cat);
        }
    }

    /**
     * Downloads the bitmap in doInBackground and processes it with Palette on the main thread.
     */
    public class CategoryListImageTask extends AsyncTask<String, String, String> {
        Bitmap bitmap;
        View imageView;

        CategoryListImageTask(View view) {
            imageView = view;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread. The result is kept in a field because the method returns
            // null, and onPostExecute reads it on the main thread.
            bitmap = helper.getBitmapFromUrl(urls[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any exception from starting Palette, such as from a failed download, is printed and
            // dropped.
            try {
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        palette.getVibrantColor(0);
                    }
                });
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
