package za.zalrolia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import za.zalrolia.cricket.LoaderActivity;
import za.zalrolia.cricket.R;
import za.zalrolia.cricket.TabMain;

/**
 * The start, standing in for the device: Robolectric is the Android host. It serves stubs/feed
 * with the feed server stand-in, launches LoaderActivity, lets it load, opens TabMain with the
 * intent that the loader sent, then starts each tab's activity with its spec's intent (under
 * Robolectric a TabHost keeps its specs but starts no tab activity), and prints what each screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    public static void main(String[] args) throws Exception {
        FeedServer server = new FeedServer(new File("stubs/feed"));
        Result result = new JUnitCore().run(Device.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(LoaderActivity.class).setup();
        Intent loaded = nextStartedActivity();
        TabMain tabMain = Robolectric.buildActivity(TabMain.class, loaded).setup().get();
        for (Intent tab : tabIntents(tabMain)) {
            Class<? extends Activity> type =
                    Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, tab).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("== " + screen.getClass().getSimpleName());
            for (String line : describe(screen.getWindow().getDecorView())) {
                System.out.println(line);
            }
        }
    }

    /**
     * Gives the intent of the next activity started, as the loader does from its own thread,
     * once it has been.
     */
    public static Intent nextStartedActivity() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds, as the app's own threads post to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("Timed out");
    }

    /** The intents of the tabs' specs, in tab order. */
    public static List<Intent> tabIntents(TabMain tabMain) {
        TabHost tabHost = tabMain.getTabHost();
        List<Intent> intents = new ArrayList<Intent>();
        try {
            for (int i = 0; ; i++) {
                tabHost.setCurrentTab(i);
                intents.add(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
            }
        } catch (IndexOutOfBoundsException pastTheLastTab) {
            tabHost.setCurrentTab(0);
            return intents;
        }
    }

    /**
     * The screen's texts, a line a row: the cells of a horizontal row joined by " | ", a flag as
     * [flag WxH], the placeholder as [placeholder]. The search box and empty texts are left out.
     */
    public static List<String> describe(View view) {
        List<String> lines = new ArrayList<String>();
        describe(view, lines);
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
            List<String> cells = new ArrayList<String>();
            ViewGroup row = (ViewGroup) view;
            for (int i = 0; i < row.getChildCount(); i++) {
                String cell = cell(row.getChildAt(i));
                if (cell != null) {
                    cells.add(cell);
                }
            }
            if (!cells.isEmpty()) {
                lines.add(String.join(" | ", cells));
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), lines);
            }
        } else {
            String cell = cell(view);
            if (cell != null) {
                lines.add(cell);
            }
        }
    }

    private static String cell(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable == null) {
                return "[no flag]";
            }
            if (shadowOf(drawable).getCreatedFromResId() == R.drawable.placeholder) {
                return "[placeholder]";
            }
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            return bitmap == null ? "[no flag]" : "[flag " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]";
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? null : text.toString();
        }
        return null;
    }
}
