/*
 * Shows a swipeable pager of quote or prayer images passed in by intent, with native ad pages
 * mixed in, and runs favorite, like, view-count, wallpaper, save and share actions on the quote on
 * screen. The activity and its inner pager adapter share one list. When ads finish loading, the
 * adapter inserts null entries into it after the current page, and a null entry is drawn as an ad
 * page on which the action buttons are hidden. The position field follows the selected page and is
 * what the button handlers and the ApiClient listener read. onCreate must read the list and
 * position from the intent before it builds the adapter, since the adapter's constructor starts
 * the ad request from them.
 */
package com.alvinex.christian;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.alvinex.utils.AppConstants;
import com.alvinex.utils.AppUtils;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.ExtendedViewPager;
import com.alvinex.utils.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.quotes.task.QuoteListTask;
import app.quotes.task.StatusMessageTask;
import app.quotes.callback.CategoryClickListener;
import app.quotes.callback.QuoteListCallback;
import app.quotes.callback.StatusCallback;
import app.quotes.model.Quote;

import java.util.ArrayList;
import java.util.List;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class QuoteDetailsImage extends AppCompatActivity {
    ApiClient apiClient;
    AppUtils appUtils;
    /**
     * Index of the page on screen in the shared list. It is set from the "pos" extra and then on
     * each page selection, so once the user swipes past ad pages it counts those null entries too.
     */
    int position;
    /**
     * The list from the intent, also held by the adapter; ad pages appear in it as null entries.
     */
    ArrayList<Quote> quotes;
    Toolbar toolbar;
    QuoteImagePagerAdapter adapter;
    ExtendedViewPager viewPager;
    FloatingTextButton shareButton;
    FloatingActionMenu floatingMenu;
    FloatingActionButton saveButton, favButton, setWallButton;
    /**
     * likeState is only ever reset to false on a page change here; isPrayer comes from the intent
     * and picks the toolbar title.
     */
    Boolean likeState, isPrayer = false;
    LinearLayout adViewLayout;
    ProgressDialog progressDialog;

    /**
     * Does nothing on an ad page; otherwise shows fav_on or fav_off depending on whether local
     * favorites hold the current quote's id.
     */
    private void updateFavIcon() {
        if (quotes.get(position) == null)
            return;
        if (appUtils.isFavorite(quotes.get(position).getId())) {
            favButton.setImageResource(R.drawable.fav_on);
        } else {
            favButton.setImageResource(R.drawable.fav_off);
        }
    }

    /**
     * Sends a like toggle for one quote and, on success, updates that quote's liked flag and like
     * count. pos is captured, so the result lands on the quote that was tapped even if the user
     * has swiped since. When offline, it only shows a toast.
     */
    private void likeImage(String deviceId, String id, final int pos, Boolean isLiked) {

        if (apiClient.isNetworkAvailable()) {
            // Asks for the opposite of the current state: "0" unlikes a liked quote, "1" likes one
            // that is not liked.
            String action = isLiked ? "0" : "1";
            StatusMessageTask imageLikeStatusMessageTask = new StatusMessageTask(new StatusCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String status, String like_dislike_status, String message) {

                    // The server's like_dislike_status, not the requested action, decides the
                    // change: "1" adds one and anything else subtracts one, so "12" becomes "13"
                    // or "11". getTotalLikes must hold a whole number or parseInt throws.
                    if (status.equals("1")) {
                        String updatedStatus = like_dislike_status.equals("1") ? String.valueOf(Integer.parseInt(quotes.get(pos).getTotalLikes()) + 1) : String.valueOf(Integer.parseInt(quotes.get(pos).getTotalLikes()) - 1);
                        quotes.get(pos).setLiked(like_dislike_status.equals("1"));
                        quotes.get(pos).setTotalLikes(updatedStatus);
                        viewPager.getCurrentItem();
                    }
                }
            }, apiClient.buildRequest("get_image_like", 0, deviceId, id, "", action, "", "", "", "", "", "", "", "", null));

            imageLikeStatusMessageTask.execute();

        } else {
            apiClient.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Reports a view of the quote at pos and, if the server accepts it, adds one to the local view
     * count and stores the updated quote through AppUtils. Nothing is sent when offline or for an
     * ad page, whose entry is null.
     */
    private void increaseViewCount(final int pos) {
        QuoteListTask quoteListTask;
        if (apiClient.isNetworkAvailable() && quotes.get(pos) != null) {

            quoteListTask = new QuoteListTask(new QuoteListCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String status, String statusCode, String message, ArrayList<Quote> ar) {
                    if (status.equals("1")) {
                        // Checked again because ad nulls can be inserted into the shared list
                        // while the request runs, which moves entries that lie after the page that
                        // was on screen.
                        if (quotes.get(pos) != null) {
                            // A status code of "-1" is shown as an unauthorized-access error with
                            // the server's message. Any other code counts the view, so "41"
                            // becomes "42".
                            if (!statusCode.equals("-1")) {
                                quotes.get(pos).setTotalViews(String.valueOf(Integer.parseInt(quotes.get(pos).getTotalViews()) + 1));
                                appUtils.updateQuote(quotes.get(pos));
                            } else {
                                apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        }

                    }
                }
            }, apiClient.buildRequest("get_image_single_quotes_id", 0, apiClient.getDeviceId(), quotes.get(pos).getId(), "", "", "", "", "", "", "", "", "", "", null));
            quoteListTask.execute();
        }
    }

    /**
     * Returns true on every path, so callers always go on with the action. On API 23 and later
     * without the storage permission it also requests it with code 102, but it does not wait for
     * the answer.
     */
    public Boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 102);
                return true;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar_imageDetails);
        // The assignment inside the condition stores the "isPrayer" extra and picks the title from
        // it. getExtras() must not be null, so the intent has to carry extras.
        if (isPrayer = getIntent().getExtras().getBoolean("isPrayer")) {
            toolbar.setTitle(getResources().getString(R.string.popular_prayers));
        } else {
            toolbar.setTitle(getResources().getString(R.string.quotes));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        appUtils = new AppUtils(this);
        // The listener acts on the quote at the activity's position field, not on the position
        // argument it receives, so each action applies to the page on screen.
        apiClient = new ApiClient(this, new CategoryClickListener() {
            @Override
            public void onClick(int position, String ac) {
                switch (ac) {
                    case "setwall":
                        apiClient.handleImageAction("setwall", quotes.get(QuoteDetailsImage.this.position).getImageUrl(), quotes.get(QuoteDetailsImage.this.position).getId());
                        break;
                    case "save":
                        apiClient.handleImageAction("save", quotes.get(QuoteDetailsImage.this.position).getImageUrl(), quotes.get(QuoteDetailsImage.this.position).getId());
                        break;
                    case "share":
                        apiClient.handleImageAction("share", quotes.get(QuoteDetailsImage.this.position).getImageUrl(), quotes.get(QuoteDetailsImage.this.position).getId());
                        break;
                }
            }
        });
        apiClient.setupWindow(getWindow());
        apiClient.styleWindow(getWindow());
        // The page to open first; it also decides where the adapter later inserts ad pages.
        position = getIntent().getExtras().getInt("pos");
        // The adapter is given this same list, so the null ad pages it inserts also appear here,
        // after the page on screen.
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        adViewLayout = (LinearLayout) findViewById(R.id.ll_adView);
        floatingMenu = (FloatingActionMenu) findViewById(R.id.floating_menu);
        saveButton = (FloatingActionButton) findViewById(R.id.button_save);
        favButton = (FloatingActionButton) findViewById(R.id.button_fav_image);
        shareButton = (FloatingTextButton) findViewById(R.id.button_share_image);
        setWallButton = (FloatingActionButton) findViewById(R.id.button_setwall);
        apiClient.showBannerAd(adViewLayout);
        // The page change listener is added only after setCurrentItem, so the opening page's view
        // is counted here instead.
        increaseViewCount(position);
        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager_extended);
        // The list and position must be set from the intent before the adapter is built, because
        // its constructor sizes the ad request from the list and the ad pages go in after position.
        adapter = new QuoteImagePagerAdapter(this, quotes, position);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, true);
        viewPager.getAdapter().notifyDataSetChanged();
        // ViewPager raises an offscreen limit below 1 to 1, so neighbouring pages are still built.
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps position in step with the pager for the buttons and the ApiClient
                // listener. On an ad page, increaseViewCount and updateFavIcon both return without
                // acting because the entry is null.
                position = i;
                likeState = false;
                increaseViewCount(i);
                updateFavIcon();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.e("scroll", "PageScrollStateChanged");
            }
        });

        // The action strings passed to handleClick match the cases of the listener given to
        // ApiClient above.
        setWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermission())
                    apiClient.handleClick(0, "setwall");
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermission())
                    apiClient.handleClick(0, "save");
            }
        });

        // Toggles the quote in local favorites, shows a toast near the top, redraws the icon from
        // the stored state, then sends a like toggle to the server.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast;
                int offset = 250; // from top
                if (appUtils.isFavorite(quotes.get(position).getId())) {
                    appUtils.removeFavorite(quotes.get(position).getId());
                    toast = Toast.makeText(QuoteDetailsImage.this, getString(R.string.fav_removed), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, offset);
                    toast.show();
                } else {
                    appUtils.addFavorite(quotes.get(position), getString(R.string.image));
                    toast = Toast.makeText(QuoteDetailsImage.this, getString(R.string.fav_added), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, offset);
                    toast.show();
                }
                // Reads the stored state again instead of assuming the add or remove took effect.
                if (appUtils.isFavorite(quotes.get(position).getId())) {
                    favButton.setImageResource(R.drawable.fav_on);
                } else {
                    favButton.setImageResource(R.drawable.fav_off);
                }
                String deviceId = apiClient.getDeviceId();
                Log.e("device id:", deviceId);
                // Passes the quote's current liked flag, so the request flips it. Favorites live
                // in AppUtils and the liked flag lives on the quote, so the two are kept apart and
                // can differ.
                likeImage(deviceId, quotes.get(position).getId(), position, quotes.get(position).isLiked());

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermission())
                    apiClient.handleClick(0, "share");
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_imagedetails, menu);
        // Runs when the options menu is built, so the favorite button matches the opening page,
        // which onPageSelected never handled.
        updateFavIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one page per list entry: an image page for a quote and a native ad page for a null
     * entry. When native ads are switched on, it requests them during construction and, once
     * loading ends, inserts ad entries into the list it shares with the activity.
     */
    class QuoteImagePagerAdapter extends PagerAdapter {

        LayoutInflater inflater;
        Context context;
        ArrayList<Quote> quotes;
        /**
         * Loaded ads in arrival order; each ad page picks one from here by its own list index.
         */
        List<NativeAd> nativeAds = new ArrayList<>();
        private AdLoader adLoader;


        QuoteImagePagerAdapter(Context context, ArrayList<Quote> quotes, int position) {
            this.quotes = quotes;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Remote config values are copied into AppConstants: the ad switch into isNativeAd, the
            // ad unit id into nativeAdId and the frequency into nativeAdFrequency. Other code here
            // reads them from those fields.
            AppConstants.isNativeAd = FirebaseRemoteConfig.getInstance().getBoolean("native_ad_switch");
            AppConstants.nativeAdId = FirebaseRemoteConfig.getInstance().getString("native_ad_id");
            // parseInt throws NumberFormatException if the config value is not a whole number.
            // When ads are on, a value of 0 makes the divisions below throw ArithmeticException.
            AppConstants.nativeAdFrequency = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString("native_ad_frequency"));

            Log.e("Jordan", "CustomPagerAdapter isNativeAd" + AppConstants.isNativeAd);
            Log.e("Jordan", "CustomPagerAdapter ad_native_id" + AppConstants.nativeAdId);
            Log.e("Jordan", "CustomPagerAdapter adShow" + AppConstants.nativeAdFrequency);


            if (AppConstants.isNativeAd) {
                Log.e("Jordan", "CustomPagerAdapter constructor");
                Log.e("Jordan", "CustomPagerAdapter position is at " + position);
                // adLoader is assigned before loadAds is called, so the load callback can read it
                // when ads arrive.
                AdLoader.Builder builder = new AdLoader.Builder(QuoteDetailsImage.this, AppConstants.nativeAdId);

                builder.forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            // OnLoadedListener implementation.
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // Each loaded ad is kept, but ad pages are only inserted by a
                                // callback that finds loading has ended.
                                nativeAds.add(nativeAd);
                                if (!adLoader.isLoading()) {
                                    // Loading has finished: insert the ad pages after the page on
                                    // screen, so it keeps its index, and show them in the ViewPager.
                                    insertNativeAds(quotes, QuoteDetailsImage.this.position);
                                    notifyDataSetChanged();
                                    Log.e("Jordan", "Native ads have finished loading" + nativeAds.size());
                                }
                            }
                        });
                adLoader = builder.build();


                // getCount here is still the plain quote count, since no ad entries exist yet.
                Log.e("Jordan", "Total native ads requested:" + getCount() / AppConstants.nativeAdFrequency);
                // Asks for one ad per nativeAdFrequency quotes, at most 5. For example, 23 quotes
                // with frequency 5 gives 4 ads, and 40 quotes gives 8, capped to 5. Integer
                // division already floors.
                int requestedNativeAds = (getCount() / AppConstants.nativeAdFrequency) <= 5 ? (getCount() / AppConstants.nativeAdFrequency) : 5;
                adLoader.loadAds(new AdRequest.Builder().build(), requestedNativeAds);
            }
        }

        // A null entry in the list marks a native ad page.
        private int getViewType(int pos) {
            if (quotes.get(pos) == null) {
                return 1;
            } else
                return 0;

        }


        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so key and view are
            // compared directly.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            int viewType = getViewType(position);
            Log.e("Jordan", "Position " + position + "  ViewType = " + viewType);
            // Ad entries are only inserted from the ad callback set up when ads are on, so with
            // ads off every page takes the image branch below.
            if (AppConstants.isNativeAd) {
                switch (viewType) {

                    case 0:
                        View imageLayout = inflater.inflate(R.layout.layout_viewpager, container, false);
                        final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.imageView_details);
                        // Picasso shows the placeholder until the image loads into the zoomable
                        // view.
                        RequestCreator creator = Picasso.get().load(quotes.get(position).getImageUrl());
                        creator.placeholder(R.drawable.placeholder);
                        creator.into(imageView);
                        container.addView(imageLayout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
                        return imageLayout;
                    case 1:
                        View nativeLayout = inflater.inflate(R.layout.adapter_ads, container, false);

                        ColorDrawable backgroundColor = new ColorDrawable();
                        backgroundColor.setColor(Color.parseColor("#222222"));
                        NativeTemplateStyle.Builder styleBuilder = new NativeTemplateStyle.Builder();
                        styleBuilder.b(backgroundColor);
                        NativeTemplateStyle style = styleBuilder
                                .build();

                        TemplateView template = (TemplateView) nativeLayout.findViewById(R.id.my_template);
                        template.setStyles(style);
                        int nativeAdsPos;
                        // Maps the ad page's list index to a loaded ad as index / frequency - 1,
                        // wrapped by the ad count when too large. With frequency 5 and 4 ads,
                        // indexes 7, 12, 17 and 22 give ads 0 to 3; with only 2 ads, index 17
                        // gives 2, which wraps to 0. Ad entries sit at least one frequency past
                        // index 0, so the result is not negative.
                        if ((position / AppConstants.nativeAdFrequency - 1) < nativeAds.size()) {
                            nativeAdsPos = position / AppConstants.nativeAdFrequency - 1;
                        } else {
                            nativeAdsPos = (position / AppConstants.nativeAdFrequency - 1) % nativeAds.size();
                        }
                        template.setNativeAd(nativeAds.get(nativeAdsPos));

                        container.addView(nativeLayout);
                        Log.e("Jordan", "Native ad requested at position:" + position);
                        Log.e("Jordan", "Position of native ad in list:" + nativeAdsPos);

                        return nativeLayout;
                }
            } else {
                View imageLayout = inflater.inflate(R.layout.layout_viewpager, container, false);
                final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.imageView_details);
                RequestCreator creator = Picasso.get().load(quotes.get(position).getImageUrl());
                creator.placeholder(R.drawable.placeholder);
                creator.into(imageView);
                container.addView(imageLayout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
                return imageLayout;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Runs with the page that is becoming primary. On an ad page, the favorite, share and
            // floating menu buttons are hidden, so they cannot act on a null entry.
            int viewType = getViewType(position);
            favButton.setVisibility(viewType != 0 ? View.GONE : View.VISIBLE);
            floatingMenu.setVisibility(viewType != 0 ? View.GONE : View.VISIBLE);
            shareButton.setVisibility(viewType != 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Insert the Native Ads inside the list of quotes.
         */
        public void insertNativeAds(ArrayList<Quote> quotes, int pos) {
            Log.e("Jordan", "Position" + pos);
            // Puts a null every nativeAdFrequency slots after pos, and reads the live size as the
            // list grows. For example, pos 2, threshold 5 and 20 quotes gives nulls at 7, 12, 17
            // and 22, for 24 entries. Pages before pos get no ads.
            for (int i = pos; (i + AppConstants.nativeAdFrequency) < quotes.size(); i = i + AppConstants.nativeAdFrequency) {
                quotes.add(i + AppConstants.nativeAdFrequency, null);
            }
            // The list is changed in place, so the activity sees the same ad entries; this keeps
            // the adapter pointing at that same list.
            this.quotes = quotes;

        }
    }
}
