/*
 * Shows an upload screen with a toolbar and a two-page pager: page 0 holds the wallpaper upload
 * fragment and page 1 holds the text upload fragment. Two text views act as tabs. updateTabColors
 * keeps them in step with the pager from both sides: a swipe reaches it through onPageSelected,
 * and a tab click calls it before moving the pager. The toolbar's up arrow is routed to the back
 * action.
 */
package com.alvinex.christian;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvinex.utils.ApiClient;

import app.quotes.ui.UploadTextFragment;
import app.quotes.ui.UploadWallpaperFragment;

public class UploadQuotes extends AppCompatActivity {

    /**
     * Used here only for the two window calls in onCreate.
     */
    ApiClient windowHelper;
    ViewPager viewPager;
    TabsAdapter tabsAdapter;
    TextView imageTab, textTab;
    Toolbar toolbar;

    /**
     * Position 0 highlights the image tab and any other position highlights the text tab. Text
     * color and background are swapped together so exactly one tab looks selected. For example, 1
     * gives the text tab gradient_color_1 on bg_tab_cat_selected and the image tab white on
     * bg_tab_cat_unselected.
     */
    private void updateTabColors(int viewPos) {
        if (viewPos == 0) {
            imageTab.setTextColor(ContextCompat.getColor(this, R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            textTab.setTextColor(ContextCompat.getColor(this, R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_quotes);
        toolbar = findViewById(R.id.toolbar_upload);

        toolbar.setTitle(getResources().getString(R.string.upload));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // calls must keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        windowHelper = new ApiClient(this);
        windowHelper.setupWindow(getWindow());
        windowHelper.styleWindow(getWindow());

        viewPager = findViewById(R.id.viewpager_uploads);
        imageTab = findViewById(R.id.tv_tab_image);
        textTab = findViewById(R.id.tv_tab_text);
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        // No tab colors are set at this point, so the tabs look as the layout defines them until a
        // page is selected or a tab is clicked.
        viewPager.setAdapter(tabsAdapter);

        // Setup view pager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

        });


        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabColors(0);
                // If the page changes, the pager then fires onPageSelected, which applies the same
                // colors again.
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabColors(1);
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The result always comes from the superclass, including after the home item has triggered
        // back.
        return super.onOptionsItemSelected(item);
    }

    class TabsAdapter extends FragmentStatePagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment built with its position. getCount limits positions to
            // 0 and 1, and any other value falls back to the text fragment.
            switch (position) {
                case 0:
                    return new UploadWallpaperFragment().newInstance(position);
                case 1:
                    return new UploadTextFragment().newInstance(position);
            }

            return new UploadTextFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
