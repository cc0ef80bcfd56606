/*
 * Shows two swipeable pages of saved quotes, one for image quotes and one for text quotes, under a
 * pair of tab labels. onCreateView inflates the shared category layout, connects a ViewPager to
 * TabPagerAdapter, and hides the host's progress and empty views because each page shows its own.
 * A swipe fires onPageSelected and a tab tap calls selectTab before moving the pager, so both
 * paths go through selectTab and the tab styling stays in step with the visible page. Each page is
 * a LatestFragment built with its pager position, which it reads as 0 for images and 1 for text.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvinex.christian.R;
import com.alvinex.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class FavouritesFragment extends Fragment {


    ViewPager viewPager;
    TabPagerAdapter adapter;
    TextView imageTab;
    TextView textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragment = inflater.inflate(R.layout.fragment_category, container, false);

        // The constructed client is not kept, so only the work its constructor does with the
        // activity matters here.
        new ApiClient(getActivity());

        viewPager = myFragment.findViewById(R.id.viewpager);
        // There are only two pages, so a limit of 3 keeps both page fragments alive instead of
        // recreating them on each swipe.
        viewPager.setOffscreenPageLimit(3);

        imageTab = myFragment.findViewById(R.id.tv_tab_image);
        textTab = myFragment.findViewById(R.id.tv_tab_text);
        progressBar = myFragment.findViewById(R.id.pb_cat);
        emptyLayout = myFragment.findViewById(R.id.ll_empty);

        imageTab.setText(getContext().getString(R.string.image_only));
        textTab.setText(getContext().getString(R.string.text_only));

        // Loading and empty states are handled inside each page, so the host's own versions stay
        // hidden.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);


        // on change of the selected tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Defines the adapter
        adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        //  on click listener
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTab is called directly because setCurrentItem fires onPageSelected only
                // when the page actually changes; tapping the tab that is already showing just
                // restyles it again.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        // on click listener
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return myFragment;

    }

    // FragmentPagerAdapter returns a fragment in the selected tab
    public class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Fixed at two: position 0 is the image page and position 1 is the text page.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the page's "someInt" argument, which decides whether it loads
            // image or text favourites.
            return new LatestFragment().newInstance(position);
        }
    }

    // update the tab styles for the selected position
    private void selectTab(int position) {

        // Any position other than 0 styles the text tab as selected, which matches the two-page
        // adapter.
        if (position == 0) {
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);

        } else {
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

}
