/*
 * Tests DomReader against the feed that FeedRule serves. DomReader's sport is static:
 * setCurrentSport picks which feed getSportList and refresh(context) use, and 0 means no sport is
 * set. The tests check the first fetch, the cache that serves reads after it, refresh overwriting
 * that cache, parseUrl's null results, and a failed refresh leaving the cache as it was.
 */
package za.zalrolia.ratings.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static za.zalrolia.cricket.FeedRule.FEEDS;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.zalrolia.cricket.FeedRule;

@RunWith(RobolectricTestRunner.class)
public class DomReaderTest {
    /**
     * This is the prefix that each parsed icon URL is expected to have.
     */
    private static final String FLAGS = "http://www.ratings-feed.example/android/flags/";
    @Rule public FeedRule feed = new FeedRule();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The sport must be set before the reader is made and read.
     */
    private ArrayList<Sports> load(int sport) throws Exception {
        DomReader.setCurrentSport(sport);
        return new DomReader(context).getSportList();
    }

    private static String row(Sports s) {
        // The simple class name shows which Sports subclass each feed produces.
        return s.getClass().getSimpleName() + " " + s.position + " " + s.entity + " " + s.rating + " " + s.icon;
    }

    @Test
    public void loadsEachSportFromTheFeedOnceThenFromTheCache() throws Exception {
        String[] expected = {
            "Rugby 1 South Africa 93.9 " + FLAGS + "south_africa.png",
            "Soccer 1 Brazil 1820 " + FLAGS + "brazil.png",
            "Cricket 1 India 121 " + FLAGS + "india.png",
            "Cricket 1 Australia 124 " + FLAGS + "australia.png"};
        // Sports 1 to 4 give rugby, soccer, ODI cricket and Test cricket, in the order of the
        // expected array.
        for (int sport = 1; sport <= 4; sport++) {
            assertEquals(expected[sport - 1], row(load(sport).get(0)));
        }
        assertEquals("Cricket 8 West Indies 80 " + FLAGS + "west_indies.png", row(load(3).get(7)));
        assertEquals("Rugby 4 Australia 84.1 " + FLAGS + "australia.png",
                row(new DomReader(context).getRugbyScores().get(3)));

        // The same first rows come back offline, so every feed is read from the cache after the
        // first load.
        feed.offline();
        for (int sport = 1; sport <= 4; sport++) {
            assertEquals(expected[sport - 1], row(load(sport).get(0)));
        }
        assertEquals(expected[0], row(new DomReader(context).getRugbyScores().get(0)));
    }

    @Test
    public void refreshFetchesAgainAndOverwritesTheCache() throws Exception {
        load(3);
        new DomReader(context).getRugbyScores();
        feed.edit(FEEDS + "cricket_odi.xml", "<rating>121</rating>", "<rating>125</rating>");
        feed.edit(FEEDS + "rugby.xml", "<rating>93.9</rating>", "<rating>95.0</rating>");
        // The feed now holds 125, but the cached 121 still wins until a refresh.
        assertEquals("121", load(3).get(0).rating);

        // This refresh uses sport 3, which load(3) just set.
        DomReader.refresh(context);
        DomReader.refresh(context, DomReader.RUGBY);
        assertEquals("125", load(3).get(0).rating);
        assertEquals("95.0", new DomReader(context).getRugbyScores().get(0).rating);
    }

    @Test
    public void parseUrlGivesNullForAnotherRootOrAFeedThatCannotBeRead() throws Exception {
        // Replacing "soccer>" renames both the opening and the closing tag, so the XML stays well
        // formed but has another root, and parseUrl gives null.
        feed.edit(FEEDS + "soccer.xml", "soccer>", "tennis>");
        DomReader reader = new DomReader(context);
        assertNull(reader.parseUrl(DomReader.URL_SOCCER));
        assertNull(reader.parseUrl("http://www.ratings-feed.example/android/missing.xml"));
        assertEquals(4, reader.parseUrl(DomReader.URL_RUGBY).size());
    }

    @Test
    public void offlineWithNoCacheGivesNullAndNoSportSetFails() throws Exception {
        feed.offline();
        assertNull(load(3));
        assertNull(new DomReader(context).getRugbyScores());
        try {
            // load(0) sets no sport, and the error must say that setCurrentSport is needed.
            load(0);
            fail("getSportList with no sport set");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("setCurrentSport"));
        }
        feed.online();
        try {
            // Even online, a refresh fails while the sport is still 0.
            DomReader.refresh(context);
            fail("refresh with no sport set");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("setCurrentSport"));
        }
    }

    /**
     * Both refresh forms must throw, and any Exception counts.
     */
    private void refreshFails() {
        try {
            DomReader.refresh(context);
            fail("refresh");
        } catch (Exception expected) {
        }
        try {
            DomReader.refresh(context, DomReader.RUGBY);
            fail("refresh rugby");
        } catch (Exception expected) {
        }
    }

    @Test
    public void aFailedRefreshThrowsAndKeepsTheCache() throws Exception {
        load(4);
        new DomReader(context).getRugbyScores();
        // The Test feed gets another root and the rugby feed an unclosed element, so both
        // refreshes fail while online.
        feed.edit(FEEDS + "cricket_test.xml", "cricket_test>", "cricket_t20>");
        feed.edit(FEEDS + "rugby.xml", "<rugby>", "<rugby><broken>");
        refreshFails();
        feed.offline();
        refreshFails();
        // After failed refreshes, both online and offline, the cache still holds the first load's
        // data.
        assertEquals("124", load(4).get(0).rating);
        assertEquals(4, new DomReader(context).getRugbyScores().size());
    }
}
