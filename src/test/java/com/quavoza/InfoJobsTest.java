/*
 * Robolectric tests of MainActivity's non-booking screens, each against a freshly started server.
 * They cover the home fetches that fill the provider tables, the station list's pull-to-refresh,
 * the travel-info pages and FAQs, the contact form and the news strip. Most tests first wait for
 * the background fetches with awaitTasks, because those fetches write the tables the screens then
 * read. The helpers send real touch events, step the looper frame by frame for the gallery, and
 * read which URL a web view last loaded.
 */
package com.quavoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavoza.providers.FaqCategoriesTable;
import com.quavoza.providers.FaqsTable;
import com.quavoza.providers.LocationsTable;
import com.quavoza.providers.NewsTable;
import com.quavoza.providers.RoutesTable;
import com.quavoza.utils.MyImageAdapter;
import com.quavoza.utils.SaxRssParser;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Home, bus stations, travel info and FAQs, contact and news, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @Rule
    public final ApiServer server = new ApiServer();

    @Test
    public void homeFillsTheLocalTablesAndItsButtonsOpenTheirScreens() {
        MainActivity main = App.start();
        awaitTasks();
        // These row counts are the server's seed data, checked only after every task on the serial
        // executor has finished.
        assertEquals(5, rows(main, FaqsTable.CONTENT_URI));
        assertEquals(5, rows(main, LocationsTable.CONTENT_URI));
        assertEquals(8, rows(main, RoutesTable.CONTENT_URI));
        assertEquals(3, rows(main, FaqCategoriesTable.CONTENT_URI));

        // The two arrays are paired by index: each home button must open exactly the matching
        // fragment class, and back must return to home each time.
        int[] buttons = {R.id.buy, R.id.account, R.id.journey};
        Class<?>[] screens = {FragmentSearch.class, FragmentAccountLogin.class, FragmentViewJourneys.class};
        for (int i = 0; i < buttons.length; i++) {
            App.tap(main, buttons[i]);
            assertEquals(screens[i], App.screen(main).getClass());
            main.onBackPressed();
            assertTrue(App.screen(main) instanceof FragmentHome);
        }
    }

    @Test
    public void busStationsRefreshFromTheServerAndOpenAStation() {
        MainActivity main = App.start();
        awaitTasks();
        ContentValues old = new ContentValues();
        // Every text column gets the same value; with id 9 this row makes six entries, one more
        // than the five the server supplies.
        for (String column : new String[] {"mapLat", "mapLon", "stationAddress", "stationName", "stationDesc"}) {
            old.put(column, "Old Depot");
        }
        old.put("id", 9);
        old.put("includeInSelectList", 1);
        main.getContentResolver().insert(LocationsTable.CONTENT_URI, old);
        App.tap(main, R.id.station);
        ListView list = (ListView) App.screen(main).getView().findViewById(R.id.listview);
        assertEquals(6, list.getAdapter().getCount());

        // pull the list down: the layout shows its spinner and, once its animation has run (a step
        // Robolectric doesn't draw), calls the screen; the server's stations replace the local ones
        SwipeRefreshLayout swipe = pullDown(list);
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) App.screen(main)).onRefresh();
        // Five entries and the spinner off together show that the server's stations replaced the
        // local list, dropping the extra row.
        App.await(() -> list.getAdapter().getCount() == 5 && !swipe.isRefreshing());
        assertEquals("Boston", text(list.getAdapter().getView(1, null, list), R.id.textview));

        // The row view is built with no parent, so its click can reach the screen only through a
        // listener set on the row itself.
        list.getAdapter().getView(1, null, list).performClick();
        View station = App.awaitScreen(main, FragmentBusStation.class).getView();
        assertEquals("Boston", text(station, R.id.name));
        assertEquals("700 Atlantic Ave, Boston, MA 02111", text(station, R.id.address));
        assertEquals("South bus terminal, Gate 12", text(station, R.id.description));
        App.tap(main, R.id.view_map);
        assertTrue(App.screen(main) instanceof FragmentMap);
    }

    @Test
    public void travelInfoOpensItsPagesAndTheFaqs() {
        MainActivity main = App.start();
        awaitTasks();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // With a null view, performItemClick calls the drawer's item listener directly; position 4
        // leads to the travel info list checked below.
        drawer.performItemClick(null, 4, 4);
        ListView pages = (ListView) App.screen(main).getView().findViewById(R.id.listview);
        assertEquals(5, pages.getAdapter().getCount());
        View luggage = pages.getAdapter().getView(1, null, pages);
        assertEquals("Luggage", text(luggage, R.id.textview));
        luggage.performClick();
        assertEquals("file:///android_asset/travel-info/infoPage-Luggage_en.html", loadedPage(main));

        main.onBackPressed();
        // The list is looked up again because going back restores the list screen, and the earlier
        // reference may belong to a discarded view.
        pages = (ListView) App.screen(main).getView().findViewById(R.id.listview);
        pages.getAdapter().getView(4, null, pages).performClick();
        ListView categories = (ListView) App.screen(main).getView().findViewById(R.id.listview);
        assertEquals(3, categories.getAdapter().getCount());
        View tickets = categories.getAdapter().getView(0, null, categories);
        assertEquals("Tickets", text(tickets, R.id.textview));
        tickets.performClick();
        ExpandableListView questions = (ExpandableListView) App.screen(main).getView().findViewById(R.id.lvExp);
        Adapter rows = questions.getAdapter();
        // Only the question groups count while they are collapsed; expanding the first adds its
        // answer as a second flat row, making three.
        assertEquals(2, rows.getCount());
        assertEquals("Do I need to print my ticket?", text(rows.getView(0, null, questions), android.R.id.text1));
        questions.performItemClick(rows.getView(0, null, questions), 0, 0);
        assertEquals(3, rows.getCount());
        assertTrue(text(rows.getView(1, null, questions), android.R.id.text1).startsWith("No. Show your booking reference"));

        // The drawer stays attached to the activity, so it can be clicked again after the screen
        // has changed.
        drawer.performItemClick(null, 6, 6);
        assertEquals("file:///android_asset/travel-info/infoPage-AboutUs_en.html", loadedPage(main));
        // the booking summary's terms link (MainActivity shows the summary after a login in the buy process)
        main.moveToBookingSummary();
        App.tap(main, R.id.ts_and_cs);
        assertEquals("file:///android_asset/travel-info/infoPage-TermsAndConditions_en.html", loadedPage(main));
    }

    @Test
    public void contactFormChecksItsFieldsSendsAndReportsAFailedSend() {
        MainActivity main = App.start();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        View form = App.screen(main).getView();
        ((Spinner) form.findViewById(R.id.spin_category)).setSelection(4);
        // The email below lacks a domain suffix, so on submit only that field gets an error and
        // the form stays open.
        type(form, R.id.first_name, "Ann");
        type(form, R.id.last_name, "Lee");
        type(form, R.id.email_address, "ann.lee@example");
        type(form, R.id.comments, "I left my umbrella on the 9:00 to Boston.");
        App.tap(main, R.id.submit);
        assertEquals(main.getString(R.string.email_error), ((EditText) form.findViewById(R.id.email_address)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.first_name)).getError());
        assertTrue(App.screen(main) instanceof FragmentContact);

        type(form, R.id.email_address, "ann.lee@example.com");
        App.tap(main, R.id.submit);
        App.awaitScreen(main, FragmentContactConfirmation.class);

        main.onBackPressed();
        // screen() flushes the back navigation to the filled form before the server is stopped.
        App.screen(main);
        // Stopping the server through the rule makes the next send fail; the rule's own after()
        // then finds no process and returns.
        server.after();
        App.tap(main, R.id.submit);
        App.await(() -> main.getString(R.string.contact_message_not_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.screen(main) instanceof FragmentContact);
    }

    @Test
    public void newsStripShowsTheLatestTitlesScrollsAndOpensAnArticle() {
        MainActivity.allowNewsScrollThread = false; // as in a new process; an earlier test may leave it set
        MainActivity main = App.start();
        CustomGallery news = (CustomGallery) main.findViewById(R.id.news_gallery);
        App.await(() -> news.getAdapter().getCount() == 3);
        assertEquals("Wi-Fi on every coach", ((TextView) news.getAdapter().getView(0, null, news)).getText().toString());
        assertEquals("Cancel online", ((TextView) news.getAdapter().getView(2, null, news)).getText().toString());

        // every 7 s the strip steps to the next title; its first tick flings back to the first
        // title instead when it came before the feed was read (the strip counted one title then)
        assertEquals(0, news.getSelectedItemPosition());
        // At most three 7 s ticks are run: two if the first tick advances, three if it first
        // flings back to the first title.
        for (int tick = 0; tick < 3 && news.getSelectedItemPosition() < 2; tick++) {
            runFrames(7000);
        }
        assertEquals(2, news.getSelectedItemPosition());

        // Passes the selected view and its id so the gallery's item listener receives the third
        // title, as a real tap would.
        news.performItemClick(news.getSelectedView(), 2, news.getSelectedItemId());
        View article = App.awaitScreen(main, FragmentNewsArticle.class).getView();
        assertTrue(!MainActivity.allowNewsScrollThread);
        assertEquals("Cancel online", text(article, R.id.news_title));
        assertTrue(text(article, R.id.news_description).startsWith("Flexible tickets can now be cancelled"));
        assertEquals("http://127.0.0.1:8765/rssFeed/#news-1", text(article, R.id.news_link));
        assertEquals("2025-05-01 08:30:00", text(article, R.id.last_updated));
    }

    @Test
    public void newsStripKeepsTheTenLatestAndRereadingTheFeedAddsNoDuplicates() {
        MainActivity main = App.start();
        awaitTasks();
        // Reading the feed again after startup's read still leaves three rows, so items already
        // stored are not inserted again.
        new SaxRssParser(main).runExample();
        assertEquals(3, rows(main, NewsTable.CONTENT_URI));

        // Twelve older items, days 10 to 21, give fifteen rows in all, more than the strip shows.
        for (int day = 10; day < 22; day++) {
            ContentValues item = new ContentValues();
            item.put("news_guid", "old-" + day);
            item.put("news_title", "Notice of 2025-04-" + day);
            item.put("news_pub_date", "2025-04-" + day + " 10:00:00");
            main.getContentResolver().insert(NewsTable.CONTENT_URI, item);
        }
        MyImageAdapter strip = new MyImageAdapter(main);
        // Ten of fifteen are shown: the three feed items first, then the inserted items newest
        // first from day 21 at position 3 down to day 15 at position 9; days 10 to 14 are dropped.
        assertEquals(10, strip.getCount());
        assertEquals("news-3", strip.getView(0, null, null).getTag());
        assertEquals("Notice of 2025-04-21", ((TextView) strip.getView(3, null, null)).getText().toString());
        assertEquals("Notice of 2025-04-15", ((TextView) strip.getView(9, null, null)).getText().toString());
    }

    /**
     * Waits until the AsyncTasks started so far (the home screen's fetches, the news feed) have run:
     * they share one serial executor. Reading a table while they write it can fail, since each
     * insert closes the database.
     */
    private static void awaitTasks() {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task queues behind every task already on the executor, so the count reaches
        // zero only when they have all run; App.await keeps the main looper running so their
        // results are delivered too.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        App.await(() -> done.getCount() == 0);
    }

    private static int rows(MainActivity main, Uri table) {
        // The cursor is closed right after counting, so it doesn't stay open while other tasks
        // write the table.
        Cursor c = main.getContentResolver().query(table, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String loadedPage(MainActivity main) {
        Fragment page = App.screen(main);
        assertTrue(page instanceof FragmentWebView);
        // Reads the URL recorded by Robolectric's WebView shadow, not any rendered page content.
        return shadowOf((WebView) page.getView().findViewById(R.id.web_page)).getLastLoadedUrl();
    }

    /** A finger pulling the list down from its top. */
    private static SwipeRefreshLayout pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        // Assumes the list sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves down from y 10 to y 600 in 30 px steps, with event times spaced to match, far
        // enough that the layout starts refreshing, as the caller asserts.
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        App.idle();
        return swipe;
    }

    /**
     * Runs the main looper through ms of clock time in 10 ms frames, one task at a time, so that the
     * gallery's scrolling, which reposts itself until its time is up, moves with the clock.
     */
    private static void runFrames(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 10) {
            // Advancing the clock 10 ms first makes that frame's delayed tasks due; the 20-task
            // cap stops a task that reposts itself at once from holding the loop.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 20 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }
}
