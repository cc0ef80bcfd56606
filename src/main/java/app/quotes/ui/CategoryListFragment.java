/*
 * Shows one list of categories as a two-column grid sorted by name, and opens QuotesByCategory
 * when one is tapped. newInstance packs the page position and list into the arguments.
 * onCreateView unpacks them, builds the adapter and sorts the list before attaching it; an empty
 * list shows a message with the retry button hidden. Taps are passed to ApiClient.handleClick, and
 * the CategoryClickListener given to ApiClient builds the intent. The options menu adds search, a
 * link opened through an ACTION_VIEW intent, and a music toggle whose state is saved in UserPrefs.
 */
package app.quotes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvinex.christian.MyApplication;
import com.alvinex.christian.QuotesByCategory;
import com.alvinex.christian.R;
import com.alvinex.christian.SearchQuotes;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.RecyclerItemClickListener;
import com.alvinex.utils.UserPrefs;

import app.quotes.callback.CategoryClickListener;
import app.quotes.model.Category;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryListFragment extends Fragment {

    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter;
    ArrayList<Category> categories;
    int position;
    private FirebaseAnalytics mFirebaseAnalytics;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;
    ApiClient appUtils;
    UserPrefs musicPreferences;
    Boolean musicOn = true;


    /**
     * The position is stored under "someInt" and the list as a Serializable under "array";
     * onCreateView reads both back, defaulting the position to 0.
     */
    public static CategoryListFragment newInstance(int position, ArrayList<Category> categories) {
        CategoryListFragment f = new CategoryListFragment();
        Bundle b = new Bundle();
        b.putInt("someInt", position);
        b.putSerializable("array", categories);
        f.setArguments(b);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_cat_by_type, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        position = getArguments().getInt("someInt", 0);
        // Unchecked cast back to the list stored by newInstance; sortAndShow later sorts this same
        // list in place.
        categories = (ArrayList<Category>) getArguments().getSerializable("array");
        appUtils = new ApiClient(getActivity(), new CategoryClickListener() {
            @Override
            public void onClick(int pos, String catId) {
                Intent intent = new Intent(getActivity(), QuotesByCategory.class);
                // The id of the tapped category, which must parse as an integer.
                int newId = Integer.parseInt(categories.get(pos).getId());
                // findCategoryPosition returns the first index with that id, or 0 when none
                // matches; since pos came from this list, catpos equals pos unless an earlier
                // entry shares the id.
                int catpos = findCategoryPosition(newId);
                intent.putExtra("cid", categories.get(catpos).getId());
                intent.putExtra("cname", categories.get(catpos).getName());
                // position is the page index from newInstance: 0 for the image list and 1 for the
                // text list in CategoryFragment.
                intent.putExtra("pos", position);
                Log.e("CategoryList", "This has been called:" + position);
                startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_category);
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        // Two columns; sortAndShow attaches the adapter only after sorting, so the first layout
        // already uses name order.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        categoryAdapter.setHasStableIds(true);

        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The empty string fills handleClick's second argument; the listener given to
                // ApiClient looks the category up by pos and never reads its catId parameter.
                appUtils.handleClick(pos,"");
            }
        }));
        sortAndShow();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items already in the menu do not stack with the ones inflated below.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView mySearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) mySearchView.findViewById(R.id.search_src_text);
        // Swap the search cursor drawable through the hidden TextView field
        try {
            // Any failure, such as the field being absent on a platform version, is caught and
            // ignored, leaving the default cursor.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.my_cursor);
        } catch (Exception e) {
        }
        mySearchView.setQueryHint(getString(R.string.search_keywords));
        mySearchView.setOnQueryTextListener(searchListener);

        MenuItem bibleVersesApp = menu.findItem(R.id.action_bible_verses_app);

        bibleVersesApp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the URL held in a string resource through ACTION_VIEW, after logging an
                // analytics event with a fixed item id.
                String url = getResources().getString(R.string.bible_verse_spanish);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "bible_verse_app_details_page");
                mFirebaseAnalytics.logEvent("DETAILS_ACTIVITY_OPEN_IMAGE_APP", bundle);
                Uri uri = Uri.parse(url);
                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myIntent);
                return true;
            }
        });

        final MenuItem musicOnIcon = menu.findItem(R.id.action_music_on);
        musicPreferences = new UserPrefs(requireContext());
        // The saved music state is read each time the menu is built; the icon shows musicoff only
        // when it is false.
        musicOn = musicPreferences.isMusicOn();
        if(!musicOn && musicOn != null) {
            musicOnIcon.setIcon(R.drawable.musicoff);
        }
        else {
            musicOnIcon.setIcon(R.drawable.musicon);
        }
        musicOnIcon.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each tap toggles: with the music service present, music that is on is paused and
                // music that is off is resumed, and the new state is saved so the icon matches
                // next time. When the service is null nothing changes, but the tap is still
                // consumed by returning true.
                if (MyApplication.musicService != null  && musicOn) {
                    MyApplication.musicService.pauseMusic();
                    musicOn = false;
                    musicPreferences.setMusicOn(musicOn);
                    menuItem.setIcon(R.drawable.musicoff);
                } else if (MyApplication.musicService != null && musicOn != true){
                    MyApplication.musicService.resumeMusic();
                    musicOn = true;
                    musicPreferences.setMusicOn(musicOn);
                    menuItem.setIcon(R.drawable.musicon);
                }
                return true;
            }
        });

    }

    /**
     * Submitting a query opens SearchQuotes with the text and this page's position; text changes
     * are consumed without filtering the grid.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", position);
            startActivity(intent);
            // Returning false lets the SearchView also run its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear scan that parses each id as an integer, so a non-numeric id throws
     * NumberFormatException; it returns 0 when nothing matches, the same as a match at index 0.
     */
    public int findCategoryPosition(int id){
        int position = 0;
        for(int i = 0; i < categories.size(); i++){
            int tempId = Integer.parseInt(categories.get(i).getId());
            if(id == tempId){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Case-insensitive sort by name, so "apple" comes before "Banana"; it reorders the same list
     * the adapter holds.
     */
    private void sortAndShow(){
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        recyclerView.setAdapter(categoryAdapter);
        updateEmptyState();
    }

    private void updateEmptyState(){
        // An empty list shows the no-categories message with the retry button hidden; otherwise
        // the grid is shown and the empty view is hidden.
        if(categories.size() == 0){
            retryButton.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.err_no_cat_found));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
