/*
 * Drives the app in Robolectric from its launcher screen to a filled main screen, then records
 * both screens. The test builds SplashActivity and waits until it has queued the next activity. It
 * starts that activity as MainActivity through startNext, then waits for Home's pager and prayer
 * list to get items from the API server. For each screen, show prints every visible non-empty text
 * by walking the view tree with print. It then lays the window out at 480 by 800, draws it into a
 * bitmap and writes it as a PNG under target/screens.
 */
package com.alvinex.christian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher's SplashActivity fetches the app details from the web API stand-in and
 * opens the main screen, whose home is filled from the stand-in. Prints each screen and saves it
 * as a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void splashFetchesDetailsAndOpensHomeFilledFromServer() throws Exception {
        // setup() runs create, start and resume, so the splash sends its request here. The reply
        // arrives asynchronously, so waitFor idles the main looper until an activity start has
        // been queued.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash);
        // peek leaves the intent queued, so startNext can still take it with
        // getNextStartedActivity.
        waitFor(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);

        MainActivity main = startNext(splash, MainActivity.class);
        ViewPager featured = main.findViewById(R.id.vp_home);
        RecyclerView prayers = main.findViewById(R.id.rv_home_popular_prayers);
        // Checking counts as well as adapters waits for data to be in the lists, not only for
        // adapters to be set.
        waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getCount() > 0
                && prayers.getAdapter() != null && prayers.getAdapter().getItemCount() > 0);
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());
        // The category row gets no wait of its own, so it must already be filled once the pager
        // and prayers are.
        assertTrue(((RecyclerView) main.findViewById(R.id.rv_home_cat)).getAdapter().getItemCount() > 0);
        show("main", main);
    }

    /**
     * Saves to target/screens/<name>.png and overwrites any earlier file of that name.
     */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        // EXACTLY specs force a 480 by 800 size whatever Robolectric's window size is. Measure and
        // layout must both run before draw, or views keep zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is ignored, because the directory may already exist.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk. A view that is INVISIBLE or GONE ends the walk for its whole subtree, so
     * hidden text is never printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
