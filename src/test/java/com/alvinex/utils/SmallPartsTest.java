/*
 * Tests two small utilities under Robolectric. First, JavaVersion's public result is checked
 * against the running JVM. Its private parser is then called by reflection with java.version
 * temporarily set to an old-style and a new-style string. Second, an EndlessRecyclerScrollListener
 * on a RecyclerView sized by hand records each page it asks for while the list grows and then
 * shrinks.
 */
package com.alvinex.utils;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.javaversion.JavaVersion;

import static org.junit.Assert.assertEquals;

/** J20: JavaVersion's parse and EndlessRecyclerScrollListener's page rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmallPartsTest {

    @Test
    public void javaVersionReadsBothVersionFormats() throws Exception {
        assertEquals(Runtime.version().feature(), JavaVersion.getJavaVersion());
        // parseJavaVersion is private and static, so it is made accessible and invoked with a null
        // target.
        Method parse = JavaVersion.class.getDeclaredMethod("parseJavaVersion");
        parse.setAccessible(true);
        // The real property is saved so the finally block restores it for anything else in this
        // JVM that reads it.
        String running = System.getProperty("java.version");
        try {
            System.setProperty("java.version", "1.8.0_292");
            // The legacy "1.x" form must yield its second number: "1.8.0_292" gives 8, while
            // "17.0.1" gives its first number, 17.
            assertEquals(8, parse.invoke(null));
            System.setProperty("java.version", "17.0.1");
            assertEquals(17, parse.invoke(null));
        } finally {
            System.setProperty("java.version", running);
        }
    }

    @Test
    public void scrollListenerAsksOncePerPageAndStartsAgainWhenListShrinks() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager manager = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(manager);
        Rows rows = new Rows();
        list.setAdapter(rows);
        List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessRecyclerScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                pages.add(page);
            }
        });

        show(list, 10); // rows 0-2 of 10 show
        assertEquals(Arrays.asList(), pages);
        // Ten rows of 100 px in a 300 px view can scroll at most 700 px, so 2000 clamps at the end
        // and the last row shows.
        list.scrollBy(0, 2000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100); // the last row shows again while page 1 is still coming
        // Showing the end again before the row count grows still gives exactly one request.
        assertEquals(Arrays.asList(1), pages);

        // Growing to 20 rows and reaching the end again asks for the following page, 2.
        show(list, 20);
        list.scrollBy(0, 2000);
        assertEquals(Arrays.asList(1, 2), pages);

        show(list, 5); // a new list: paging starts again
        list.scrollBy(0, 2000);
        // After the shrink to 5 rows, the page count restarts at 1.
        assertEquals(Arrays.asList(1, 2, 1), pages);
    }

    /**
     * With no window, the list is measured and laid out by hand at 100 by 300 px so rows are bound
     * before scrolling.
     */
    private static void show(RecyclerView list, int count) {
        ((Rows) list.getAdapter()).count = count;
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);
    }

    /** Rows 100 px high. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Read by getItemCount and set by show before each data-set change.
         */
        int count;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
