/*
 * Shows paged search results for a query taken from the starting Intent. The "search" extra holds
 * the text and "pos" picks image results (0) or text results (any other value), each in its own
 * RecyclerView backed by one shared quotes list. loadQuotes is the only entry point: it requests
 * the current page for the current type and query, and its callback either replaces or appends
 * results. The fields loading, endReached and page hold the shared state. A new query from the
 * toolbar SearchView or a type change from the filter dialog resets them to start from page 1,
 * while the endless-scroll listeners set loading to true to append the next page. The menu also
 * holds a link-out item and a music toggle that pauses or resumes MyApplication.musicService and
 * saves the choice in UserPrefs.
 */
package com.alvinex.christian;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ImageQuotesAdapter;
import app.adapter.TextQuotesAdapter;
import app.quotes.task.QuoteListTask;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.EndlessRecyclerScrollListener;
import com.alvinex.utils.UserPrefs;

import app.quotes.callback.QuoteListCallback;
import app.quotes.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchQuotes extends AppCompatActivity {

    Toolbar toolbar;
    ApiClient helper;
    RecyclerView imageRecycler, textRecycler;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    ArrayList<Quote> quotes;
    ImageQuotesAdapter imageAdapter;
    TextQuotesAdapter textAdapter;
    CircularProgressBar progressBar;
    String query;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton emptyTryButton;
    /**
     * When loading is false, the next response replaces the list: onStart clears it and
     * showResults builds a new adapter. When true, the response is appended. endReached is set
     * once a page comes back empty and stops further scroll loads.
     */
    Boolean loading = false, endReached = false;
    /**
     * page starts at 1 and goes up only after a non-empty response, so a failed request is retried
     * for the same page.
     */
    int searchType = 0, page = 1;
    private FirebaseAnalytics analytics;
    UserPrefs musicSettings;
    Boolean musicOn = true;

    /**
     * Text changes are ignored. A submit replaces the query, resets paging and reloads from page
     * 1, and returns false so the SearchView still runs its default submit handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            query = s;
            loading = endReached = false;
            page = 1;
            loadQuotes();
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        query = getIntent().getStringExtra("search");
        searchType = getIntent().getIntExtra("pos", 0);
        analytics = FirebaseAnalytics.getInstance(this);

        toolbar = findViewById(R.id.tb_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(query);

        helper = new ApiClient(this);
        helper.setupWindow(getWindow());
        helper.styleWindow(getWindow());

        quotes = new ArrayList<>();

        progressBar = findViewById(R.id.pb_search);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        emptyTryButton = findViewById(R.id.btn_empty_try);
        imageRecycler = findViewById(R.id.rv_search_image);
        imageRecycler.setHasFixedSize(true);
        textRecycler = findViewById(R.id.rv_search_text);
        textRecycler.setHasFixedSize(true);

        LinearLayout adLayout = findViewById(R.id.ll_adView);
        helper.showBannerAd(adLayout);

        gridLayoutManager = new GridLayoutManager(this, 2);
        // The footer row, which holds the load-more spinner, spans all columns while every quote
        // takes one; with 2 spans the footer fills a whole row. imageAdapter is created in
        // showResults before it is set on this recycler, so it exists whenever layout asks.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return imageAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        imageRecycler.setLayoutManager(gridLayoutManager);
        // Unless the end was reached, waits 500 ms, switches to append mode and loads the next
        // page. Otherwise it only hides the footer spinner.
        imageRecycler.addOnScrollListener(new EndlessRecyclerScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int i, int i2) {
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = true;
                            loadQuotes();
                        }
                    }, 500);
                } else {
                    imageAdapter.hideProgressBar();
                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        textRecycler.setLayoutManager(linearLayoutManager);
        // Same paging rule as the image list, for the single-column text list.
        textRecycler.addOnScrollListener(new EndlessRecyclerScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int i, int i2) {
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = true;
                            loadQuotes();
                        }
                    }, 500);
                } else {
                    textAdapter.hideProgressBar();
                }
            }
        });
        emptyTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current page, type and loading flag unchanged.
                loadQuotes();
            }
        });
        loadQuotes();
    }


    private void loadQuotes() {
        if (helper.isNetworkAvailable()) {
            // A searchType of 0 selects the image search endpoint and any other value selects text
            // search. The page, device id and query travel in their fixed argument positions.
            RequestBody request = helper.buildRequest(searchType == 0 ? "search_image_quotes" : "search_text_quotes", page, helper.getDeviceId(), "", query, "", "", "", "", "", "", "", "", "",  null);
            new QuoteListTask(new QuoteListCallback() {
                @Override
                public void onStart() {
                    // Only a first-page load clears the list and hides the lists and empty view
                    // behind the spinner; appends keep the visible list in place.
                    if (!loading) {
                        quotes.clear();
                        textRecycler.setVisibility(View.GONE);
                        imageRecycler.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String resultCode, String msg, ArrayList<Quote> quotesArray) {
                    if (status.equals("1")) {
                        if (resultCode.equals("-1")) {
                            helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                        } else {
                            // For example, if page 1 returns 10 quotes, page becomes 2 and the
                            // next scroll requests page 2.
                            if (quotesArray.size() != 0) {
                                page++;//next page
                                quotes.addAll(quotesArray);
                                showResults();
                            } else {
                                endReached = true;
                                // Guarded because the adapter for the current type is still null
                                // when no page has loaded for it yet, such as when the first
                                // response is empty.
                                try {
                                    if (searchType == 0) {
                                        imageAdapter.hideProgressBar();
                                    } else {
                                        textAdapter.hideProgressBar();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Passing true keeps the list visible if earlier pages filled it;
                                // otherwise the "no quotes" message is shown.
                                updateEmptyState(true, getString(R.string.err_no_quotes_found));
                            }
                        }
                    } else {
                        // When appending to a non-empty list the list stays and no error is shown.
                        // On a first-page load the empty view shows the server error.
                        updateEmptyState(loading, getString(R.string.err_server));
                    }
                    // The spinner is hidden after every response, whichever branch ran.
                    progressBar.setVisibility(View.GONE);
                }
            }, request).execute();
        } else {
            updateEmptyState(loading, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_filter).setVisible(true);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        SearchView.SearchAutoComplete txtSearch = ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text));
        // Sets the search field's cursor drawable through reflection. If the field can't be
        // reached, the exception is swallowed and the default cursor stays.
        try {
            Field f2 = TextView.class.getDeclaredField("mCursorDrawableRes");
            f2.setAccessible(true);
            f2.set(txtSearch, R.drawable.my_cursor);
        } catch (Exception i) {
        }
        searchView.setQueryHint(getString(R.string.search_keywords));
        searchView.setOnQueryTextListener(queryListener);
        // Logs an analytics event, then opens the link from the bible_verse_spanish string in a
        // browser through ACTION_VIEW.
        MenuItem bible = menu.findItem(R.id.action_bible_verses_app);
        bible.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String spanishVerseLink = getResources().getString(R.string.bible_verse_spanish);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "bible_verse_app_details_page");
                analytics.logEvent("DETAILS_ACTIVITY_OPEN_IMAGE_APP", params);
                Uri uriUrl = Uri.parse(spanishVerseLink);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                return true;
            }
        });


        MyApplication.musicService = MyApplication.musicService;
        MenuItem music = menu.findItem(R.id.action_music_on);
        musicSettings = new UserPrefs(this);
        musicOn = musicSettings.isMusicOn();
        // The icon starts from the saved preference. A click changes playback, the preference and
        // the icon only while musicService is non-null; otherwise nothing changes, though the
        // click is still consumed.
        music.setIcon(musicOn == false ? R.drawable.musicoff : R.drawable.musicon);
        music.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (MyApplication.musicService != null && musicOn) {
                    MyApplication.musicService.pauseMusic();
                    musicOn = false;
                    musicSettings.setMusicOn(musicOn);
                    item.setIcon(R.drawable.musicoff);
                } else if (MyApplication.musicService != null && !musicOn && musicOn != null) {
                    MyApplication.musicService.resumeMusic();
                    musicSettings.setMusicOn(true);
                    musicOn = true;
                    item.setIcon(R.drawable.musicon);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items also fall through to the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_filter:
                showTypeDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a dialog that preselects the radio for the current type. OK applies the checked type,
     * resets paging and reloads from page 1, while close dismisses with no change. If neither
     * radio is checked, the type stays the same but the reload still happens.
     */
    private void showTypeDialog() {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.layout_quote_chooser);
        ImageView close = alertDialog.findViewById(R.id.iv_rate_close);
        RadioButton imageRadio = alertDialog.findViewById(R.id.rb_image);
        RadioButton textRadio = alertDialog.findViewById(R.id.rb_text);
        AppCompatButton ok = alertDialog.findViewById(R.id.button_select_type);

        if (searchType == 0) {
            imageRadio.setChecked(true);
        } else if (searchType == 1) {
            textRadio.setChecked(true);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageRadio.isChecked()) {
                    searchType = 0;
                } else if (textRadio.isChecked()) {
                    searchType = 1;
                }
                // Clearing here as well as in onStart leaves the list empty right away, before the
                // request starts.
                quotes.clear();
                loading = endReached = false;
                page = 1;
                loadQuotes();
                alertDialog.dismiss();
            }
        });

        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
        // The dialog is sized after show(), to full width and content height.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void showResults() {
        RecyclerView.Adapter adapter;
        // The first page builds a new adapter over the shared quotes list. Later pages call notifyDataSetChanged() on
        // the existing adapter, which is why loading must be true for appends.
        if (!loading) {
            if (searchType == 0) {
                imageAdapter = new ImageQuotesAdapter(this, quotes);
                adapter = imageAdapter;
                imageRecycler.setAdapter(adapter);
            } else {
                textAdapter = new TextQuotesAdapter(this, quotes);
                adapter = textAdapter;
                textRecycler.setAdapter(adapter);
            }
        } else {
            if (searchType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        // Passing true shows the list for the current type whenever quotes has items.
        updateEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * The list for the current type is shown only when status is true and quotes is non-empty;
     * otherwise the message is shown and both lists are hidden. For example, an append that fails
     * while 20 quotes are shown keeps the list, while a failed first-page load shows the message.
     */
    private void updateEmptyState(Boolean status, String message) {
        if (status && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            if (searchType == 0) {
                imageRecycler.setVisibility(View.VISIBLE);
            } else {
                textRecycler.setVisibility(View.VISIBLE);
            }
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            imageRecycler.setVisibility(View.GONE);
            textRecycler.setVisibility(View.GONE);
        }
    }
}
