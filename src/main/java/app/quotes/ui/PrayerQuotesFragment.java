/*
 * Shows the top-prayers quote feed from the API, either as a two-column grid when the "someInt"
 * argument is 0 or as a list otherwise. onCreateView resets the paging state, wires a layout
 * manager and a scroll listener, and starts the first load. loadPrayers requests the current page
 * through a QuoteListTask; its callback appends the results to the shared quotes list, advances
 * page, and hands off to showQuotes and showEmptyState. An empty page sets endReached, after which
 * scroll events only hide the adapter's progress bar. The options menu adds a search box that
 * opens SearchQuotes and a music toggle stored in UserPrefs.
 */
package app.quotes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvinex.christian.MyApplication;
import com.alvinex.christian.R;
import com.alvinex.christian.SearchQuotes;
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

public class PrayerQuotesFragment extends Fragment {
    /**
     * Next page to request. It starts at 1 and grows by one only after a response that carries
     * quotes.
     */
    int page = 1;
    RecyclerView recyclerView;
    ImageQuotesAdapter gridAdapter;
    GridLayoutManager gridLayoutManager;
    TextQuotesAdapter listAdapter;
    LinearLayoutManager linearLayoutManager;
    LinearLayout emptyLayout;
    TextView emptyText;
    /**
     * Copied from the "someInt" argument. 0 selects the image grid and any other value the text
     * list; it is also passed along with search queries.
     */
    int viewType;
    AppCompatButton retryButton;
    /**
     * Every loaded page is appended here, and the adapters are built on this same list, so
     * appending and then notifying shows the new rows without building a new adapter.
     */
    ArrayList<Quote> quotes;
    /**
     * loadingMore decides in showQuotes between building a new adapter and notifying the existing
     * one. endReached stops further scroll-triggered loads.
     */
    Boolean loadingMore, endReached;
    ApiClient api;

    UserPrefs musicPrefs;
    Boolean musicOn;
    CircularProgressBar progressBar;

    /**
     * These Boolean wrapper fields would otherwise start as null, so they get values here before
     * any code unboxes them.
     */
    public PrayerQuotesFragment() {
        super();
        loadingMore = endReached = false;
        musicOn = true;
    }

    /**
     * Builds and returns a separate fragment that carries the value as its "someInt" argument; the
     * instance this is called on is left unchanged.
     */
    public PrayerQuotesFragment newInstance(int someInt) {
        PrayerQuotesFragment myFragment = new PrayerQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes whatever the menu already holds, so only the items from menu_search remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem search_item = menu.findItem(R.id.search);

        search_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) search_item.getActionView();

