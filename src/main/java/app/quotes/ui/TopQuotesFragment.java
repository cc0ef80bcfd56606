/*
 * Shows the most-liked quotes from the API: image quotes in a two-column grid when the "someInt"
 * argument is 0, and text quotes in a list otherwise, with the request name chosen to match. Each
 * page comes from a QuoteListTask started by loadQuotes. Its callback appends the page to the
 * quotes list shared with the adapter, advances page, and lets showQuotes and showEmptyState
 * choose between the list and a status message. Scroll events request further pages until a
 * response comes back empty. The options menu holds a search box that hands off to SearchQuotes, a
 * link that logs an analytics event and opens a URL from resources, and a music toggle saved in
 * UserPrefs.
 */
package app.quotes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

public class TopQuotesFragment extends Fragment {

    /**
     * Page to request next, counting up from 1. It advances only on a response that carries
     * quotes, so a failed or empty call leaves the same page to be asked for again.
     */
    int page = 1;

    RecyclerView recyclerView;
    ImageQuotesAdapter gridAdapter;
    GridLayoutManager gridLayoutManager;
    TextQuotesAdapter listAdapter;
    LinearLayoutManager linearLayoutManager;
    LinearLayout emptyLayout;
    TextView emptyText;
    int viewType;
    AppCompatButton retryButton;
    ArrayList<Quote> quotes;
    /**
     * loadingMore stays false until the first scroll-triggered load; from then on it makes
     * showQuotes notify the adapter rather than replace it. endReached turns later scroll calls
     * into progress-bar hiding only.
     */
    Boolean loadingMore, endReached;
    ApiClient api;
    /**
     * Assigned in onCreateView and read when the bible verse menu item is tapped.
     */
    private FirebaseAnalytics analytics;
    UserPrefs musicPrefs;
    Boolean musicOn;
    CircularProgressBar progressBar;

    /**
     * These Boolean wrapper fields would otherwise start as null; the defaults here give them
     * values before anything unboxes them.
     */
    public TopQuotesFragment() {
        super();
        loadingMore = endReached = false;

        musicOn = true;
    }

    /**
     * Called on an existing instance, but it returns a new fragment whose "someInt" argument later
     * becomes viewType.
     */
    public TopQuotesFragment newInstance(int someInt) {
        TopQuotesFragment myFragment = new TopQuotesFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem search_item = menu.findItem(R.id.search);

        search_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) search_item.getActionView();

