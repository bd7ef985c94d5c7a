/*
 * Static helpers that drive the app through its UI under Robolectric and wait for results from
 * background threads. Waiting drains the main looper repeatedly, with real-time sleeps in between.
 * Every view lookup goes through screen(), which first flushes the looper and any pending fragment
 * transactions, so the helpers act on the fragment currently in content_frame.
 */
package com.quavoza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Drives the app as a user would, for the end-to-end tests: starts MainActivity, taps views, and
 * waits for the app's background work (its API calls run on AsyncTask threads against the
 * stand-in server, see ApiServer, and post their results to the main looper).
 */
public final class App {

    private App() {}

    /** MainActivity created, started, resumed and visible, with FragmentHome showing. */
    public static MainActivity start() {
        // setup() takes the activity through its lifecycle to visible; idle() then runs whatever
        // those lifecycle steps posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps running the main looper until done holds, or fails after 20 s. */
    public static void await(BooleanSupplier done) {
        // The deadline uses wall-clock time because the AsyncTask threads run in real time; the
        // loop sleeps between checks instead of advancing the looper's clock.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still succeeds.
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen now in content_frame. */
    public static Fragment screen(FragmentActivity activity) {
        idle();
        // Commits posted by the tasks that idle() ran are not visible to findFragmentById until
        // they are executed here.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the screen in content_frame is of the given type, and returns it. */
    public static <T extends Fragment> T awaitScreen(FragmentActivity activity, Class<T> type) {
        await(() -> type.isInstance(screen(activity)));
        // screen() is called again rather than reusing the lambda's result, which also flushes
        // anything posted after the condition held.
        return type.cast(screen(activity));
    }

    /** Types into the field with this id on the current screen. */
    public static void type(FragmentActivity activity, int id, String value) {
        ((EditText) screen(activity).getView().findViewById(id)).setText(value);
    }

    /** The text of the view with this id on the current screen. */
    public static String text(FragmentActivity activity, int id) {
        return ((TextView) screen(activity).getView().findViewById(id)).getText().toString();
    }

    /** Taps the view with this id on the current screen. */
    public static void tap(FragmentActivity activity, int id) {
        View v = screen(activity).getView().findViewById(id);
        // performClick() returns false when the view has no click listener, so a view with nothing
        // attached fails here, just as a missing or disabled view does.
        assertTrue("cannot tap " + v, v != null && v.isEnabled() && v.performClick());
        idle();
    }
}
