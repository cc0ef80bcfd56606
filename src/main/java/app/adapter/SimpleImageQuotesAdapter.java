/*
 * Shows image quotes as rows from layout_quotes_image, one per quote, with no footer. Rows whose
 * quote has an image name get a Picasso load from the ApiClient URL, with a spinner shown until
 * the load ends. Rows without one get the placeholder. Taps go to ApiClient.handleClick with the
 * holder's current position. The listener given to ApiClient opens QuoteDetailsImage with a
 * position and the whole list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.alvinex.christian.QuoteDetailsImage;
import com.alvinex.christian.R;
import com.alvinex.utils.ApiClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.quotes.callback.CategoryClickListener;
import app.quotes.model.Quote;

import java.util.ArrayList;

public class SimpleImageQuotesAdapter extends RecyclerView.Adapter {
    public Context context;
    private ArrayList<Quote> quotes;
    private ApiClient helper;
    private CategoryClickListener listener = new CategoryClickListener() {
        @Override
        public void onClick(int pos, String action) {
            Intent intent = new Intent(context, QuoteDetailsImage.class);
            intent.putExtra("pos", pos);
            // The whole list is sent with the position, so pos must index into it.
            intent.putExtra("arr", quotes);
            context.startActivity(intent);
        }
    };

    public SimpleImageQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        // listener is non-null here, because field initializers run before the constructor body.
        helper = new ApiClient(context, listener);
    }

    @Override
    public int getItemCount() {
        // No footer row, so the count equals the list size, and an empty list shows nothing.
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder makes only SimpleImageViewHolder instances, so the cast holds for
        // every bind.
        final SimpleImageViewHolder ivh = (SimpleImageViewHolder) holder;
        ivh.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so the tap acts on the row's current place in
                // the list.
                helper.handleClick(holder.getAdapterPosition(), "");
            }
        });
        // Reset to visible on each bind because a reused holder may have it hidden from an earlier
        // row.
        ivh.progressBar.setVisibility(View.VISIBLE);
        // With no image name, no request is made: the row shows the placeholder without a spinner.
        if (quotes.get(position).getImageName() != null) {
            RequestCreator request = Picasso.get().load(helper.getImageUrl(quotes.get(position).getImageName(),
                    context.getString(R.string.latest)));
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.placeholder);
            // Either outcome hides the spinner, so a failed load does not leave it showing.
            request.into(ivh.imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    ((SimpleImageViewHolder) holder).progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    ((SimpleImageViewHolder) holder).progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Cancelling matters for recycled holders. A load still pending from the row this
            // holder showed before would otherwise finish later and overwrite the placeholder.
            Picasso.get().cancelRequest(ivh.imageView);
            ivh.imageView.setImageResource(R.drawable.placeholder);
            ivh.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_quotes_image, parent, false);
        return new SimpleImageViewHolder(itemView);
    }

    class SimpleImageViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        ProgressBar progressBar;

        SimpleImageViewHolder(View v) {
            super(v);
            imageView = (RoundedImageView) v.findViewById(R.id.iv_by_cat);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_image_by_cat);
        }
    }
}
