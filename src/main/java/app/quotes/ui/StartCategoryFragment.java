/*
 * Shows two swipeable tabs of top quotes, image and text, backed by TopQuotesFragment pages, and
 * can open on the text tab when asked. onCreateView reads the optional "from" argument, connects
 * the ViewPager to TabPagerAdapter, and hides the host's progress and empty views. Tab taps and
 * swipes both go through selectTab, which restyles the two labels so the highlighted one matches
 * the visible page.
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

//start category
public class StartCategoryFragment extends Fragment {


    ViewPager viewPager;
    TabPagerAdapter adapter;
    TextView imageTab;
    TextView textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;


    /**
     * Defaults to empty so that the text-tab check below is false when no source is given.
     */
    String source = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragment = inflater.inflate(R.layout.fragment_category, container, false);

        new ApiClient(getActivity());

        // If getArguments() is null, the resulting exception is printed and source keeps its empty
        // default. If arguments exist without "from", getString returns null, which the later null
        // check also handles.
        try {
            source = getArguments().getString("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager = myFragment.findViewById(R.id.viewpager);
        // There are only two pages, so a limit of 3 keeps both page fragments in memory.
        viewPager.setOffscreenPageLimit(3);

        imageTab = myFragment.findViewById(R.id.tv_tab_image);
        textTab = myFragment.findViewById(R.id.tv_tab_text);
        progressBar = myFragment.findViewById(R.id.pb_cat);
        emptyLayout = myFragment.findViewById(R.id.ll_empty);

        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // on swipe listener on viewpager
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

        // defines the adapter for the viewpager
        adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);


        // The layout styles the image tab as selected, so only the text page needs selectTab here.
        if (source != null && source.equals("text")) {
            selectTab(1);
            viewPager.setCurrentItem(1);
        }

        // on click listener
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyled directly because setCurrentItem reports onPageSelected only when the
                // page changes.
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

    // pager adapter supplying the two tab pages
    public class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Two pages: 0 is the image tab and 1 is the text tab.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its pager position through TopQuotesFragment's newInstance.
            return new TopQuotesFragment().newInstance(position);
        }
    }

    // selects the tab based on the pager position
    private void selectTab(int position) {

        // Any position other than 0 highlights the text tab; the unselected label turns white and
        // gets the unselected background.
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
