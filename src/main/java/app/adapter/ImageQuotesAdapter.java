/*
 * Shows image quotes as rows from layout_quotes_image, followed by one footer row holding a
 * circular progress bar. Each row loads its picture through Picasso from a URL that ApiClient
 * builds from the quote's image name and the latest string, with a per-row spinner shown until the
 * load ends. Taps go to ApiClient.handleClick with the holder's current position. The listener
 * given to ApiClient opens QuoteDetailsImage with a position, the whole list and the isPrayer
 * flag.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ImageQuotesAdapter extends RecyclerView.Adapter {
    public Context context;
    private ArrayList<Quote> quotes;
    private ApiClient helper;
    // The footer holder this adapter created last; hideProgressBar acts on its bar.
    private ProgressViewHolder footer;
    // Set by the prayers list, so the details screen is titled as prayers.
    public boolean isPrayer;

    public ImageQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        // listener is already set here, because field initializers run before the constructor body
        // even though its declaration comes later.
        helper = new ApiClient(context, listener);
    }

    private CategoryClickListener listener = new CategoryClickListener() {
        @Override
        public void onClick(int pos, String action) {
            Intent intent = new Intent(context, QuoteDetailsImage.class);
            intent.putExtra("pos", pos);
            // The full list travels with the position, so pos must be a valid index into it.
            intent.putExtra("arr", quotes);
            intent.putExtra("isPrayer", isPrayer);
            context.startActivity(intent);
        }
    };

    public boolean isFooter(int position) {
        // The footer sits at index size: with 3 quotes, positions 0 to 2 are quotes and position 3
        // is the footer.
        return position == this.quotes.size();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still has a count of 1.
        return quotes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int i) {
        // Type 1 is a quote row and type 0 the footer. onCreateViewHolder branches on the same
        // values, so the two must change together.
        return !isFooter(i) ? 1 : 0;
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private CircularProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = (CircularProgressBar) view.findViewById(R.id.pb);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageQuoteViewHolder) {
            ImageQuoteViewHolder ivh = (ImageQuoteViewHolder) holder;
            // The click reads getAdapterPosition at tap time rather than the bound position, so it
            // stays right after items shift without a rebind.
            ivh.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.handleClick(holder.getAdapterPosition(), "");
                }
            });
            // Made visible on every bind because a recycled holder may still have it hidden from
            // its previous row's finished load.
            ivh.progressBar.setVisibility(View.VISIBLE);
            RequestCreator request = Picasso.get().load(helper.getImageUrl(quotes.get(position).getImageName(),
                    context.getString(R.string.latest)));
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.placeholder);
            // Both callbacks hide the spinner, so it goes away whether or not the image arrived.
            request.into(ivh.imageView, new Callback() {
                @Override
                public void onError(Exception exception) {
                    ((ImageQuoteViewHolder) holder).progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    ((ImageQuoteViewHolder) holder).progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // A count of 1 means the quote list is empty and only the footer is bound, so its
            // spinner is hidden. With quotes present, it is left as it is.
            if (getItemCount() == 1) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        if (type == 1) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_quotes_image, parent, false);
            holder = new ImageQuoteViewHolder(itemView);
        } else {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            // The footer is also stored in the field that hideProgressBar reads. If a later footer
            // holder is created, it replaces the stored one.
            holder = footer = new ProgressViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Touches only the footer bar, so it needs at least one footer holder to have been created
     * first.
     */
    public void hideProgressBar() {
        footer.progressBar.setVisibility(View.GONE);
    }

    class ImageQuoteViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        ProgressBar progressBar;

        ImageQuoteViewHolder(View v) {
            super(v);
            imageView = (RoundedImageView) v.findViewById(R.id.iv_by_cat);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_image_by_cat);
        }
    }
}
