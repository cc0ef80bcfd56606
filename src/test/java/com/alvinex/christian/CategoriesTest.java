package com.alvinex.christian;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvinex.utils.ApiClient;
import com.alvinex.utils.HttpUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;

import app.quotes.model.Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J5: the Categories screen from the drawer and the paged quotes of a category. */
public class CategoriesTest extends AppTestBase {

    @Test
    public void categoriesScreenListsServerCategoriesAndOpensTheTappedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_category, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories));
        ViewPager pager = screen.getView().findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && screen.getChildFragmentManager().getFragments().size() == 2);
        assertEquals(main.getString(R.string.categories), main.getSupportActionBar().getTitle());
        assertEquals("[Faith, Hope, Prayers]", names(page(screen, 0)));
        assertEquals("[Bible Verses, Wisdom]", names(page(screen, 1)));

        screen.getView().findViewById(R.id.tv_tab_text).performClick();
        assertEquals(1, pager.getCurrentItem());
        shadowOf(main).clearNextStartedActivities();
        HomeTest.tap(page(screen, 1), 1);
        Intent open = shadowOf(main).peekNextStartedActivity();
        assertEquals("5", open.getStringExtra("cid"));
        assertEquals("Wisdom", open.getStringExtra("cname"));

        QuotesByCategory wisdom = startNext(main, QuotesByCategory.class);
        RecyclerView list = wisdom.findViewById(R.id.rv_quote_by_cat);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Wisdom", wisdom.getSupportActionBar().getTitle());
        assertEquals(4 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void categoryPagesOnScrollUntilAnEmptyPage() {
        ApiClient api = new ApiClient(app());
        for (int i = 0; i < 7; i++) {
            assertTrue(HttpUtils.sendPost("https://api.example/stickers/php_web_services/api_prayers_31.php",
                    api.buildRequest("upload_image_quote", 0, "1", "", "", "", "2", "", "", "", "", "", "", "",
                            new File("stubs/api/images/gold.png"))).contains("\"1\""));
        }
        Intent intent = new Intent(app(), QuotesByCategory.class).putExtra("cid", "2").putExtra("cname", "Hope").putExtra("pos", 0);
        QuotesByCategory hope = Robolectric.buildActivity(QuotesByCategory.class, intent).setup().get();
        RecyclerView grid = hope.findViewById(R.id.rv_quote_by_cat);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(10 + 1, grid.getAdapter().getItemCount());

        grid.scrollToPosition(10);
        waitFor(() -> grid.getAdapter().getItemCount() == 11 + 1);
        grid.scrollToPosition(11);
        waitFor(() -> grid.getLayoutManager().findViewByPosition(11) != null
                && grid.getLayoutManager().findViewByPosition(11).findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(11 + 1, grid.getAdapter().getItemCount());

        grid.getLayoutManager().findViewByPosition(10).findViewById(R.id.iv_by_cat).performClick();
        Intent details = shadowOf(hope).getNextStartedActivity();
        assertEquals(10, details.getIntExtra("pos", -1));
        assertEquals("5", ((ArrayList<Quote>) details.getSerializableExtra("arr")).get(10).getId());
    }

    private static RecyclerView page(Fragment screen, int position) {
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("someInt") == position) {
                return f.getView().findViewById(R.id.rv_category);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String names(RecyclerView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.textView)).getText().toString());
        }
        return names.toString();
    }
}
