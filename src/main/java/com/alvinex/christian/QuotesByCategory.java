/*
 * Lists the quotes of one category, as an image grid or a text list depending on the "pos" extra,
 * and loads them from the server a page at a time as the user scrolls. loadQuotes builds the
 * request for the current page. Its callback appends the results, advances page and hands off to
 * showQuotes and showEmptyState, which switch between the list, a spinner and an empty or error
 * panel. The scroll listeners set loadingMore before calling loadQuotes again, so showQuotes
 * refreshes the existing adapter instead of replacing it. An empty page sets endReached and stops
 * further loads. The menu adds search, an outside link and a music toggle.
 */
package com.alvinex.christian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvinex.utils.AppConstants;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.EndlessRecyclerScrollListener;
import com.alvinex.utils.UserPrefs;

import app.adapter.ImageQuotesAdapter;
import app.adapter.TextQuotesAdapter;
import app.quotes.callback.QuoteListCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuoteListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class QuotesByCategory extends AppCompatActivity {
    /**
     * musicOn mirrors the saved music preference once the menu is built. loadingMore is set by the
     * scroll loaders. endReached stops paging after the first empty page.
     */
    Boolean musicOn = true, loadingMore = false, endReached = false;
    RecyclerView recyclerView;
    private FirebaseAnalytics analytics;
    LinearLayout emptyLayout;
    TextQuotesAdapter listAdapter;
    ImageQuotesAdapter gridAdapter;
    CircularProgressBar loadingBar;
    ApiClient activityHelper;
    Toolbar toolbar;
    /**
     * Server page number for the next request. It starts at 1 and advances only when a page
     * returns quotes, so after two non-empty loads it is 3.
     */
    int page = 1;
    /**
     * 0 means image quotes in a two-column grid; any other value means text quotes in a
     * single-column list.
     */
    int viewType;
    String categoryId;
    String categoryName;
    /**
     * All quotes loaded so far, in arrival order. Each adapter is built over this same list.
     */
    ArrayList<Quote> quotes;
    TextView emptyText;
    AppCompatButton retryButton;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    UserPrefs musicPrefs;

    /**
     * Submitting a search opens SearchQuotes with the query and the current view type. Returning
     * false leaves the SearchView's default submit handling in place. Changing the text alone does
     * nothing.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent in = new Intent(QuotesByCategory.this, SearchQuotes.class);
            in.putExtra("search", query);
            in.putExtra("pos", viewType);
            startActivity(in);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }
    };

    /**
     * Fetches the next page for this category. Offline it shows the connection message and hides
     * the spinner without sending anything.
     */
    private void loadQuotes() {
        if (!activityHelper.isNetworkAvailable()) {
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            loadingBar.setVisibility(View.GONE);
            return;
        }
        // The action name selects image or text quotes. page and categoryId are the values that
        // change between calls.
        String type = viewType == 0 ? "get_image_quotes_cat_id" : "get_text_quotes_cat_id";
        RequestBody req = activityHelper.buildRequest(type, page, activityHelper.getDeviceId(), "", "",
                "", categoryId, "", "", "", "", "", "", "", null);

        QuoteListTask task = new QuoteListTask(new QuoteListCallback() {
            @Override
            public void onStart() {
                // The full-screen spinner appears only while the list is still empty, that is, on
                // the first load. Later pages leave the loaded list visible.
                if (quotes.size() == 0) {
                    quotes.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String success, String wasSuccessful,
                          String responseMessage, ArrayList<Quote> quoteList) {
                if (success.equals("1")) {
                    // wasSuccessful "-1" means the server refused the request, and only an error
                    // dialog is shown.
                    if (wasSuccessful.equals("-1"))
                        activityHelper.showErrorDialog(getString(R.string.error_unauth_access), responseMessage);
                    else {
                        // A non-empty page is appended, and the page number moves on to the next
                        // one.
                        if (quoteList.size() != 0) {

                            page++;
                            quotes.addAll(quoteList);
                            showQuotes();
                        } else {

                            // An empty page marks the end, so no further scroll loads start. If no
                            // page has loaded yet, the adapter has not been created, and the catch
                            // absorbs the failed call.
                            endReached = true;
                            try {
                                if (viewType == 0) gridAdapter.hideProgressBar();
                                else listAdapter.hideProgressBar();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Keeps the list if quotes were already loaded; otherwise shows the
                            // no-quotes message.
                            showEmptyState(true, getString(R.string.err_no_quotes_found));
                        }
                    }

                } else
                    showEmptyState(false, getString(R.string.err_server));
                // The spinner is hidden whatever the reply was.
                loadingBar.setVisibility(View.GONE);
            }
        }, req);
        task.execute();
    }

    /**
     * On the first load a new adapter is created and attached. Once loadingMore is set, the
     * existing adapter is notified instead, which keeps the scroll position.
     */
    private void showQuotes() {
        if (!loadingMore) {
            RecyclerView.Adapter adapter;
            if (viewType == 0) {
                gridAdapter = new ImageQuotesAdapter(this, quotes);
                adapter = gridAdapter;
            } else {
                listAdapter = new TextQuotesAdapter(this, quotes);
                adapter = listAdapter;
            }
            recyclerView.setAdapter(adapter);
        } else {
            if (viewType == 0) gridAdapter.notifyDataSetChanged();
            else listAdapter.notifyDataSetChanged();
        }
        // Passed true, so the list is shown whenever quotes holds at least one item.
        showEmptyState(true, getString(R.string.err_no_quotes_found));


    }

    /**
     * Shows the list only when success is true and at least one quote is loaded; otherwise it puts
     * errorMessage in the empty panel. For example, an offline retry passes false and hides the
     * list even if quotes were loaded earlier.
     */
    private void showEmptyState(Boolean success, String errorMessage) {
        if (success && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }

        emptyText.setText(errorMessage);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * When opened from a push notification, back clears the flags and reopens MainActivity
     * instead of going to the previous screen.
     */
    @Override
    public void onBackPressed() {
        if (AppConstants.isFromPush) {
            AppConstants.isFromPush = false;
            AppConstants.shareMessage = "0";

            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_by_cat);
        analytics = FirebaseAnalytics.getInstance(this);
        // Here "pos" selects the view type. "cid" and "cname" come from the launching intent, and
        // a missing name becomes an empty title.
        viewType = getIntent().getExtras().getInt("pos");
        categoryId = getIntent().getExtras().getString("cid");
        categoryName = getIntent().getExtras().getString("cname");
        categoryName = categoryName == null ? "" : categoryName;
        toolbar = (Toolbar) findViewById(R.id.tb_quotes_by_cat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(categoryName);
        activityHelper = new ApiClient(this);
        activityHelper.setupWindow(getWindow());
        activityHelper.styleWindow(getWindow());
        quotes = new ArrayList<>();
        loadingBar = (CircularProgressBar) findViewById(R.id.pb_quote_by_cat);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) findViewById(R.id.btn_empty_try);
        recyclerView = (RecyclerView) findViewById(R.id.rv_quote_by_cat);
        recyclerView.setHasFixedSize(true);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_adView);
        activityHelper.showBannerAd(adContainer);
        // Both branches attach an endless-scroll listener whose onLoadMore waits 500 ms on the
        // main thread, sets loadingMore and loads the next page. Once endReached is true, it only
        // hides the adapter's progress row.
        if (viewType == 0) {
            gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Footer rows span both grid columns; quote cells take one column.
                    return gridAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener
                    (gridLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    if (!endReached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else gridAdapter.hideProgressBar();
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(QuotesByCategory.this);
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener
                    (linearLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    if (!endReached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else listAdapter.hideProgressBar();
                }
            });
        }
        // Retry calls loadQuotes again with the same page number, since page advances only on a
        // non-empty reply.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });
        // The first load runs with loadingMore still false, so showQuotes creates the adapter.
        loadQuotes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared search menu's filter item is hidden on this screen.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem filterItem = menu.findItem(R.id.menu_filter);
        filterItem.setVisible(false);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        SearchView.SearchAutoComplete searchAutoComplete =
                (SearchView.SearchAutoComplete)
                        searchView.findViewById(R.id.search_src_text);
        try {

            // Reflection writes TextView's private cursor resource field on the search field. Any
            // failure is ignored and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchAutoComplete, R.drawable.my_cursor); // Use the custom cursor drawable in the search field
        } catch (Exception ex) {
        }


        searchView.setQueryHint(getString(R.string.search_keywords));
        searchView.setOnQueryTextListener(queryListener);

        MenuItem bibleVerseApp = menu.findItem(R.id.action_bible_verses_app);
        // Logs an analytics event, then opens the URL held in the bible_verse_spanish string
        // resource.
        bibleVerseApp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String url = getResources().getString(R.string.bible_verse_spanish);

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "bible_verse_app_details_page");
                analytics.logEvent("DETAILS_ACTIVITY_OPEN_IMAGE_APP", params);

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }
        });

        MenuItem menuItem = menu.findItem(R.id.action_music_on);
        // The saved preference picks the starting icon: the off icon when music is off, the on
        // icon otherwise.
        musicPrefs = new UserPrefs(this);
        musicOn = musicPrefs.isMusicOn();
        menuItem.setIcon(!musicOn && musicOn != null ? R.drawable.musicoff : R.drawable.musicon);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each tap pauses or resumes the shared music service, saves the new state and
                // swaps the icon. When the service is null, nothing changes.
                if (MyApplication.musicService != null && musicOn) {
                    MyApplication.musicService.pauseMusic();
                    musicOn = false;
                    musicPrefs.setMusicOn(false);
                    item.setIcon(R.drawable.musicoff);
                } else if (MyApplication.musicService != null && (!musicOn || musicOn == null)) {
                    MyApplication.musicService.resumeMusic();
                    musicOn = true;
                    musicPrefs.setMusicOn(true);
                    item.setIcon(R.drawable.musicon);
                }
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so opening from a push notification is handled
        // the same way as back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
