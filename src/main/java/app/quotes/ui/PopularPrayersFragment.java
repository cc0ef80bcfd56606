/*
 * Hosts two swipeable pages of prayer quotes, each a PrayerQuotesFragment built by the inner
 * adapter: page 0 shows image quotes in a grid and page 1 shows text quotes in a list. Two tab
 * labels sit above the pager. Tapping a label moves the pager, and both taps and swipes pass
 * through selectTab, so the labels' colours and backgrounds follow the current page. The shared
 * layout's favourites row, empty layout and spinner are hidden here, because each page handles its
 * own loading and empty states.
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

public class PopularPrayersFragment extends Fragment {
        TextView imageTab, textTab;
        ViewPager pager;
        CategoryPagerAdapter pagerAdapter;
        CircularProgressBar progressBar;
        LinearLayout emptyLayout, favLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_category, container, false);
            new ApiClient(getActivity());

            favLayout = (LinearLayout) rootView.findViewById(R.id.ll_fav);
            favLayout.setVisibility(View.GONE);
            pager = (ViewPager) rootView.findViewById(R.id.viewpager);
            // A limit of 3 exceeds the two pages, so both pages stay created and keep their loaded
            // lists while the user swipes between them.
            pager.setOffscreenPageLimit(3);
            imageTab = (TextView) rootView.findViewById(R.id.tv_tab_image);
            textTab = (TextView) rootView.findViewById(R.id.tv_tab_text);
            progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);

            // Default view
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int tab) {
                    // Restyles the tabs on every page change, including the changes made by
                    // setCurrentItem in the tab click handlers below.
                    selectTab(tab);
                }
            });
            // The child fragment manager makes the pages children of this fragment, so they are
            // created and destroyed along with it.
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);

            // On click events
            imageTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(0);
                    pager.setCurrentItem(0);
                }
            });
            textTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(1);
                    pager.setCurrentItem(1);
                }
            });

            return rootView;
        }

        /**
         * Any index other than 0 is treated as the text tab. The selected label gets the gradient
         * colour on the selected background, and the other label gets white text on the unselected
         * background.
         */
        private void selectTab(int tab) {
            if (tab == 0) {
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            } else {
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            }
        }

        public class CategoryPagerAdapter extends FragmentPagerAdapter {
            CategoryPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {
                // The position becomes the page's "someInt" argument, which the page reads as its
                // view type: 0 gives the image grid and 1 gives the text list.
                return new PrayerQuotesFragment().newInstance(position);
            }

            @Override
            public int getCount() {
                // Total tabs = 2 (image and text)
                return 2;
            }
        }

}
