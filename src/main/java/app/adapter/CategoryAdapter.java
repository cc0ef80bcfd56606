/*
 * Binds a list of Category items to rows inflated from layout_category. Each row shows the item's
 * title and a rounded thumbnail that Picasso loads from the item's image URL. Each bind also
 * builds a second URL with ApiClient, from the item's image name and the categories string. A new
 * CategoryImageTask downloads that bitmap off the main thread and passes it to Palette. The list
 * is kept by reference, so the rows reflect its current contents whenever RecyclerView rebinds.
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

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    public Context context;
    private ArrayList<Category> items;
    private ApiClient helper;

    public CategoryAdapter(Context context, ArrayList<Category> items) {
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
        // The id is just the position, so an item's id moves when items before it are added or
        // removed.
        return position;
    }

    public String getCategoryName(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside 0..size-1. This
        // returns the name, while rows display the title.
        return items.get(position).getName();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        try {
            // fit() scales the image to the view's measured size. The placeholder covers the wait,
            // and a new load into a reused view replaces its pending one, so a recycled row does
            // not keep the previous picture.
            RequestCreator request = Picasso.get().load(items.get(position).getImageUrl());
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.placeholder);
            request.into(holder.thumbnailView);

            holder.titleView.setText(items.get(position).getTitle());
            // A fresh task is made on each bind because an AsyncTask can be executed only once.
            // Tasks started with execute share one serial background executor, so rows queue
            // behind each other.
            CategoryImageTask categoryImageTask = new CategoryImageTask(holder.categoryView);
            categoryImageTask.execute(new String[]{helper.getImageUrl(items.get(position).getImageName(),
                    context.getString(R.string.categories))});
        } catch (Exception e) {
            // Any exception is printed and swallowed, leaving the row as far as it was bound
            // instead of failing the list.
            e.printStackTrace();
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RoundedImageView thumbnailView;
        View categoryView;

        CategoryViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textView);
            thumbnailView = (RoundedImageView) v.findViewById(R.id.imageView_cat);
            categoryView = v.findViewById(R.id.view_cat);
        }
    }

    /**
     * Fetches a bitmap off the main thread, then hands it to Palette in onPostExecute on the main
     * thread.
     */
    public class CategoryImageTask extends AsyncTask<String, String, String> {
        Bitmap bitmap;
        View imageView;

        CategoryImageTask(View view) {
            imageView = view;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs on a background thread. The bitmap goes into a field because doInBackground
            // returns null and onPostExecute reads the field back on the main thread.
            bitmap = helper.getBitmapFromUrl(urls[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Exceptions raised while starting palette generation are printed and swallowed, so
            // the task ends without affecting the row.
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
