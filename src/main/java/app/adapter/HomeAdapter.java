/*
 * Shows quotes as image-only rows from layout_qutoes_home, one per quote, with no click handling.
 * Each bind asks ApiClient for a URL built from the quote's image name and the home string.
 * Picasso then loads that URL, fitted and center-cropped, into the row's rounded image view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.alvinex.christian.R;
import com.alvinex.utils.ApiClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.quotes.model.Quote;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {
    public Context context;
    private ArrayList<Quote> quotes;
    private ApiClient helper;

    public HomeAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        helper = new ApiClient(context);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items before them change.
        return position;
    }

    @Override
    public void onBindViewHolder(final HomeViewHolder holder, final int position) {
        // A new load into the same view replaces any request still pending for it, and the
        // placeholder covers the wait. As a result, a recycled row does not keep the previous
        // quote's image.
        RequestCreator request = Picasso.get().load(helper.getImageUrl(quotes.get(position).getImageName(),
                context.getString(R.string.home)));
        request.fit();
        request.centerCrop();
        request.placeholder(R.drawable.placeholder);
        request.into(holder.imageView);
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_qutoes_home, parent, false);
        return new HomeViewHolder(itemView);
    }

    class HomeViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;

        HomeViewHolder(View v) {
            super(v);
            imageView = (RoundedImageView) v.findViewById(R.id.iv_quotes_home);
        }
    }
}
