package com.alvinex.christian;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistandin.ApiStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the web API stand-in, started afresh for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static Process api;

    /** The stand-in runs in a JVM of its own, apart from Robolectric's TLS providers. */
    @BeforeClass
    public static void startApi() throws Exception {
        startApi(new String[0]);
    }

    /** Starts the stand-in with these -D settings, e.g. "-Dapistandin.seed=target/x.json". */
    protected static void startApi(String... settings) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(settings));
        command.addAll(Arrays.asList(ApiStandIn.class.getName(), "443"));
        api = new ProcessBuilder(command)
                .redirectErrorStream(true).redirectOutput(new File("target/api-stand-in.log")).start();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                assertTrue("API stand-in did not start", api.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopApi() throws Exception {
        api.destroy();
        api.waitFor();
    }

    @Before
    public void createProviders() {
        // Robolectric does not create the manifest's content providers
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.alvinex.christian.lifecycle-process");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alvinex.christian.com.squareup.picasso");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