        //add cursor in search (custom code)
        SearchView.SearchAutoComplete autoCompleteTextView =
                (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // Uses reflection to write my_cursor into TextView's private mCursorDrawableRes field on
        // the search text. If the field cannot be found or set, the exception is ignored and the
        // default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(autoCompleteTextView, R.drawable.my_cursor);
        } catch (Exception e) {
        }

        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);

        //setting music on/off in 3 dot menu
        MyApplication.musicService = MyApplication.musicService;
        MenuItem musicOnIcon = menu.findItem(R.id.action_music_on);
        musicPrefs = new UserPrefs(requireContext());
        // The saved setting is read each time the menu is built, so the icon shows music off only
        // when the stored value is false, and music on otherwise.
        this.musicOn = musicPrefs.isMusicOn();
        if (!this.musicOn && this.musicOn != null) {
            musicOnIcon.setIcon(R.drawable.musicoff);
        } else {
            musicOnIcon.setIcon(R.drawable.musicon);
        }
        musicOnIcon.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Pauses only when a music service exists and music is marked on, then saves false
                // and switches to the off icon.
                if (MyApplication.musicService != null && PrayerQuotesFragment.this.musicOn) {
                    MyApplication.musicService.pauseMusic();
                    PrayerQuotesFragment.this.musicOn = false;
                    musicPrefs.setMusicOn(PrayerQuotesFragment.this.musicOn);
                    item.setIcon(R.drawable.musicoff);
                } else {
                    // This branch is reached when the service is missing or music is off. A
                    // missing service ends the click with no change; otherwise music resumes, true
                    // is saved and the on icon is shown.
                    if (MyApplication.musicService == null
                            || PrayerQuotesFragment.this.musicOn && PrayerQuotesFragment.this.musicOn != null) {
                        return true;
                    }
                    MyApplication.musicService.resumeMusic();
                    PrayerQuotesFragment.this.musicOn = true;
                    musicPrefs.setMusicOn(PrayerQuotesFragment.this.musicOn);
                    item.setIcon(R.drawable.musicon);
                }
                return true;
            }
        });

    }

    /**
     * Only submission acts. Text changes return false, so the SearchView behaves as usual; a
     * submit opens SearchQuotes with the query under "search" and viewType under "pos".
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", viewType);
            startActivity(intent);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        FirebaseAnalytics.getInstance(requireContext());
        api = new ApiClient(getActivity());
        // Get an int value as an argument
        viewType = getArguments().getInt("someInt", 0);

        quotes = new ArrayList<>();
        // A view built again for a kept instance starts its list from the first page.
        page = 1;
        // Because loadingMore is false again, the first successful response of this view sets a
        // fresh adapter on the new RecyclerView rather than notifying an old one.
        loadingMore = endReached = false;

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        // initializing recyclerview

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        Log.e("scroll", viewType+ "----scroll");
        if (viewType == 0) {
            // Grid view
         gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A position the adapter reports as its footer takes the full span count of 2
                    // and fills its own row; every quote takes one of the two columns.
                    return gridAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // The listener's own page argument is not used; loadPrayers requests this fragment's
            // page field instead.
            recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        // While paging is open, the load runs 500 ms later, and loadingMore is set
                        // just before it so that showQuotes notifies the existing adapter. Once
                        // endReached is set, a scroll call only hides the adapter's progress bar.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadPrayers();
                            }
                        }, 500);
                    } else {
                        gridAdapter.hideProgressBar();
                    }
                }
            });
        } else {
            // list view
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(linearLayoutManager) {

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadPrayers();
                            }
                        }, 500);
                    } else {
                        listAdapter.hideProgressBar();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the current page request without touching loadingMore. Before any
                // scroll load this builds a new adapter; after one, it notifies the existing
                // adapter.
                loadPrayers();
            }
        });

        loadPrayers();
        // Registers this fragment for options-menu callbacks, which is what makes
        // onCreateOptionsMenu run.
        setHasOptionsMenu(true);

        return rootView;
    }

    private void loadPrayers() {
        if (api.isNetworkAvailable()) {
            // The same top-prayers call is used for both view types; only the way the quotes are
            // displayed differs.
            String apiCall = "image_quotes_top_prayers";

            RequestBody request = api.buildRequest(apiCall,
                    page, api.getDeviceId(), "", "", "",
                    "", "", "", "",
                    "", "", "", "", null);

            QuoteListCallback callback = new QuoteListCallback() {

                @Override
                public void onEnd(String success, String error_code, String message, ArrayList<Quote> new_quotes) {

                    // The response can arrive after the fragment has left its activity; in that
                    // case it is dropped without touching any views.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // If user is unauthorized to get the data
                            if (error_code.equals("-1")) {

                                // The server message is shown under the unauthorized title, and
                                // the page, list and views are left unchanged.
                                api.showErrorDialog(getString(R.string.error_unauth_access), message);

                            } else {
                                if (new_quotes.size() != 0) {

                                    // Example: a first response of 20 quotes moves page from 1 to
                                    // 2 and grows quotes to 20 items, so the next scroll load asks
                                    // for page 2.
                                    page++;
                                    quotes.addAll(new_quotes);

                                    showQuotes();

                                } else {

                                    // An empty page stops all further paging until the view is
                                    // built again.
                                    endReached = true;

                                    // The adapter for this view type does not exist yet when the
                                    // very first page comes back empty, because showQuotes has not
                                    // run; the resulting exception is printed and ignored.
                                    try {
                                        if (viewType == 0) {
                                            gridAdapter.hideProgressBar();
                                        } else {
                                            listAdapter.hideProgressBar();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // If quotes were already loaded, this keeps the list visible;
                                    // only an empty first page shows the no-quotes message.
                                    showEmptyState(true, getString(R.string.err_no_quotes_found));

                                }
                            }
                        } else {

                            // Any success value other than "1" shows the server error and hides
                            // the list, even when earlier pages were loaded.
                            showEmptyState(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {

                    // While no quotes are loaded yet, show progress bar and hide recyclerview and empty layout
                    if (quotes.size() == 0) {
                        // The central spinner appears only before the first page arrives; later
                        // page loads keep the list on screen.
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

            };
            QuoteListTask task = new QuoteListTask(callback, request);
            task.execute();

        } else {

            // When offline, no request is sent, and the connection message replaces the list even
            // if pages were already loaded.
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);

        }

    }

    // Display quotes in listview/gridview
    private void showQuotes() {
        // Before any scroll load, each successful response builds a new adapter over the shared
        // quotes list. After a scroll load, the existing adapter is notified of the items already
        // appended.
        if (!loadingMore) {
            RecyclerView.Adapter adapter = null;
            if (viewType == 0) {
                // Grid view
                gridAdapter = new ImageQuotesAdapter(getActivity(), quotes);
                gridAdapter.isPrayer = true;
                adapter = gridAdapter;
            } else {
                // List view
                listAdapter = new TextQuotesAdapter(getActivity(), quotes);
                adapter = listAdapter;
            }
            recyclerView.setAdapter(adapter);
        } else {
            // Reload more quotes
            if (viewType == 0) {
                gridAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }
    //Showing the status view
    private void showEmptyState(Boolean show_all, String status_msg) {

        // The list is shown only when show_all is true and at least one quote is loaded; otherwise
        // status_msg fills the empty layout and the list is hidden. For example, show_all false
        // with 40 loaded quotes still hides all 40.
        if (show_all == true && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {

            emptyText.setText(status_msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }
    }
}
