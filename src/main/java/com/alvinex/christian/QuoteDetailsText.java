/*
 * Shows a category's quotes one per page in a swipeable pager, starting at the index and list
 * passed in the launching intent, with buttons to share, copy and favorite the quote on screen.
 * The field position tracks the page in view: the page-change listener updates it, and every
 * button handler reads the quote at that index. Opening a page sends a view request to the server
 * and, on success, adds one to the local view count and writes the quote back through the
 * favorites store. Tapping favorite flips the local favorite and also sends a like toggle. The
 * reply to that toggle adjusts the like count and liked flag in the same way.
 */
package com.alvinex.christian;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppUtils;

import app.quotes.callback.CategoryClickListener;
import app.quotes.callback.QuoteListCallback;
import app.quotes.callback.StatusCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuoteListTask;
import app.quotes.task.StatusMessageTask;

import java.util.ArrayList;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

/**
 * Must be launched with the extras "pos" (the starting index) and "arr" (a serialized list of
 * Quote). onCreate reads both before anything else that indexes quotes.
 */
public class QuoteDetailsText extends AppCompatActivity {
    Toolbar toolbar;
    ViewPager viewPager;
    QuotePagerAdapter pagerAdapter;
    /**
     * Index into quotes of the page in view. onPageSelected keeps it in step, and the share, copy
     * and favorite handlers all read it.
     */
    int position;
    /**
     * Same list object the pager adapter holds, so count changes made here are seen by both.
     */
    ArrayList<Quote> quotes;
    LinearLayout adContainer;
    FloatingTextButton shareButton;
    FloatingActionButton copyButton, favButton;
    ApiClient activityHelper;
    Boolean liked;
    SharedPreferences prefs;
    /**
     * Local store for favorites and cached quote counts. It is read to pick the favorite icon and
     * written after server replies.
     */
    AppUtils favoritesDb;
    ProgressDialog progressDialog;

    /**
     * Shows the filled or empty icon depending on whether the quote at position is saved. It is
     * called when the page changes and when the options menu is built.
     */
    private void updateFavIcon() {
        favButton.setImageResource(favoritesDb.isFavorite(quotes.get(position).getId()) ? R.drawable.fav_on : R.drawable.fav_off);
    }