        //add cursor in search (custom code)
        SearchView.SearchAutoComplete autoCompleteTextView =
                (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // Uses reflection to set the search text field's private cursor resource to my_cursor. An
        // exception at any step is caught and ignored, which leaves the default cursor in place.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(autoCompleteTextView, R.drawable.my_cursor);
        } catch (Exception e) {
        }

        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);

        //setting bible verse app in 3 dot menu
        MenuItem bibleVerseApp = menu.findItem(R.id.action_bible_verses_app);
        bibleVerseApp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reads the target URL from a string resource, logs
                // DETAILS_ACTIVITY_OPEN_IMAGE_APP with a fixed item id, and then opens the URL
                // with ACTION_VIEW.
                String url = getResources().getString(R.string.bible_verse_spanish);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "bible_verse_app_details_page");
                analytics.logEvent("DETAILS_ACTIVITY_OPEN_IMAGE_APP", bundle);
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);

                return true;
            }
        });

        //setting music on/off in 3 dot menu
        MyApplication.musicService = MyApplication.musicService;
        MenuItem musicOnIcon = menu.findItem(R.id.action_music_on);
        musicPrefs = new UserPrefs(requireContext());
        // The stored preference picks the starting icon: the off icon only when the saved value is
        // false.
        this.musicOn = musicPrefs.isMusicOn();
        if (!this.musicOn && this.musicOn != null) {
            musicOnIcon.setIcon(R.drawable.musicoff);
        } else {
            musicOnIcon.setIcon(R.drawable.musicon);
        }
        musicOnIcon.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A tap while music is marked on and a service exists pauses the music, stores
                // false and shows the off icon.
                if (MyApplication.musicService != null && TopQuotesFragment.this.musicOn) {
                    MyApplication.musicService.pauseMusic();
                    TopQuotesFragment.this.musicOn = false;
                    musicPrefs.setMusicOn(TopQuotesFragment.this.musicOn);
                    item.setIcon(R.drawable.musicoff);
                } else {
                    // Does nothing when there is no service, or when music is already on. The icon
                    // and preference change only after resumeMusic is actually called.
                    if (MyApplication.musicService == null
                            || TopQuotesFragment.this.musicOn && TopQuotesFragment.this.musicOn != null) {
                        return true;
                    }
                    MyApplication.musicService.resumeMusic();
                    TopQuotesFragment.this.musicOn = true;
                    musicPrefs.setMusicOn(TopQuotesFragment.this.musicOn);
                    item.setIcon(R.drawable.musicon);
                }
                return true;
            }
        });

    }

    /**
     * Text changes return false, so the SearchView keeps its default behaviour. A submit opens
     * SearchQuotes with the query under "search" and viewType under "pos", and returns true to
     * mark the submit as handled.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        // Kept in a field because the bible verse menu item logs through it.
        analytics = FirebaseAnalytics.getInstance(requireContext());

        api = new ApiClient(getActivity());

        // Get an int value as an argument
        viewType = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();
        // A view built again for a kept instance starts its list from the first page.
        page = 1;
        // Resetting loadingMore means the first successful response of this view sets a fresh
        // adapter on the new RecyclerView.
        loadingMore = endReached = false;

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);

        // initializing recyclerview
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (viewType == 0) {
            // Grid view
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A position the adapter reports as its footer takes the full span count of 2
                    // and so fills a whole row; every quote takes one column.
                    return gridAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(gridLayoutManager) {
                // The page argument of onLoadMore is ignored; the request uses this fragment's
                // page field. While paging is open, the load runs 500 ms later with loadingMore
                // set first, so showQuotes only notifies the existing adapter.
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // Once the end has been reached, further scroll calls only hide the grid
                        // adapter's progress bar.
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
                    // The list follows the same rule, with listAdapter hiding its progress bar
                    // once the end is reached.
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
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
                // Retry leaves loadingMore as it is. While it is still false, from before any
                // scroll load, a new adapter is built; once it is true, the old adapter is
                // notified.
                loadQuotes();
            }
        });

        loadQuotes();
        setHasOptionsMenu(true);

        return rootView;
    }

    private void loadQuotes() {

        if (api.isNetworkAvailable()) {

            String apiCall;
            // Only viewType 0 asks for image quotes; every other value asks for text quotes, which
            // matches the list layout chosen in onCreateView.
            if (viewType == 0) {
                // Quote type = image
                apiCall = "image_quotes_top_likes";
            } else {
                // Quote type = text
                apiCall = "text_quotes_top_likes";
            }

            RequestBody request = api.buildRequest(apiCall,
                    page, api.getDeviceId(), "", "", "",
                    "", "", "", "",
                    "", "", "", "", null);

            QuoteListCallback callback = new QuoteListCallback() {
                @Override
                public void onEnd(String success, String error_code, String message, ArrayList<Quote> new_quotes) {

                    // Check fragment is atteached to a context or not
                    if (getActivity() != null) {

                        // Success is compared with the string "1"; any other value ends in the
                        // server-error state below.
                        if (success.equals("1")) {

                            // If user is unauthorized to get the data
                            if (error_code.equals("-1")) {

                                // An unauthorized response shows a dialog with the server message
                                // but leaves page, list and views unchanged.
                                api.showErrorDialog(getString(R.string.error_unauth_access), message);

                            } else {

                                if (new_quotes.size() != 0) {

                                    // Example: page 3 returning 15 quotes onto a list of 40 moves
                                    // page to 4 and makes the list 55 long before showQuotes runs.
                                    page++;
                                    quotes.addAll(new_quotes);
                                    showQuotes();

                                } else {

                                    // A successful response with no quotes marks the end. No
                                    // further scroll loads happen until onCreateView resets the
                                    // flag.
                                    endReached = true;

                                    // The adapter does not exist yet when the very first page is
                                    // empty, because showQuotes has not built one; the catch
                                    // prints that exception and carries on.
                                    try {
                                        if (viewType == 0) {
                                            gridAdapter.hideProgressBar();
                                        } else {
                                            listAdapter.hideProgressBar();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Quotes that are already loaded stay on screen; the no-quotes
                                    // message appears only when nothing was ever loaded.
                                    showEmptyState(true, getString(R.string.err_no_quotes_found));

                                }

                            }
                        } else {

                            // This replaces the list with the server message even if earlier pages
                            // are loaded.
                            showEmptyState(false, getString(R.string.err_server));


                        }//end :-- if (success.equals("1")) {

                        progressBar.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onStart() {

                    // Only the initial load hides the list and shows the central spinner; later
                    // pages keep the list on screen.
                    if (quotes.size() == 0) {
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

            // No request is sent while offline. The connection message takes the list's place, and
            // the retry button can start loadQuotes again.
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);

        }

    }

    private void showQuotes() {

        // The first-time path builds an adapter over the shared quotes list and attaches it. After
        // a scroll load has run, the list has already been appended to, so a notify is enough.
        if (!loadingMore) {
            RecyclerView.Adapter adapter = null;
            if (viewType == 0) {
                // Grid view
                gridAdapter = new ImageQuotesAdapter(getActivity(), quotes);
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

        // show_all is true here and quotes holds at least the page just added, so this call shows
        // the list and hides the empty layout.
        showEmptyState(true, getString(R.string.err_no_quotes_found));

    }

    private void showEmptyState(Boolean show_all, String status_msg) {

        // Example: show_all true with 0 quotes shows status_msg, and show_all false shows
        // status_msg no matter how many quotes are loaded.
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
