/*
 * Shows a list of text quotes with two tap targets per row, one opening a detail screen and one
 * sharing the quote as plain text. Row clicks pass the row's current position and an action string
 * to shareHelper.handleClick. actionListener holds the handling for those same action strings:
 * "share" builds a chooser intent, and "list" opens QuoteDetailsText with the whole list and the
 * tapped index. The quotes list is held by reference, not copied, and every handler indexes into
 * it.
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

public class QuotesTextAdapter extends RecyclerView.Adapter<QuotesTextAdapter.QuoteViewHolder> {

    public Context context;

    /**
     * Assigned only when a share is handled, so it stays null until the first share.
     */
    SharedPreferences prefs;
    private ArrayList<Quote> quotes;
    private ApiClient shareHelper;

    /**
     * Maps the action string to a type and starts the matching activity; an unknown action does
     * nothing.
     */
    CategoryClickListener actionListener = new CategoryClickListener() {
        @Override
        public void onClick(int i, String action) {
            // 0 = share, 1 = list, -1 = any other action
            int actionType;
            switch (action.hashCode()) {
                // Each hash case is confirmed with equals, so another string that happens to share
                // the hash still falls to -1.
                case 3322014:
                    actionType = action.equals("list") ? 1 : -1;
                    break;
                case 109400031:
                    actionType = action.equals("share") ? 0 : -1;
                    break;
                default:
                    actionType = -1;
                    break;
            }
            Intent intent;
            switch (actionType) {
                case 0:
                    prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    // With no stored value the default true applies, so the store link is appended
                    // to shared text until the preference is set to false.
                    Boolean isSend = prefs.getBoolean("send_download_link", true);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                    if (isSend) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, quotes.get(i).getText() + "\n\n" + context.getResources().getString(R.string.get_more_wall) + ": \nhttps://play.google.com/store/apps/details?id=com.alvinex.christian");
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, quotes.get(i).getText());
                    }
                    // Returns here so the detail-screen extras below are never added on the share
                    // path.
                    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_via)));
                    return;
                case 1:
                    intent = new Intent(context, QuoteDetailsText.class);
                    break;
                default:
                    return;
            }
            intent.putExtra("pos", i);
            // The list goes in as a Serializable extra together with pos, so the detail screen can
            // start at the tapped quote.
            intent.putExtra("arr", quotes);
            context.startActivity(intent);
        }
    };

    public QuotesTextAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        // The ApiClient is given actionListener once here, and every row click goes through this
        // one instance.
        this.shareHelper = new ApiClient(context, actionListener);
        new AppUtils(context);
    }

    @Override
    public int getItemCount() {
        return this.quotes.size();
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so an item's ID changes whenever items shift.
        return position;
    }

    @Override
    public void onBindViewHolder(QuoteViewHolder holder, int position) {
        holder.quoteText.setText(this.quotes.get(position).getText());
        holder.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind, so it follows moves
                // made after the row was bound.
                QuotesTextAdapter.this.shareHelper.handleClick(holder.getAdapterPosition(), "list");
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuotesTextAdapter.this.shareHelper.handleClick(holder.getAdapterPosition(), "share");
            }
        });
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new QuoteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_quotes_text, viewGroup, false));
    }

    class QuoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout listLayout;
        LinearLayout shareLayout;
        TextView quoteText;

        QuoteViewHolder(View itemView) {
            super(itemView);
            this.listLayout = itemView.findViewById(R.id.ll_text);
            this.shareLayout = itemView.findViewById(R.id.ll_text_share);
            this.quoteText = itemView.findViewById(R.id.tv_quote);
        }
    }
}