    /**
     * Sends the like toggle for quoteId. Without a network it only shows a toast and sends
     * nothing. index is captured so the reply updates the quote that was on screen at tap time,
     * even if the user has swiped since.
     */
    private void toggleLike(String deviceId, String quoteId, final int index) {
        if (!activityHelper.isNetworkAvailable()) {
            activityHelper.showToast(getString(R.string.err_internet_not_conn));
            return;
        }

        // Asks for "1" (like) when the quote is not yet liked and "0" (unlike) otherwise.
        String isLiked = !quotes.get(position).isLiked() ? "1" : "0";
        StatusMessageTask y = new StatusMessageTask(new StatusCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String wasSuccessful, String responseMessage) {
                String likeCount;
                // success "1" means the call went through. wasSuccessful then says which way the
                // toggle went: "1" adds one like, and anything else removes one. For example, a
                // totalLikes of "7" becomes "8" or "6". Counts are kept as strings and parsed
                // here.
                if (success.equals("1")) {
                    if (wasSuccessful.equals("1")) {
                        likeCount = String.valueOf(Integer.parseInt(quotes.get(index).getTotalLikes()) + 1);
                        quotes.get(index).setLiked(true);
                    } else {
                        likeCount = String.valueOf(Integer.parseInt(quotes.get(index).getTotalLikes()) - 1);
                        quotes.get(index).setLiked(false);
                    }
                    quotes.get(index).setTotalLikes(likeCount);
                    // Saves the new count and liked flag in the local store.
                    favoritesDb.updateQuote(quotes.get(index));
                    // Refreshes the shown count only if that quote's page is still the current
                    // one.
                    if (viewPager.getCurrentItem() == index)
                        updateLikeCount(likeCount);

                }
            }
        }, activityHelper.buildRequest("get_text_like", 0, deviceId, quoteId, "",
                isLiked, "", "", "", "", "", "", "",
                "", null));
        y.execute();
    }

    /**
     * Reports a view of the quote at index. Offline it returns without a request. The list in the
     * reply is ignored; only the status strings are used.
     */
    private void incrementViews(final int index) {
        if (!activityHelper.isNetworkAvailable())
            return;
        QuoteListTask l = new QuoteListTask(new QuoteListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String wasSuccessful, String responseMessage, ArrayList<Quote> quotes) {
                if (success.equals("1")) {
                    // wasSuccessful "-1" marks an unauthorized request and shows an error dialog.
                    // Any other value adds one to the local view count, for example "12" to "13",
                    // and saves it.
                    if (!wasSuccessful.equals("-1")) {
                        // The field is named through QuoteDetailsText.this because the callback's
                        // own quotes parameter shadows it.
                        QuoteDetailsText.this.quotes.get(index).setTotalViews
                                (String.valueOf(Integer.parseInt(QuoteDetailsText.this.quotes.get(index).getTotalViews()) + 1));
                        favoritesDb.updateQuote(QuoteDetailsText.this.quotes.get(index));
                    } else {
                        activityHelper.showErrorDialog(getString(R.string.error_unauth_access), responseMessage);
                    }
                }
            }
        }, activityHelper.buildRequest("get_text_single_quotes_id", 0, activityHelper.getDeviceId(),
                quotes.get(index).getId(), "", "", "",
                "", "", "", "", "", "", "", null));
        l.execute();
    }

    /**
     * Asks for external storage write access only when it is not granted and the device runs API
     * 23 or later, where runtime permissions exist. 102 is the request code checked in
     * onRequestPermissionsResult.
     */
    public void requestStoragePermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 102: {
                if (grantResults.length > 0) {
                    int per = grantResults[0];

                }
            }
        }
    }

    public void updateLikeCount(String likeCount) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar_textDetails);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        favoritesDb = new AppUtils(QuoteDetailsText.this);
        // The listener given here builds a plain-text share of the quote at pos and opens a
        // chooser. The share button hands the current position to activityHelper.handleClick.
        activityHelper = new ApiClient(QuoteDetailsText.this, new CategoryClickListener() {
            @Override
            public void onClick(int pos, String quoteurl) {
                // The "send_download_link" preference, true by default, decides whether the store
                // link with a prompt is appended after a blank line.
                prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                boolean sendLink = prefs.getBoolean("send_download_link", true);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_via));
                shareIntent.putExtra(Intent.EXTRA_TEXT, sendLink ? quotes.get(pos).getText() + "\n\n" + getResources().getString(R.string.get_more_wall) + ": \nhttps://play.google.com/store/apps/details?id=com.alvinex.christian" : quotes.get(pos).getText());
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
            }
        });
        activityHelper.setupWindow(getWindow());
        activityHelper.styleWindow(getWindow());
        requestStoragePermission();
        // position and quotes must be set before the steps below, since the like count, the view
        // request and the adapter all index quotes.
        position = getIntent().getExtras().getInt("pos");
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        adContainer = (LinearLayout) findViewById(R.id.ll_adView);
        shareButton = (FloatingTextButton) findViewById(R.id.button_share_text);
        copyButton = (FloatingActionButton) findViewById(R.id.button_copy_text);
        favButton = (FloatingActionButton) findViewById(R.id.button_fav_text);
        activityHelper.showBannerAd(adContainer);
        updateLikeCount(quotes.get(position).getTotalLikes());
        // The starting page is counted here. The page listener is attached only after
        // setCurrentItem, so that first page does not reach onPageSelected.
        incrementViews(position);
        viewPager = (ViewPager) findViewById(R.id.view_pager_text);
        pagerAdapter = new QuotePagerAdapter(QuoteDetailsText.this, quotes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position, true);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Updates the shared position first, because the calls below all read it.
                position = pos;
                liked = false;
                incrementViews(pos);
                updateFavIcon();
                updateLikeCount(quotes.get(position).getTotalLikes());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("scroll", "PageScrollStateChanged");
            }
        });
        // Sharing is delegated to activityHelper with the index of the page in view.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityHelper.handleClick(position, "");
            }
        });

        // Flips the saved favorite, toasts which way it went and redraws the icon. It then also
        // sends a like toggle to the server, so favoriting and liking change together.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int messageRes;
                if (favoritesDb.isFavorite(quotes.get(position).getId())) {
                    favoritesDb.removeFavorite(quotes.get(position).getId());
                    messageRes = R.string.fav_removed;
                } else {
                    favoritesDb.addFavorite(quotes.get(position), getString(R.string.text));
                    messageRes = R.string.fav_added;
                }
                Toast.makeText(QuoteDetailsText.this, getString(messageRes), Toast.LENGTH_SHORT).show();
                favButton.setImageResource(favoritesDb.isFavorite(quotes.get(position).getId()) ?
                        R.drawable.fav_on : R.drawable.fav_off);
                String deviceId = activityHelper.getDeviceId();
                Log.e("device id:", deviceId);
                toggleLike(deviceId, quotes.get(position).getId(), position);
            }
        });
        // Copies the quote text to the clipboard and shows that same text as the toast.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("quote", quotes.get(position).getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(QuoteDetailsText.this, quotes.get(position).getText(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_imagedetails, menu);
        // Sets the icon for the starting quote. The menu is built after onCreate, so favButton and
        // position are already set here.
        updateFavIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates one text page per quote on demand. It holds the activity's list, so getCount
     * follows that list's size.
     */
    class QuotePagerAdapter extends PagerAdapter {
        ArrayList<Quote> quotes;
        Context context;
        LayoutInflater inflater;

        QuotePagerAdapter(Context context, ArrayList<Quote> quotes) {
            this.quotes = quotes;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View viewLayout = inflater.inflate(R.layout.layout_viewpager_text,
                    container, false);

            TextView quoteText = (TextView) viewLayout.findViewById(R.id.textView_quote);
            quoteText.setText(quotes.get(position).getText());
            quoteText.setTag(position);
            // Adds the page to the container and returns that same view as the key used by
            // isViewFromObject and destroyItem.
            container.addView(viewLayout, 0);
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops it.
            container.removeView((View) object);
        }


    }
}
