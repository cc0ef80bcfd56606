/*
 * Shows one page of favourite quotes, either image quotes in a two-column grid or text quotes in a
 * single list, chosen by the "someInt" argument that newInstance sets. onCreateView binds the
 * views, picks the layout manager from the position, and then starts loadFavorites. That method
 * reads favourites off the main thread and, once back, installs the matching adapter and switches
 * between the list and the empty message. The options menu adds a search box that passes the query
 * and page position to the search screen, a link opened through an external app, and a music
 * toggle that saves its on/off state in UserPrefs.
 */
package app.quotes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import app.adapter.SimpleImageQuotesAdapter;
import app.adapter.SimpleTextQuotesAdapter;
import app.quotes.model.Quote;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvinex.christian.MyApplication;
import com.alvinex.christian.R;
import com.alvinex.christian.SearchQuotes;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppUtils;
import com.alvinex.utils.UserPrefs;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LatestFragment extends Fragment {

    SimpleTextQuotesAdapter textAdapter;
    SimpleImageQuotesAdapter imageAdapter;

    int position;
    GridLayoutManager gridManager;
    LinearLayoutManager linearManager;
    /**
     * Starts empty in onCreateView and is replaced by the database result; it stays empty if the
     * activity was gone while loading.
     */
    ArrayList<Quote> quotes;
    RecyclerView recyclerView;
    AppUtils quoteDb;

    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;

    private FirebaseAnalytics mFirebaseAnalytics;

    UserPrefs musicPrefs;
    /**
     * Reloaded from preferences each time the menu is built, and written back on each toggle.
     */
    Boolean musicOn = true;

    //search listener that opens the search screen with the query
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            // The page position goes along so the search screen can tell image searches (0) from
            // text searches (1).
            intent.putExtra("pos", position);
            startActivity(intent);
            return true;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragment = inflater.inflate(R.layout.fragment_latest, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        quoteDb = new AppUtils(getActivity());
        new ApiClient(getActivity());

        // A missing key falls back to 0, the image page; getArguments() must be non-null, so the
        // fragment has to be created through newInstance.
        position = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();

        progressBar = myFragment.findViewById(R.id.pb_latest);
        emptyLayout = myFragment.findViewById(R.id.ll_empty);
        emptyText = myFragment.findViewById(R.id.tv_empty);
        retryButton = myFragment.findViewById(R.id.btn_empty_try);

        retryButton.setVisibility(View.GONE);

        recyclerView = myFragment.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        // Position 0 lays image quotes out two per row; any other position uses a vertical
        // single-column list.
        if (position == 0) {
            gridManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridManager);
        } else {
            linearManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearManager);
        }

        //asynctask to fetch saved quotes from database
        loadFavorites();

        // Without this, onCreateOptionsMenu is not called for the fragment, so the search, link
        // and music items would not appear.
        setHasOptionsMenu(true);

        return myFragment;
    }

    /**
     * Called on a throwaway instance: the receiver's own state is not used, and a fresh fragment
     * carrying the position is returned.
     */
    public LatestFragment newInstance(int someInt) {
        LatestFragment latestFragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        latestFragment.setArguments(args);
        return latestFragment;
    }


    //populate the action bar menu items
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Removes whatever items the menu already holds before inflating, so rebuilding the menu
        // does not stack duplicate items.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        //populate search box cursor drawable
        try {
            // Sets the search field's cursor drawable through TextView's private field by
            // reflection; if the field is absent or inaccessible, the exception is ignored and the
            // default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchAutoComplete, R.drawable.my_cursor);
        } catch (Exception ignored) {
        }

        searchView.setQueryHint(getString(R.string.search_keywords));
        searchView.setOnQueryTextListener(searchListener);

        MenuItem bibleAppItem = menu.findItem(R.id.action_bible_verses_app);
        bibleAppItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The target address comes from a string resource and is opened with ACTION_VIEW,
                // so any installed app that handles that URI opens it.
                String url = getResources().getString(R.string.bible_verse_spanish);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "bible_verse_app_details_page");

                mFirebaseAnalytics.logEvent("DETAILS_ACTIVITY_OPEN_IMAGE_APP", bundle);

                // open the app link
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

        });


        //music play/pause button on the action bar
        MyApplication.musicService = MyApplication.musicService;
        MenuItem musicOnOff = menu.findItem(R.id.action_music_on);

        musicPrefs = new UserPrefs(getContext());
        musicOn = musicPrefs.isMusicOn();

        if (!musicOn && musicOn != null) {
            musicOnOff.setIcon(R.drawable.musicoff);
        } else {
            musicOnOff.setIcon(R.drawable.musicon);
        }

        musicOnOff.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Pauses only when a music service exists and music is on; the new state is saved
                // so the preference and the icon agree the next time the menu is built.
                if (MyApplication.musicService != null && (musicOn)) {
                    //pause
                    MyApplication.musicService.pauseMusic();

                    musicOn = false;
                    musicPrefs.setMusicOn(musicOn);

                    item.setIcon(R.drawable.musicoff);
                } else {
                    // Does nothing when there is no service to control or music is already on.
                    // Example: the service is present and musicOn is false, so this check passes,
                    // music resumes and true is saved.
                    if (MyApplication.musicService == null || (musicOn && musicOn != null)) {
                        return true;
                    }
                    //play
                    MyApplication.musicService.resumeMusic();

                    musicOn = true;
                    musicPrefs.setMusicOn(musicOn);

                    item.setIcon(R.drawable.musicon);
                }


                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    // asynchronous task to load favorite quotes
    private void loadFavorites() {

        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before loading, so the spinner is visible while the
                // query runs.
                progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                // getString needs an attached fragment; if the activity is gone, the query is
                // skipped and quotes keeps its previous value.
                if (getActivity() != null) {
                    if (position == 0) {
                        // Favourites are filtered by the localized "image" or "text" resource
                        // string, matching this page's position.
                        quotes = quoteDb.getFavorites(getString(R.string.image));
                    } else {
                        quotes = quoteDb.getFavorites(getString(R.string.text));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Skips every UI update when the fragment has lost its activity by the time
                // loading finishes.
                if (getActivity() != null) {
                    setupAdapter();
                    // Passing true shows the list when it has items; with zero favourites, the
                    // err_no_fav_found message appears instead.
                    showEmptyState(true, getString(R.string.err_no_fav_found));
                    progressBar.setVisibility(View.GONE);
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }

    // sets the adapter matching this page's position
    private void setupAdapter() {
        // Builds a new adapter over the current quotes list each time, keeping a typed reference
        // in imageAdapter or textAdapter for the chosen page.
        RecyclerView.Adapter adapter = null;

        if (position == 0) {
            adapter = new SimpleImageQuotesAdapter(getActivity(), quotes);
            imageAdapter = (SimpleImageQuotesAdapter) adapter;
        } else {
            adapter = new SimpleTextQuotesAdapter(getActivity(), quotes);
            textAdapter = (SimpleTextQuotesAdapter) adapter;
        }


        recyclerView.setAdapter(adapter);
    }

    private void showEmptyState(Boolean checkData, String msg) {
        // With checkData false, the message is always shown; with true, it is shown only for an
        // empty list. For example, 3 quotes hide it and 0 quotes show msg.
        if (checkData && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
