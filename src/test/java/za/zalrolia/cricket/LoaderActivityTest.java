/*
 * Tests the app's own launch path through Robolectric. LoaderActivity loads both ranking lists and
 * their flags and starts TabMain with them as intent extras. TabMain hands those extras to the ODI
 * and Test tabs, and a refresh from a tab goes back through the loader. launch, open and rows
 * chain these steps: the intent the loader starts is what the tabs are built with.
 * searchScrollsToTheTeam is shared with CricketActivityTest.
 */
package za.zalrolia.cricket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.zalrolia.cricket.FeedRule.FEEDS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import za.zalrolia.ratings.utils.Sports;
import za.zalrolia.stubs.Device;

/** Launch, tabs and refresh: the loader, TabMain and the ODI and Test tabs as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {
    @Rule public FeedRule feed = new FeedRule();

    /** Starts the loader with the intent given, and gives the intent it opens the tabs with. */
    static Intent launch(Intent intent) throws Exception {
        // setup() runs the loader through create, start and resume, and the test then reads the
        // activity it started.
        Robolectric.buildActivity(LoaderActivity.class, intent).setup();
        return Device.nextStartedActivity();
    }

    /** Starts a tab's activity and gives it once its worker has had the table built. */
    static Activity open(Class<? extends Activity> tab, Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(tab, intent).setup().get();
        LinearLayout header = screen.findViewById(R.id.header);
        // The table is built by a worker, so the header gaining children marks it as ready.
        Device.waitFor(() -> header.getChildCount() > 0);
        return screen;
    }

    static List<String> rows(Class<? extends Activity> tab, Intent intent) throws Exception {
        return Device.describe(open(tab, intent).findViewById(R.id.main));
    }

    /**
     * Types one letter, then two, in the screen's search box and picks the suggestion as its
     * drop-down does: the team's row comes to the top of the scroll view, and the box is cleared.
     */
    static void searchScrollsToTheTeam(Activity screen) {
        AutoCompleteTextView box = screen.findViewById(R.id.txtCountries);
        box.setText("N");
        // One letter is below the box's filter threshold, and two letters reach it.
        assertFalse(box.enoughToFilter());
        box.setText("Ne");
        assertTrue(box.enoughToFilter());
        // Idling delivers the filter results to the adapter, and "Ne" matches only New Zealand.
        ShadowLooper.idleMainLooper();
        assertEquals(1, box.getAdapter().getCount());
        assertEquals("New Zealand", box.getAdapter().getItem(0));
        box.setText("New Zealand");
        // Calls the drop-down's listener directly with position 0, as a tap on the first
        // suggestion would.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("", box.getText().toString());
        // Rows are found by the absolute value of the team name's hashCode, used as the view id.
        View row = screen.findViewById(Math.abs("New Zealand".hashCode()));
        // A top above 0 means the row is not the first one, so an equal scrollY proves the view
        // actually scrolled.
        assertTrue(row.getTop() > 0);
        assertEquals(row.getTop(), ((ScrollView) screen.findViewById(R.id.scroll)).getScrollY());
    }

    /**
     * The lists travel as serialized ArrayLists of Sports, so the cast cannot be checked.
     */
    @SuppressWarnings("unchecked")
    private static List<String> names(Intent tabs, String extra) {
        List<String> names = new ArrayList<String>();
        for (Sports team : (ArrayList<Sports>) tabs.getSerializableExtra(extra)) {
            // Each entry reads rank then name, e.g. "1 India".
            names.add(team.position + " " + team.entity);
        }
        return names;
    }

    @Test
    public void launchLoadsBothListsAndFlagsAndOpensTheTabs() throws Exception {
        Intent tabs = launch(null);
        assertEquals(TabMain.class.getName(), tabs.getComponent().getClassName());
        // The default is true, so an absent extra fails the check as an error would.
        assertFalse(tabs.getBooleanExtra("hasError", true));
        assertEquals("[1 India, 2 Australia, 3 South Africa, 4 England, 5 New Zealand, 6 Pakistan, "
                + "7 Sri Lanka, 8 West Indies]", names(tabs, "list").toString());
        assertEquals("1 Australia", names(tabs, "testList").get(0));
        // The countries array starts with an empty entry, then lists the names in ODI rank order.
        assertArrayEquals(new String[] {"", "India", "Australia", "South Africa", "England",
                "New Zealand", "Pakistan", "Sri Lanka", "West Indies"}, tabs.getStringArrayExtra("countries"));
        // The stand-in's flags differ in width: India's is 24 px wide, Australia's 25.
        assertEquals(24, ((Bitmap) tabs.getParcelableExtra("flag_1")).getWidth());
        assertEquals(25, ((Bitmap) tabs.getParcelableExtra("testFlag_1")).getWidth());
        // A fetched flag is also stored in the app's files directory under the team's name.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "india").isFile());
    }

    @Test
    public void aFlagThatCannotBeHadIsFetchedOnTheNextLaunch() throws Exception {
        File flag = feed.file(FEEDS + "flags/west_indies.png"), kept = feed.file("west_indies.png");
        assertTrue(flag.renameTo(kept));
        // A flag that cannot be fetched leaves its extra null, and the next launch fetches it
        // again.
        assertNull(launch(null).getParcelableExtra("flag_8"));
        assertTrue(kept.renameTo(flag));
        assertEquals(31, ((Bitmap) launch(null).getParcelableExtra("flag_8")).getWidth());
    }

    @Test
    public void aSecondLaunchOfflineUsesTheCachedListsAndStoredFlags() throws Exception {
        launch(null);
        // The first launch filled the cache and stored the flags, so an offline second launch
        // needs neither the server nor the network.
        feed.offline();
        Intent tabs = launch(null);
        assertFalse(tabs.getBooleanExtra("hasError", true));
        assertEquals("8 West Indies", names(tabs, "testList").get(7));
        assertEquals(31, ((Bitmap) tabs.getParcelableExtra("testFlag_8")).getWidth());
    }

    @Test
    public void tabMainOpensOdiAndTestWithTheLoadersDataAndTheNewsFeed() throws Exception {
        Intent loaded = launch(null);
        TabMain tabMain = Robolectric.buildActivity(TabMain.class, loaded).setup().get();
        TabHost tabHost = tabMain.getTabHost();
        List<String> labels = new ArrayList<String>();
        Set<String> tags = new HashSet<String>();
        // Each tab is made current in turn so that its label and tag can be read.
        for (int i = 0; i < 3; i++) {
            tabHost.setCurrentTab(i);
            labels.add(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorLabel());
            tags.add(tabHost.getCurrentTabTag());
        }
        assertEquals("[ODI, Test, News Feed]", labels.toString());
        // A tab's tag names its activity on a device, so each tab keeps its own.
        assertEquals(3, tags.size());
        List<Intent> tabs = Device.tabIntents(tabMain);
        assertEquals(MainActivity.class.getName(), tabs.get(0).getComponent().getClassName());
        assertEquals(testMainActivity.class.getName(), tabs.get(1).getComponent().getClassName());
        assertEquals(NewsFeed.class.getName(), tabs.get(2).getComponent().getClassName());
        // Both ranking tabs get both lists and the countries, each equal to the loader's.
        for (Intent tab : tabs.subList(0, 2)) {
            assertEquals(names(loaded, "list"), names(tab, "list"));
            assertEquals(names(loaded, "testList"), names(tab, "testList"));
            assertArrayEquals(loaded.getStringArrayExtra("countries"), tab.getStringArrayExtra("countries"));
        }
        // The news tab is started with no extras.
        assertNull(tabs.get(2).getExtras());
    }

    @Test
    public void odiTabShowsTheHeaderARowPerTeamAndTheBanner() throws Exception {
        Activity odi = open(MainActivity.class, launch(null));
        assertEquals("[Rank | Country | Rating]", Device.describe(odi.findViewById(R.id.header)).toString());
        List<String> rows = Device.describe(odi.findViewById(R.id.main));
        assertEquals(8, rows.size());
        assertEquals("1 | [flag 24x16] | India | 121", rows.get(0));
        assertEquals("8 | [flag 31x16] | West Indies | 80", rows.get(7));
        assertEquals("[Ad]", Device.describe(odi.findViewById(R.id.ad)).toString());
    }

    @Test
    public void testTabShowsEachRowWithItsOwnTeamsFlag() throws Exception {
        List<String> rows = rows(testMainActivity.class, launch(null));
        assertEquals(8, rows.size());
        assertEquals("1 | [flag 25x16] | Australia | 124", rows.get(0));
        assertEquals("3 | [flag 24x16] | India | 112", rows.get(2));
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void searchInEitherTabScrollsToThePickedTeam() throws Exception {
        Intent tabs = launch(null);
        for (Class<? extends Activity> tab : List.of(MainActivity.class, testMainActivity.class)) {
            searchScrollsToTheTeam(open(tab, tabs));
        }
    }

    @Test
    public void refreshFromEitherTabFetchesBothFeedsAgain() throws Exception {
        Intent loaded = launch(null);
        // Ratings change after the first load, so only a fresh fetch can show 123 and 126.
        feed.edit(FEEDS + "cricket_odi.xml", "<rating>121</rating>", "<rating>123</rating>");
        feed.edit(FEEDS + "cricket_test.xml", "<rating>124</rating>", "<rating>126</rating>");
        for (Class<? extends Activity> tab : List.of(MainActivity.class, testMainActivity.class)) {
            Activity screen = Robolectric.buildActivity(tab, loaded).setup().get();
            assertTrue(shadowOf(screen).clickMenuItem(R.id.refesh));
            // The refresh closes the tab and starts the loader with the intent checked next.
            assertTrue(screen.isFinishing());
            Intent refresh = shadowOf(screen).getNextStartedActivity();
            assertEquals(LoaderActivity.class.getName(), refresh.getComponent().getClassName());

            // Launching the loader with the refresh intent shows the Refreshing dialog and marks
            // the tabs' intent with refresh.
            Intent tabs = launch(refresh);
            ShadowProgressDialog dialog = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
            assertEquals("Refreshing...", dialog.getMessage().toString());
            assertTrue(tabs.getBooleanExtra("refresh", false));
            assertFalse(tabs.getBooleanExtra("hasError", true));
            // Whichever tab asked, both feeds are fetched again.
            assertEquals("1 | [flag 24x16] | India | 123", rows(MainActivity.class, tabs).get(0));
            assertEquals("1 | [flag 25x16] | Australia | 126", rows(testMainActivity.class, tabs).get(0));
        }
    }

    @Test
    public void refreshOfflineKeepsTheCachedListsAndSaysSo() throws Exception {
        Intent loaded = launch(null);
        // The feed now holds 123, but being offline means the cached 121 must still show.
        feed.edit(FEEDS + "cricket_odi.xml", "<rating>121</rating>", "<rating>123</rating>");
        feed.offline();
        Activity odi = Robolectric.buildActivity(MainActivity.class, loaded).setup().get();
        shadowOf(odi).clickMenuItem(R.id.refesh);
        Intent tabs = launch(shadowOf(odi).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("No internet connection. Please enable you connection"));
        // The tabs still open, with hasError set, after a failed refresh.
        assertTrue(tabs.getBooleanExtra("hasError", false));
        assertEquals("1 | [flag 24x16] | India | 121", rows(MainActivity.class, tabs).get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("to refresh the Rankings. REFRESH"));
    }

    @Test
    public void offlineFirstLaunchStillOpensTheTabsWithHeadersAndNoRows() throws Exception {
        feed.offline();
        // With no network and no cache, the loader still opens TabMain, marked with an error.
        Intent tabs = launch(null);
        assertEquals(TabMain.class.getName(), tabs.getComponent().getClassName());
        assertTrue(tabs.getBooleanExtra("hasError", false));
        assertEquals(0, rows(MainActivity.class, tabs).size());
        // Each tab shows its own toast when it opens with empty lists.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("to refresh the Rankings. REFRESH"));
        assertEquals(0, rows(testMainActivity.class, tabs).size());
        assertEquals("Please enable your internet connection then restart the Application to refresh the Rankings.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTabStartedWithoutExtrasSaysSoAndReopensTheLoaderOnResume() throws Exception {
        // Each tab is started without extras, as if the loader had been skipped.
        for (Class<? extends Activity> tab : List.of(MainActivity.class, testMainActivity.class)) {
            ShadowToast.reset();
            org.robolectric.android.controller.ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(tab).setup();
            // Error is a public field read by reflection, and the wait ends once it is set and a
            // toast is shown.
            Device.waitFor(() -> tab.getField("Error").getBoolean(screen.get())
                    && ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("to populate the Rankings"));
            // On resume after the error, the tab finishes and starts the loader.
            screen.pause().resume();
            assertTrue(screen.get().isFinishing());
            Intent loader = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(LoaderActivity.class.getName(), loader.getComponent().getClassName());
            // The default is true, so the check needs switch to be present and false.
            assertFalse(loader.getBooleanExtra("switch", true));
        }
    }
}
