/*
 * Shows text quotes as rows from layout_quotes_text, followed by one footer row with a circular
 * progress bar. Quote rows send taps from their text or share area to ApiClient.handleClick with
 * the current position and the list or share action. The listener handed to ApiClient turns share
 * into a plain-text send intent, with an optional download link taken from preferences. It turns
 * list into QuoteDetailsText, opened with the position and the whole list. Callers hide the footer
 * spinner through hideProgressBar once it has been created.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvinex.christian.QuoteDetailsText;
import com.alvinex.christian.R;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppUtils;

import app.quotes.callback.CategoryClickListener;
import app.quotes.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class TextQuotesAdapter extends RecyclerView.Adapter {
    public Context context;
    SharedPreferences preferences;
    private ArrayList<Quote> quotes;
    private ApiClient helper;
    // The footer holder this adapter created last; hideProgressBar acts on its bar.
    private TextProgressViewHolder footer;
    CategoryClickListener listener = new CategoryClickListener() {
        @Override
        public void onClick(int pos, String action) {
            // 65535 matches neither case below, so unknown actions fall through both switches with
            // no effect.
            char c = (char) -1;
            // Each case checks equals after the hash matches, so only the exact strings list and
            // share choose an action.
            switch (action.hashCode()) {
                case 3322014:
                    if (action.equals("list"))
                        c = 1;
                    break;
                // A default placed between cases does not change which case matches. It only
                // breaks, leaving c unchanged.
                default:
                    break;
                case 109400031:
                    if (action.equals("share"))
                        c = 0;
                    break;
            }

            switch (c) {
                case 0:
                    // The preference file is read at each share, so a changed send_download_link
                    // takes effect immediately.
                    preferences = context.getSharedPreferences("MyPref",
                            Context.MODE_PRIVATE);
                    // A missing key reads as true, so the link is appended unless it has been
                    // explicitly turned off.
                    Boolean sendDownloadLink = preferences.getBoolean(
                            "send_download_link", true);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            context.getResources().getString(R.string.share_via));
                    // With the link on, the quote is followed by a blank line, the get_more_wall
                    // string, a colon, and the store link on a new line. Otherwise only the quote
                    // is sent.
                    intent.putExtra(Intent.EXTRA_TEXT,
                            sendDownloadLink ? quotes.get(pos).getText()
                                    + "\n\n"
                                    + context.getResources().getString(
                                    R.string.get_more_wall)
                                    + ": \nhttps://play.google.com/store/apps/details?id=com.alvinex.christian"
                                    : quotes.get(pos).getText());

                    context.startActivity(Intent.createChooser(intent,
                            context.getResources().getString(R.string.share_via)));
                    break;
                case 1:
                    Intent textIntent = new Intent(context, QuoteDetailsText.class);
                    textIntent.putExtra("pos", pos);
                    // The details screen gets the full list, so pos must be a valid index into it.
                    textIntent.putExtra("arr", quotes);
                    context.startActivity(textIntent);
                    break;
            }
        }
    };

    public TextQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        new AppUtils(context);
        // listener is already initialized here, because field initializers run before the
        // constructor body.
        helper = new ApiClient(context, listener);
    }

    private boolean isFooter(int i) {
        // With 2 quotes, position 2 is the footer and positions 0 and 1 are quotes.
        return i == quotes.size();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still yields a count of 1.
        return quotes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int i) {
        // Type 1 is a quote row and type 0 the footer. onCreateViewHolder branches on these same
        // values.
        return !isFooter(i) ? 1 : 0;
    }

    /**
     * Quote rows get their text and two click listeners. The footer is touched only when the count
     * is 1, meaning the list is empty, and then its spinner is hidden.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextQuoteViewHolder) {
            TextQuoteViewHolder tvh = (TextQuoteViewHolder) holder;
            tvh.quoteView.setText(quotes.get(position).getText());

            tvh.textLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read when the tap happens, so the action targets the
                    // row's current place even after items shift.
                    helper.handleClick(holder.getAdapterPosition(), "list");
                }
            });

            tvh.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.handleClick(holder.getAdapterPosition(), "share");
                }
            });
        } else if (getItemCount() == 1) {
            ((TextProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        if (type == 1) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_quotes_text, parent, false);
            holder = new TextQuoteViewHolder(itemView);
        } else {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            // Each footer holder created replaces the stored one that hideProgressBar uses.
            holder = footer = new TextProgressViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Uses the footer's bar, so a footer holder must have been created before this is called.
     */
    public void hideProgressBar() {
        footer.progressBar.setVisibility(View.GONE);
    }

    class TextQuoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout textLayout;
        LinearLayout shareLayout;
        TextView quoteView;

        TextQuoteViewHolder(View v) {
            super(v);
            textLayout = (LinearLayout) v.findViewById(R.id.ll_text);
            shareLayout = (LinearLayout) v.findViewById(R.id.ll_text_share);
            quoteView = (TextView) v.findViewById(R.id.tv_quote);
        }
    }

    private static class TextProgressViewHolder extends RecyclerView.ViewHolder {
        private CircularProgressBar progressBar;

        private TextProgressViewHolder(View view) {
            super(view);
            progressBar = (CircularProgressBar)view.findViewById(R.id.pb);
        }
    }
}
