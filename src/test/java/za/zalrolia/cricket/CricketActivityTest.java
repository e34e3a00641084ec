/*
 * Drives the standalone ODI and Test ranking screens through Robolectric against the feed that
 * FeedRule serves. Each test builds a screen with setup(), turns a view into text lines with
 * Device.describe, and checks the rows, the header and the banner. Most tests loop over both
 * screen classes so that both behave alike. Because FeedRule hands each test a fresh copy of the
 * feed, a test's edits and its offline state end with that test.
 */
package za.zalrolia.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.zalrolia.cricket.FeedRule.FEEDS;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.AutoCompleteTextView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import za.zalrolia.stubs.Device;

/** The standalone ranking screens, CricketActivity (ODI) and testCricketActivity (Test). */
@RunWith(RobolectricTestRunner.class)
public class CricketActivityTest {
    /**
     * This is the exact toast that both screens show when a fetch fails, and it is compared in
     * full.
     */
    private static final String FAILED = "Please enable your internet connection then restart the Application.";
    @Rule public FeedRule feed = new FeedRule();

    /**
     * Gives the text lines for one view of the screen, looked up by its id.
     */
    private static List<String> screen(Activity screen, int part) {
        return Device.describe(screen.findViewById(part));
    }

    @Test
    public void eachScreenShowsItsFeedWithFlags() {
        // Row lines read rank, flag, name and rating, and the flags differ in width, e.g. India's
        // is 24x16 and West Indies' is 31x16, so the flag shows that a row has its own team's
        // image.
        Activity odi = Robolectric.buildActivity(CricketActivity.class).setup().get();
        assertEquals("[Rank | Country | Rating]", screen(odi, R.id.header).toString());
        List<String> rows = screen(odi, R.id.main);
        assertEquals(8, rows.size());
        assertEquals("1 | [flag 24x16] | India | 121", rows.get(0));
        assertEquals("8 | [flag 31x16] | West Indies | 80", rows.get(7));
        assertEquals("[Ad]", screen(odi, R.id.ad).toString());

        Activity test = Robolectric.buildActivity(testCricketActivity.class).setup().get();
        rows = screen(test, R.id.main);
        assertEquals(8, rows.size());
        assertEquals("1 | [flag 25x16] | Australia | 124", rows.get(0));
        assertEquals("3 | [flag 24x16] | India | 112", rows.get(2));
    }

    @Test
    public void aFlagThatCannotBeHadShowsThePlaceholderAndIsFetchedOnALaterStart() {
        // The flag is moved out of the served tree so that fetching it fails, and it is kept in
        // the rule's root so it can be moved back.
        File flag = feed.file(FEEDS + "flags/west_indies.png"), kept = feed.file("west_indies.png");
        assertTrue(flag.renameTo(kept));
        for (Class<? extends Activity> type : List.of(CricketActivity.class, testCricketActivity.class)) {
            assertEquals("8 | [placeholder] | West Indies", lastRow(type));
        }
        // With the file back, the next start must fetch it, so a failed flag is not remembered as
        // missing.
        assertTrue(kept.renameTo(flag));
        for (Class<? extends Activity> type : List.of(CricketActivity.class, testCricketActivity.class)) {
            assertEquals("8 | [flag 31x16] | West Indies", lastRow(type));
        }
    }

    private static String lastRow(Class<? extends Activity> type) {
        Activity screen = Robolectric.buildActivity(type).setup().get();
        // Strips the trailing rating, e.g. "8 | [flag 31x16] | West Indies | 80" becomes "8 |
        // [flag 31x16] | West Indies", so one expected line fits both screens.
        return screen(screen, R.id.main).get(7).replaceAll(" \\| \\d+$", "");
    }

    /**
     * The short screen makes the list overflow the scroll view, so it can scroll a row to its top.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void searchScrollsToThePickedTeam() {
        for (Class<? extends Activity> type : List.of(CricketActivity.class, testCricketActivity.class)) {
            LoaderActivityTest.searchScrollsToTheTeam(Robolectric.buildActivity(type).setup().get());
        }
    }

    @Test
    public void refreshFetchesInTheBackgroundAndRebuildsTheRowsOnce() throws Exception {
        // 80 and 77 are the eighth team's ratings in the ODI and Test feeds, and the refresh must
        // show 81 and 78.
        refreshRebuildsTheRows(CricketActivity.class, "cricket_odi.xml", "80", "81");
        refreshRebuildsTheRows(testCricketActivity.class, "cricket_test.xml", "77", "78");
    }

    private void refreshRebuildsTheRows(Class<? extends Activity> type, String file, String rating,
            String newRating) throws Exception {
        Activity screen = Robolectric.buildActivity(type).setup().get();
        // The feed is edited after the screen is built, so the new values can only come from the
        // refresh.
        feed.edit(FEEDS + file, "<rating>" + rating + "</rating>", "<rating>" + newRating + "</rating>");
        feed.edit(FEEDS + file, "West Indies", "Ireland");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refesh));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Refreshing...", shadowOf((ProgressDialog) dialog).getMessage().toString());
        // The progress dialog closes when the background fetch is done.
        Device.waitFor(() -> !dialog.isShowing());
        // A single header line shows that the rebuild replaced the header instead of adding a
        // second one.
        assertEquals(1, screen(screen, R.id.header).size());
        List<String> rows = screen(screen, R.id.main);
        assertEquals(8, rows.size());
        assertEquals("8 | [flag 31x16] | Ireland | " + newRating, rows.get(7));
        assertEquals("[Ad]", screen(screen, R.id.ad).toString());
        // The search offers the new list's names, so a pick is found among the rows.
        AutoCompleteTextView box = screen.findViewById(R.id.txtCountries);
        // Two letters are enough to filter, and idling the looper delivers the filter's results to
        // the adapter.
        box.setText("Ir");
        ShadowLooper.idleMainLooper();
        assertEquals(1, box.getAdapter().getCount());
        assertEquals("Ireland", box.getAdapter().getItem(0));
    }

    @Test
    public void aFailedRefreshSaysSoAndKeepsTheRowsOnResume() throws Exception {
        for (Class<? extends Activity> type : List.of(CricketActivity.class, testCricketActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            // Going offline after setup leaves the rows of the first load on screen.
            feed.offline();
            ShadowToast.reset();
            shadowOf(screen.get()).clickMenuItem(R.id.refesh);
            // The failure is reported from the background, so the test waits for the toast.
            Device.waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            screen.pause().resume();
            assertEquals(8, screen(screen.get(), R.id.main).size());
            assertEquals(1, screen(screen.get(), R.id.header).size());
            // Going back online at the end of each pass lets the next screen class start with a
            // working feed.
            feed.online();
        }
    }

    @Test
    public void offlineWithNoCacheSaysSoAndBuildsTheRowsOnTheNextResume() throws Exception {
        for (Class<? extends Activity> type : List.of(CricketActivity.class, testCricketActivity.class)) {
            feed.offline();
            ShadowToast.reset();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            // With no network and no cache, the toast is posted to the main looper, and idling
            // delivers it.
            ShadowLooper.idleMainLooper();
            assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
            assertEquals(0, screen(screen.get(), R.id.main).size());
            feed.online();
            // Resuming once online builds the header, the rows and the banner.
            screen.pause().resume();
            assertEquals(8, screen(screen.get(), R.id.main).size());
            assertEquals("[Rank | Country | Rating]", screen(screen.get(), R.id.header).toString());
            assertEquals("[Ad]", screen(screen.get(), R.id.ad).toString());
        }
    }
}
