/*
 * Shows two pages of categories, image and text, in a ViewPager with two tab labels above it.
 * onCreateView wires the views and listeners, then loadCategories requests the list through
 * CategoriesTask. On success both lists are filled and the pager adapter is attached; otherwise an
 * empty view shows errorText with a retry button. Tab clicks and page swipes both go through
 * selectTab, so the tab colours follow the visible page. The adapter is attached only after the
 * data arrives, so the child fragments are built from filled lists.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quotes.task.CategoriesTask;

import com.alvinex.christian.R;
import com.alvinex.utils.ApiClient;

import app.quotes.callback.CategoryTypesCallback;
import app.quotes.model.Category;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    ViewPager viewPager;
    TextView tabTextView, tabImageView, emptyText;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    ArrayList<Category> imageCategories, textCategories;
    CategoryPagerAdapter pagerAdapter;
    AppCompatButton retryButton;
    ApiClient appUtils;
    String errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        appUtils = new ApiClient(getActivity());
        imageCategories = new ArrayList<>();
        textCategories = new ArrayList<>();
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to three pages on either side of the current one; with only two pages, both
        // stay alive once built.
        viewPager.setOffscreenPageLimit(3);

        tabImageView = (TextView) view.findViewById(R.id.tv_tab_image);
        tabTextView = (TextView) view.findViewById(R.id.tv_tab_text);

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }
        });

        // Created now but not set on the pager until the categories have loaded.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        tabImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab 0 is the image page, matching position 0 in getItem.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        tabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        loadCategories();

        return view;
    }

    /**
     * With no network, nothing is requested and the empty view offers a retry.
     */
    private void loadCategories() {
        if (appUtils.isNetworkAvailable()) {
            // Asks for the category list; every other parameter of the request is left blank, zero
            // or null.
            RequestBody params = appUtils.buildRequest("get_cat_list", 0,"", "", "","","","","","","","","","",null);
            new CategoriesTask(new CategoryTypesCallback() {
                @Override
                public void onEnd(String status, String success, String message, ArrayList<Category> imageCats, ArrayList<Category> textCats) {
                    // The fragment may have been detached while the request ran; without an
                    // activity getString would throw, so the whole result is dropped.
                    if (getActivity() != null) {
                        if(status.equals("1")){
                            // A success of "-1" shows an unauthorized-access dialog with the
                            // server's message and leaves both the pager and the empty view
                            // hidden, as onStart left them.
                            if(!success.equals("-1")){
                                // The lists are appended to, not replaced; after a failed load
                                // they are still empty, so a retry starts from nothing.
                                imageCategories.addAll(imageCats);
                                textCategories.addAll(textCats);

                                progressBar.setVisibility(View.INVISIBLE);
                                // Setting the adapter here makes the pager build its pages from
                                // lists that now hold the data.
                                viewPager.setAdapter(pagerAdapter);
                                showContent(true);
                            }else{
                                appUtils.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        }else{
                            // Any status other than "1", such as "0" from a failed request, shows
                            // the server error both in the empty view and as a toast.
                            errorText = getString(R.string.err_server);
                            showContent(false);
                            appUtils.showToast(getString(R.string.err_server));
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    emptyLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, params).execute();
        } else {
            errorText = getString(R.string.err_internet_not_conn);
            showContent(false);
        }
    }

    /**
     * true shows the pager and hides the empty view; false shows the empty view with the current
     * errorText, so errorText must be set before calling it.
     */
    private void showContent(Boolean showContent){
        if(showContent){
            emptyLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
        else{
            emptyText.setText(errorText);
            emptyLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 highlights the image tab and any other index highlights the text tab; the activity
     * check keeps the colour lookup from running while the fragment is detached.
     */
    private void selectTab(int i) {
        if (getActivity() != null) {
            if (i == 0) {
                tabImageView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                tabTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tabImageView.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                tabTextView.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            } else {
                tabTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                tabImageView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tabTextView.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                tabImageView.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            }
        }
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gets the text categories; position 0, or any other value, falls through
            // to the image categories, and getCount limits positions to 0 and 1.
            if (position != 0) {
                if (position == 1){
                    return CategoryListFragment.newInstance(position, textCategories);
                }
            }
            return CategoryListFragment.newInstance(position, imageCategories);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
