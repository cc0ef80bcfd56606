/*
 * Shows text quotes as rows from layout_quotes_text, each with a text area and a share area. Both
 * areas send their tap to ApiClient.handleClick with the holder's current position and an action
 * string, either list or share. The listener given to ApiClient maps those actions. For share, it
 * builds a plain-text send intent and appends a download link unless the stored preference turns
 * that off. For list, it opens QuoteDetailsText with the position and the whole list.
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

import java.util.ArrayList;

public class SimpleTextQuotesAdapter extends RecyclerView.Adapter {
    public Context context;
    SharedPreferences preferences;
    CategoryClickListener listener = new CategoryClickListener() {
        @Override
        public void onClick(int pos, String action) {
            // (char) -1 is 65535, a value neither case below matches, so any action other than
            // list or share does nothing.
            char c = (char) -1;
            // The hash switch narrows the choice and equals confirms it, so a different string
            // that happens to share a hash code selects nothing.
            switch (action.hashCode()) {
                case 3322014:
                    if (action.equals("list")) {
                        c = 1;
                    }
                    break;
                case 109400031:
                    if (action.equals("share")) {
                        c = 0;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    // Preferences are read on each share, so a change to send_download_link
                    // applies to the next share without recreating the adapter.
                    preferences = context.getSharedPreferences("MyPref",
                            Context.MODE_PRIVATE);
                    // If the key was never stored, the default of true means the link is added.
                    Boolean sendDownloadLink = preferences.getBoolean(
                            "send_download_link", true);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            context.getResources().getString(R.string.share_via));
                    // With the link on, the text is the quote, a blank line, the get_more_wall
                    // string, a colon, and the store link on its own line. Otherwise it is the
                    // quote alone.
                    intent.putExtra(Intent.EXTRA_TEXT,
                            sendDownloadLink ?
                                    quotes.get(pos).getText()
                                            + "\n\n"
                                            + context.getResources().getString(R.string.get_more_wall)
                                            + ": \nhttps://play.google.com/store/apps/details?id=com.alvinex.christian"
                                    :
                                    quotes.get(pos).getText());

                    // The chooser asks for a target app every time instead of using a remembered
                    // default.
                    context.startActivity(Intent.createChooser(intent,
                            context.getResources().getString(R.string.share_via)));
                    break;
                case 1:
                    Intent textIntent = new Intent(context, QuoteDetailsText.class);
                    textIntent.putExtra("pos", pos);
                    // pos is an index into arr, so it must lie within 0..size-1.
                    textIntent.putExtra("arr", quotes);
                    context.startActivity(textIntent);
                    break;
            }
        }
    };
    private ArrayList<Quote> quotes;
    private ApiClient helper;

    public SimpleTextQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        helper = new ApiClient(context, listener);
        new AppUtils(context);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SimpleTextQuoteViewHolder tvh = (SimpleTextQuoteViewHolder) holder;
        // Listeners are set again on each bind. They read the position at tap time, so a reused
        // holder acts on the row it currently shows.
        tvh.quoteView.setText(quotes.get(position).getText());

        tvh.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleClick(holder.getAdapterPosition(), "list");
            }
        });
        tvh.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleClick(holder.getAdapterPosition(), "share");
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_quotes_text, parent, false);
        return new SimpleTextQuoteViewHolder(itemView);
    }

    class SimpleTextQuoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout textLayout;
        LinearLayout shareLayout;
        TextView quoteView;

        SimpleTextQuoteViewHolder(View v) {
            super(v);
            textLayout = (LinearLayout) v.findViewById(R.id.ll_text);
            shareLayout = (LinearLayout) v.findViewById(R.id.ll_text_share);
            quoteView = (TextView) v.findViewById(R.id.tv_quote);
        }
    }
}
