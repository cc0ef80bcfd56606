/*
 * Builds the home screen: a featured image pager, horizontal category, top-prayer and top-like
 * rows, a vertical text-quote list, and menu items for search, an app link and music. onCreateView
 * binds views, creates the lists and starts four network loads whose callbacks append to those
 * lists, attach new adapters and update counts and section visibility. Clicks pass a position and
 * section string to quotesManager.handleClick; the listener given to ApiClient maps such a pair to
 * a details screen, a category screen or a share. The "all" buttons stack list fragments over this
 * one.
 */
package app.quotes.ui;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alvinex.christian.MainActivity;
import com.alvinex.christian.MusicService;
import com.alvinex.christian.MyApplication;
import com.alvinex.christian.QuoteDetailsImage;
import com.alvinex.christian.QuotesByCategory;
import com.alvinex.christian.R;
import com.alvinex.christian.SearchQuotes;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppUtils;
import com.alvinex.utils.RecyclerItemClickListener;
import com.alvinex.utils.UserPrefs;
import com.squareup.picasso.Picasso;

import app.adapter.CategoryListAdapter;
import app.adapter.HomeAdapter;
import app.adapter.QuotesTextAdapter;
import app.quotes.callback.CategoryTypesCallback;
import app.quotes.callback.CategoryClickListener;
import app.quotes.callback.HomeDataCallback;
import app.quotes.callback.QuoteListCallback;
import app.quotes.model.Category;
import app.quotes.model.Quote;
import app.quotes.task.CategoriesTask;
import app.quotes.task.QuoteListTask;
import app.quotes.task.QuotesListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HomeFragment extends Fragment  {
    /**
     * Adapter for the vertical text list; a new instance is made each time loadHomeData gets
     * status "1".
     */
    QuotesTextAdapter textAdapter;

    /**
     * Each list is created once in onCreateView and backs one home section. Loads append to these
     * same instances and adapters are built over them, so a clicked position indexes into the list
     * its row shows.
     */
    ArrayList<Quote> latestQuotes, popularQuotes, topPrayers, featuredQuotes, topLikedQuotes, textQuotes;
    /**
     * Rows from the get_cat_list response, indexed by position on category clicks and searched by
     * findCategoryPosition.
     */
    ArrayList<Category> categories;

    CategoryListAdapter categoriesAdapter;

    /**
     * Both are rebuilt by loadHomeData and again by the dedicated top-prayers and top-likes loads;
     * whichever callback runs last leaves its adapter attached.
     */
    HomeAdapter topLikesAdapter, topPrayersAdapter;

    /**
     * onQueryTextChange returns false without acting on the text. onQueryTextSubmit opens
     * SearchQuotes with the query and position 0, and returns true.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intentSearchActivity = new Intent(getActivity(), SearchQuotes.class);
            intentSearchActivity.putExtra("search", query);
            intentSearchActivity.putExtra("pos", 0);
            startActivity(intentSearchActivity);
            return true;
        }
    };

    /**
     * Created in onCreateOptionsMenu; stores the music on/off choice that the toggle writes.
     */
    UserPrefs musicPreferences;
    /**
     * Boxed flag that stays true until onCreateOptionsMenu reads the saved preference, then is
     * flipped by each effective toggle click.
     */
    Boolean musicOn = true;
    /**
     * Copy of MyApplication.musicService, read again on every toggle click so a service that
     * becomes available after the menu was built is still picked up.
     */
    public MusicService musicService;

    /**
     * Each of these opens a full list fragment over this one; all are wired in onCreateView.
     */
    AppCompatButton allTextButton;
    AppCompatButton allCategoriesButton;
    AppCompatButton allTopLikesButton;
    AppCompatButton allTopPrayersButton;

    private FirebaseAnalytics analytics;

    /**
     * Created in onCreateView with the click listener there; used for network checks, request
     * building, error dialogs, toasts and handleClick.
     */
    ApiClient quotesManager;

    /**
     * The parent fragment manager; the "all" buttons add their fragments and back-stack entries to
     * it.
     */
    FragmentManager fragmentManager;

    /**
     * Shared by the four loads: loadHomeData shows it in onStart, and any load callback that
     * finishes hides it.
     */
    CircularProgressBar progressBar;
    /**
     * Holds the inflated no-connection layout with its retry button; shown only when loadHomeData
     * finds no network.
     */
    FrameLayout emptyView;
    String errorMessage;

    /**
     * Pager of featured images whose adapter reads featuredQuotes directly.
     */
    ViewPager featuredPager;
    HomePagerAdapter featuredAdapter;

    LinearLayout homeContainer;
    LinearLayout topPrayersSection;
    LinearLayout topLikesSection;
    LinearLayout textSection;
    LinearLayout featuredSection;
    LinearLayout categoriesSection;

    TextView noCategoriesText;
    /**
     * These three hold labels made of the section's item count, a space and the quotes string.
     */
    TextView noTopLikesText;
    TextView noTopPrayersText;
    TextView noTextCountText;

    /**
     * The three rows scroll horizontally and textRecycler vertically; see onCreateView.
     */
    RecyclerView categoriesRecycler;
    RecyclerView topLikesRecycler;
    RecyclerView topPrayersRecycler;
    RecyclerView textRecycler;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Loads featured and text quotes with one get_home request. onStart hides everything but the
     * progress bar, and onEnd shows the home container again whatever the status, so a failed
     * response leaves the earlier lists in place. Offline it shows emptyView instead, whose retry
     * button calls this method again.
     */
    private void loadHomeData() {
        if (quotesManager.isNetworkAvailable()) {

            new QuotesListTask(new HomeDataCallback() {
                @Override
                public void onStart() {
                    emptyView.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> top_prayers, ArrayList<Quote> top_likes, ArrayList<Quote> top_texts) {
                    // The response is dropped when getActivity() returns null.
                    if (getActivity() != null) {
                        // Only status "1" touches the lists; featured and top_texts are appended
                        // to the existing lists rather than replacing them, so a repeated
                        // successful call adds to what is already there.
                        if (status.equals("1")) {
                            try {

                                featuredQuotes.addAll(featured);

                                textQuotes.addAll(top_texts);

                                // The top prayers and top likes lists are not filled from this
                                // response; these counts and the adapters below show whatever
                                // loadTopPrayers and loadTopLikes have appended by now, which can
                                // be zero.
                                noTopPrayersText.setText(topPrayers.size() + " " + getString(R.string.quotes));
                                noTextCountText.setText(textQuotes.size() + " " + getString(R.string.quotes));
                                noTopLikesText.setText(topLikedQuotes.size() + " " + getString(R.string.quotes));

                                topPrayersAdapter = new HomeAdapter(getActivity(), topPrayers);
                                topPrayersRecycler.setAdapter(topPrayersAdapter);

                                topLikesAdapter = new HomeAdapter(getActivity(), topLikedQuotes);
                                topLikesRecycler.setAdapter(topLikesAdapter);

                                textAdapter = new QuotesTextAdapter(getActivity(), textQuotes);
                                textRecycler.setAdapter(textAdapter);

                                // The new pager adapter reads featuredQuotes when asked, so it
                                // sees the items appended above.
                                featuredAdapter = new HomePagerAdapter();
                                featuredPager.setAdapter(featuredAdapter);

                                int position = 0;

                                // setCurrentItem runs only when the pager has pages; with position
                                // 0 it selects the first featured quote.
                                if (featuredAdapter.getCount() > 0) {
                                    featuredPager.setCurrentItem(position);
                                }

                            } catch (Exception e) {
                                // An exception from any step in the block is printed and the
                                // remaining steps of the block are skipped, while the code after
                                // it still runs and shows the container.
                                e.printStackTrace();

                            }
                        }

                        // Runs for any status, so sections whose lists are still empty stay hidden
                        // and the container becomes visible even after a failed request.
                        updateSectionVisibility();
                        homeContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorMessage = getString(R.string.err_server);
                    }
                }
            }, quotesManager.buildRequest("get_home", 0, quotesManager.getDeviceId(), "", "", "", "", "", "", "", "", "", "", "", null)).execute();

        } else {
            getString(R.string.err_internet_not_conn);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the horizontal categories row. A success of "-1" shows the unauthorized dialog with
     * the server's message. When offline, nothing is requested and nothing is shown.
     */
    private void loadCategories() {
        if (quotesManager.isNetworkAvailable()) {
            new CategoriesTask(new CategoryTypesCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String success, String message, ArrayList<Category> imageCategories, ArrayList<Category> textCategories) {
                    if (getActivity() != null) {
                        // A status other than "1" gives a server-error toast instead; in every
                        // case the progress bar is hidden at the end.
                        if (status.equals("1")) {
                            if (!success.equals("-1")) {
                                // Only imageCategories go into the row, and a new adapter over the
                                // whole categories list is attached.
                                categories.addAll(imageCategories);
                                progressBar.setVisibility(View.INVISIBLE);

                                categoriesAdapter = new CategoryListAdapter(getActivity(), categories);
                                categoriesRecycler.setAdapter(categoriesAdapter);

                            } else {
                                quotesManager.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            quotesManager.showToast(getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);

                    }
                }
            }, quotesManager.buildRequest("get_cat_list", 0, "", "", "", "", "", "", "home", "", "", "", "", "", null)).execute();
        }
    }

    /**
     * Hides each of the four list-backed sections while its list is empty and shows it otherwise;
     * categoriesSection is not changed here. Called after the home response, so it reflects the
     * top lists only as far as their own loads have finished by then.
     */
    private void updateSectionVisibility() {

        if (topPrayers.size() == 0) {
            topPrayersSection.setVisibility(View.GONE);
        } else {
            topPrayersSection.setVisibility(View.VISIBLE);
        }

        if (topLikedQuotes.size() == 0) {
            topLikesSection.setVisibility(View.GONE);
        } else {
            topLikesSection.setVisibility(View.VISIBLE);
        }

        if (textQuotes.size() == 0) {
            textSection.setVisibility(View.GONE);
        } else {
            textSection.setVisibility(View.VISIBLE);
        }

        if (featuredQuotes.size() == 0) {
            featuredSection.setVisibility(View.GONE);
        } else {
            featuredSection.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the top prayers row and its count. Runs at the same time as loadHomeData.
     */
    private void loadTopPrayers() {
        if (quotesManager.isNetworkAvailable()) {
            // Nothing orders this callback against loadHomeData's, so each may find the other's
            // items already in topPrayers and each rebuilds topPrayersAdapter.
            new QuoteListTask(new QuoteListCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String code, String message, ArrayList<Quote> quotesList) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            Log.e("Jordan", "Popular prayers" + quotesList.toString());

                            // A code of "-1" shows the unauthorized dialog with the server message
                            // and leaves the list untouched.
                            if (code.equals("-1")) {
                                quotesManager.showErrorDialog(getString(R.string.error_unauth_access), message);

                            } else {
                                // A non-empty result shows the section and appends; an empty one
                                // only refreshes the count, leaving the section as
                                // updateSectionVisibility last set it.
                                if (quotesList.size() != 0) {

                                    topPrayersSection.setVisibility(View.VISIBLE);
                                    topPrayers.addAll(quotesList);

                                    topPrayersAdapter = new HomeAdapter(getActivity(), topPrayers);
                                    topPrayersRecycler.setAdapter(topPrayersAdapter);
                                    noTopPrayersText.setText(topPrayers.size() + " " + getString(R.string.quotes));

                                } else {
                                    noTopPrayersText.setText(topPrayers.size() + " " + getString(R.string.quotes));
                                }
                            }
                        } else {
                            // A failed status still refreshes the count from the current list.
                            noTopPrayersText.setText(topPrayers.size() + " " + getString(R.string.quotes));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, quotesManager.buildRequest("image_quotes_top_prayers", 1, quotesManager.getDeviceId(), "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        }
    }

    /**
     * Same flow as loadTopPrayers, but for top likes.
     */
    private void loadTopLikes() {
        if (quotesManager.isNetworkAvailable()) {
            new QuoteListTask(new QuoteListCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String code, String message, ArrayList<Quote> quotesList) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            if (code.equals("-1")) {
                                quotesManager.showErrorDialog(getString(R.string.error_unauth_access), message);

                            } else {
                                // The section is made visible here directly because
                                // updateSectionVisibility may already have run and hidden it while
                                // topLikedQuotes was empty.
                                if (quotesList.size() != 0) {

                                    topLikesSection.setVisibility(View.VISIBLE);
                                    topLikedQuotes.addAll(quotesList);

                                    topLikesAdapter = new HomeAdapter(getActivity(), topLikedQuotes);
                                    topLikesRecycler.setAdapter(topLikesAdapter);
                                    noTopLikesText.setText(topLikedQuotes.size() + " " + getString(R.string.quotes));

                                } else {
                                    noTopLikesText.setText(topLikedQuotes.size() + " " + getString(R.string.quotes));
                                }
                            }
                        } else {
                            noTopLikesText.setText(topLikedQuotes.size() + " " + getString(R.string.quotes));
                        }
                        progressBar.setVisibility(View.GONE);

                    }
                }
            }, quotesManager.buildRequest("image_quotes_top_likes", 1, quotesManager.getDeviceId(), "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        }
    }

    /**
     * Returns the index of the first category whose id parses to catID, or 0 when none matches;
     * for ids "4", "7", "9", catID 7 gives 1 and catID 5 gives 0. Integer.parseInt throws
     * NumberFormatException for an id that is not a decimal integer.
     */
    public int findCategoryPosition(int catID) {
        int p = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (catID == Integer.parseInt(categories.get(i).getId())) {
                p = i;
                break;
            }
        }
        return p;

    }

    /**
     * Binds views and listeners, creates the lists, then starts the four loads; the lists and
     * views must exist before the loads start because their callbacks write to both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // Used by the app-link menu item to log its open event.
        analytics = FirebaseAnalytics.getInstance(requireContext());

        new AppUtils(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.home));
        // The listener compares from against string resources in order and, for a list section,
        // builds a details intent over that list with the clicked position; share acts in place
        // and any unmatched value returns without starting anything.
        quotesManager = new ApiClient(getActivity(), new CategoryClickListener() {
            @Override
            public void onClick(int p, String from) {
                Intent i;

                if (from.equals(getString(R.string.latest))) {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", p);
                    // ArrayList selects putExtra(String, Serializable), so the list goes in as a
                    // Serializable extra and its Quote elements must be serializable when the
                    // intent is sent.
                    i.putExtra("arr", latestQuotes);
                } else if (from.equals(getString(R.string.popular))) {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", p);
                    i.putExtra("arr", popularQuotes);
                } else if (from.equals(getString(R.string.categories))) {
                    i = new Intent(getActivity(), QuotesByCategory.class);

                    // The id of the category at position p is looked up in categories. A missing id
                    // falls back to index 0.
                    int catid = Integer.parseInt(categories.get(p).getId());
                    // With unique ids this gives back p itself; with duplicate ids it gives the
                    // first index holding that id.
                    int index = findCategoryPosition(catid);

                    i.putExtra("cid", categories.get(index).getId());
                    i.putExtra("cname", categories.get(index).getName());
                    // The category screen is opened at position 0 rather than at the clicked row.
                    i.putExtra("pos", 0);
                } else if (from.equals(getString(R.string.topliked))) {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", p);
                    i.putExtra("arr", topLikedQuotes);
                } else if (from.equals(getString(R.string.topprayers))) {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", p);
                    // isPrayer is set only for the top prayers list.
                    i.putExtra("isPrayer", true);
                    i.putExtra("arr", topPrayers);
                } else if (from.equals(getString(R.string.share))) {
                    // Shares the featured quote at p by its image URL and text, without opening a
                    // screen.
                    quotesManager.handleImageAction("share", featuredQuotes.get(p).getImageUrl(), featuredQuotes.get(p).getText());

                    return;
                } else if (!from.equals(getString(R.string.featured))) {
                    return;
                } else {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", p);
                    i.putExtra("arr", featuredQuotes);
                }
                startActivity(i);

            }
        });
        // Taken once here so every button listener below adds to the same manager.
        fragmentManager = getParentFragmentManager();

        latestQuotes = new ArrayList<>();
        popularQuotes = new ArrayList<>();
        featuredQuotes = new ArrayList<>();
        topPrayers = new ArrayList<>();
        topLikedQuotes = new ArrayList<>();
        textQuotes = new ArrayList<>();
        categories = new ArrayList<>();

        // Left and right padding of 100 pixels with clipToPadding off lets neighbouring featured
        // pages show at the sides, set 30 pixels apart.
        featuredPager = v.findViewById(R.id.vp_home);
        featuredPager.setClipToPadding(false);
        featuredPager.setPadding(100, 0, 100, 0);
        featuredPager.setPageMargin(30);

        homeContainer = v.findViewById(R.id.ll_home);
        categoriesSection = v.findViewById(R.id.ll_home_cat);
        topLikesSection = v.findViewById(R.id.ll_home_popular_verses);
        featuredSection = v.findViewById(R.id.ll_home_featured);
        topPrayersSection = v.findViewById(R.id.ll_home_popular_prayers);
        textSection = v.findViewById(R.id.ll_home_text);

        emptyView = v.findViewById(R.id.fl_empty);
        progressBar = v.findViewById(R.id.pb_home);

        noCategoriesText = v.findViewById(R.id.tv_no_cat);
        noTopLikesText = v.findViewById(R.id.tv_no_popular_verses);
        noTopPrayersText = v.findViewById(R.id.tv_no_popular_prayers);
        noTextCountText = v.findViewById(R.id.tv_no_text);

        allCategoriesButton = v.findViewById(R.id.button_all_cat);
        allTextButton = v.findViewById(R.id.button_all_text);
        allTopLikesButton = v.findViewById(R.id.button_all_popular_verses);
        allTopPrayersButton = v.findViewById(R.id.button_all_popular_prayers);

        categoriesRecycler = v.findViewById(R.id.rv_home_cat);
        // Nested scrolling is turned off so this row does not pass scroll deltas to a
        // nested-scrolling parent; the other rows do the same.
        categoriesRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager categoriesManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoriesRecycler.setLayoutManager(categoriesManager);

        topLikesRecycler = v.findViewById(R.id.rv_home_popular_verses);
        topLikesRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager tlRecyclerManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topLikesRecycler.setLayoutManager(tlRecyclerManager);

        topPrayersRecycler = v.findViewById(R.id.rv_home_popular_prayers);
        topPrayersRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager tpRecyclerManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topPrayersRecycler.setLayoutManager(tpRecyclerManager);

        textRecycler = v.findViewById(R.id.rv_home_text);
        textRecycler.setNestedScrollingEnabled(false);
        // With no orientation given, LinearLayoutManager lays the text list out vertically.
        LinearLayoutManager textRecyclerManager = new LinearLayoutManager(getActivity());
        textRecycler.setLayoutManager(textRecyclerManager);

        /**
         * Add the "No Connection View" to the "empty view" frame layout as the base view for "no internet"
         */

        LayoutInflater li = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout params are not applied and addView
        // gives it FrameLayout defaults.
        View viewLayoutEmpty = li.inflate(R.layout.layout_err_internet, null);
        emptyView.addView(viewLayoutEmpty);
        // Set up the "Retry" button for returning to try re-loading
        View emptyRetryButton = viewLayoutEmpty.findViewById(R.id.btn_empty_try);

        /*
         * On clicking the "retry" (Empty view: no internet) the home data gets re-loaded
         * */
        emptyRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads only the home data; categories and the top lists are not requested
                // again.
                loadHomeData();
            }
        });

        // Each row reports taps by position together with its section string, and that position
        // indexes into the list the row's adapter was built on.
        categoriesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                quotesManager.handleClick(position, getString(R.string.categories));
            }
        }));

        topLikesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                quotesManager.handleClick(position, getString(R.string.topliked));
            }
        }));

        topPrayersRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                quotesManager.handleClick(position, getString(R.string.topprayers));
            }
        }));

        allTopPrayersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new app.quotes.ui.PopularPrayersFragment();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Hides the fragment whose index equals the current back-stack entry count, e.g.
                // index 0 with an empty back stack, which relies on one added fragment per entry
                // above the first.
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                // The new fragment is added, not replaced, so this fragment stays alive with its
                // views and lists for when the back stack is popped.
                transaction.add(R.id.frame_layout, fragment, getString(R.string.topprayers));
                transaction.addToBackStack(getString(R.string.topprayers));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular_prayers));
            }
        });

        allTopLikesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Top likes opens StartCategoryFragment with no arguments.
                Fragment fragment = new StartCategoryFragment();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, fragment, getString(R.string.topliked));
                transaction.addToBackStack(getString(R.string.topliked));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular_quotes));
            }
        });

        allCategoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new app.quotes.ui.CategoryFragment();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, fragment, getString(R.string.categories));
                transaction.addToBackStack(getString(R.string.categories));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
            }
        });

        allTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new StartCategoryFragment();

                Bundle args = new Bundle();
                // Only this "from" argument differs from the top-likes button, which uses the same
                // fragment class, tag and back-stack name.
                args.putString("from", "text");
                fragment.setArguments(args);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, fragment, getString(R.string.topliked));
                transaction.addToBackStack(getString(R.string.topliked));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular_quotes));
            }
        });

        // Started back to back; nothing here orders their callbacks, and all of them hide the
        // shared progress bar when they finish.
        loadHomeData();
        loadCategories();
        loadTopPrayers();
        loadTopLikes();

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return v;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // Shown as an action when there is room, collapsed to an icon that expands into the search
        // view on tap.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        // Set the search cursor drawable through reflection
        try {
            // Sets TextView's private cursor resource field to a custom drawable; any failure,
            // such as the field not existing on the running platform, is ignored and the default
            // cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchAutoComplete, R.drawable.my_cursor);
        } catch (Exception ignored) { }
        searchView.setQueryHint(getString(R.string.search_keywords));
        searchView.setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem bibleVersesApp = menu.findItem(R.id.action_bible_verses_app);
        bibleVersesApp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the link held in a string resource with an ACTION_VIEW intent, after
                // logging an analytics event with a fixed item id.
                String url = getResources().getString(R.string.bible_verse_spanish);

                Bundle bundle = new Bundle();

                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "bible_verse_app_details_page");

                analytics.logEvent("DETAILS_ACTIVITY_OPEN_IMAGE_APP", bundle);

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });
        // musicService can be null here; the toggle below reads it again on each click and ignores
        // clicks while it is null, leaving the preference and icon unchanged.
        musicService = MyApplication.musicService;
        MenuItem musicOnIcon = menu.findItem(R.id.action_music_on);
        musicPreferences = new UserPrefs(requireContext());
        musicOn = musicPreferences.isMusicOn();

        // The icon shows off only when the saved preference is false; otherwise it shows on.
        int musicDrawable = R.drawable.musicon;
        if (!musicOn && musicOn != null) {
            musicDrawable = R.drawable.musicoff;
        }
        musicOnIcon.setIcon(musicDrawable);
        // While the service is null a click only returns true. Otherwise it flips musicOn, pausing
        // when on and resuming when off, saves the new value and swaps the icon to match.
        musicOnIcon.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int musicDrawable;
                musicService = MyApplication.musicService;

                if (musicService != null) {
                    if (musicOn) {
                        musicService.pauseMusic();
                        musicOn = false;
                        musicPreferences.setMusicOn(musicOn);
                        musicDrawable = R.drawable.musicoff;

                    } else if (musicService != null && ( !musicOn || musicOn != null )) {
                        musicService.resumeMusic();
                        musicOn = true;
                        musicPreferences.setMusicOn(musicOn);
                        musicDrawable = R.drawable.musicon;

                    } else {
                        return true;
                    }
                    item.setIcon(musicDrawable);
                }
                return true;
            }
        });
    }

    /**
     * Builds one page per featured quote straight from featuredQuotes, so a change to that list
     * shows only after a new adapter or notifyDataSetChanged.
     */
    private class HomePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        LayoutInflater inflater;

        public HomePagerAdapter() {
            inflater = getLayoutInflater();
        }

        /**
         * Inflates a page, loads the quote image with a placeholder until it arrives, wires share
         * and open clicks to this page's position, and returns the page view itself as its key.
         */
        public Object instantiateItem(final ViewGroup container, final int position) {

            View v;
            v = inflater.inflate(R.layout.layout_viewpager_home, container, false);

            RoundedImageView imageView = v.findViewById(R.id.iv_vp_home);
            LinearLayout share = v.findViewById(R.id.ll_vp_home_share);

            com.squareup.picasso.RequestCreator creator = Picasso.get().load(featuredQuotes.get(position).getImageUrl());
            creator.placeholder(R.drawable.placeholder);
            creator.into(imageView);
            // Both listeners capture position, so they act on whatever quote is at that index of
            // featuredQuotes when clicked.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quotesManager.handleClick(position, getString(R.string.share));
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quotesManager.handleClick(position, getString(R.string.featured));
                }
            });

            container.addView(v);

            return v;

        }

        @Override
        public int getCount() {
            // Reads the live list size, so it must agree with featuredQuotes whenever the pager
            // next updates.
            return featuredQuotes.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged and
            // rebuild them all.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Matches only the same view instance, since instantiateItem returns the page view
            // itself as its key.
            return v.equals(obj);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the view that instantiateItem added to the container.
            container.removeView((View) obj);
        }

    }

}
