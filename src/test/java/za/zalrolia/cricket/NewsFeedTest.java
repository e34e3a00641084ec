/*
 * Tests the news screen against an RSS file served by FeedRule. open() builds the screen, and
 * Device.describe turns its list into text lines. The tests check the items shown, the link clicks
 * and the banner, then go offline or break the feed to check the fallbacks.
 */
package za.zalrolia.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import za.zalrolia.stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    /**
     * This is the host directory and path of the served RSS file, and the test edits it.
     */
    private static final String FEED = "icc-cricket.yahoo.net/rss/icc-feed.php";
    @Rule public FeedRule feed = new FeedRule();

    private static Activity open() {
        return Robolectric.buildActivity(NewsFeed.class).setup().get();
    }

    @Test
    public void listsEachItemAndOpensItsLink() {
        Activity news = open();
        List<String> lines = Device.describe(news.findViewById(R.id.main));
        // The assertions expect an item's title, description and link as consecutive lines.
        assertEquals(9, lines.size());
        assertEquals("India lead the ODI table", lines.get(3));
        assertEquals("India hold first place in the ODI rankings for another month.", lines.get(4));
        String link = "http://icc-cricket.yahoo.net/news/odi-rankings-update";
        assertEquals(link, lines.get(5));
        assertEquals("[Ad]", Device.describe(news.findViewById(R.id.ad)).toString());

        View linkView = findText(news.findViewById(R.id.main), link);
        // Clicking the link's text view must start a view intent carrying the link, and the test
        // reads it from the application's shadow.
        linkView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void offlineSaysSoAndAnUnreadableFeedShowsTheFallbackText() throws Exception {
        feed.offline();
        Activity news = open();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NO internet Connection detected"));
        // While offline, only the banner remains in the wrapper.
        assertEquals("[Ad]", Device.describe(news.findViewById(R.id.wrapper)).toString());

        feed.online();
        // Removing </channel> leaves the XML malformed, so reading it fails and the fallback text
        // appears above the banner.
        feed.edit(FEED, "</channel>", "");
        assertEquals("[Please enable your internet connection and try again, Ad]",
                Device.describe(open().findViewById(R.id.wrapper)).toString());
    }

    /**
     * Searches depth first for a TextView whose text equals the given text, and gives null if none
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
