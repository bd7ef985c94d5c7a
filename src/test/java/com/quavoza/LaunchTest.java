/*
 * Starts the launcher activity and follows it into MainActivity. It then checks that the home
 * button, the drawer and the test screen's tag click each open their screen, and that the news
 * strip hides and returns. Every test builds its own activities through Robolectric, with the
 * ApiServer rule answering network calls.
 */
package com.quavoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start, as the launcher runs it, and MainActivity's navigation. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final ApiServer server = new ApiServer();

    @Test
    public void launcherOpensHomeAfterItsDelay() {
        // setup runs create, start and resume; the launcher starts MainActivity only later, so the
        // test waits for the intent.
        ActivityController<QuavoZaActivity> launch = Robolectric.buildActivity(QuavoZaActivity.class).setup();
        App.await(() -> shadowOf(launch.get()).peekNextStartedActivity() != null);
        assertTrue(launch.get().isFinishing());
        Intent next = shadowOf(launch.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the very intent the launcher fired.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(App.screen(main) instanceof FragmentHome);
        // the news strip shows the feed's titles once it has been read
        CustomGallery news = (CustomGallery) main.findViewById(R.id.news_gallery);
        assertEquals(View.VISIBLE, news.getVisibility());
        App.await(() -> news.getAdapter().getCount() == 3);
        // allowNewsScrollThread is static, so its value carries over to any later test in the same
        // JVM.
        assertTrue(MainActivity.allowNewsScrollThread);
    }

    @Test
    public void homeButtonAndDrawerEntryOpenTheirScreens() {
        MainActivity main = App.start();
        App.tap(main, R.id.station);
        assertTrue(App.screen(main) instanceof FragmentBusStations);
        assertEquals(View.GONE, main.findViewById(R.id.news_gallery).getVisibility());

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // An item click at position 5, id 5, on a null view must open the contact screen and mark
        // that entry checked.
        drawer.performItemClick(null, 5, 5);
        Fragment contact = App.screen(main);
        assertTrue(contact instanceof FragmentContact);
        assertEquals(5, drawer.getCheckedItemPosition());

        // Two backs are needed because each screen change added a back-stack entry: contact goes
        // back to stations, then to home.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(App.screen(main) instanceof FragmentHome);
        assertEquals(View.VISIBLE, main.findViewById(R.id.news_gallery).getVisibility());
    }

    @Test
    public void testScreenPassesAClickedTagToTheHub() {
        MainActivity main = App.start();
        FragmentTest test = new FragmentTest();
        // commitNow attaches the fragment at once, so onClick runs with it already the current
        // screen.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, test).commitNow();
        View station = new View(main);
        station.setTag("station");
        // The clicked view's tag, not its id, decides which screen opens.
        test.onClick(station);
        assertTrue(App.screen(main) instanceof FragmentBusStations);
    }
}
