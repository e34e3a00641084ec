/*
 * Gives each test its own temporary copy of the stubs/feed tree, served by a FeedServer, and lets
 * the test change files or cut the network. before() copies the tree, starts the server, saves the
 * current network info and resets DomReader's sport. offline() and online() then toggle both the
 * reported network and the server. after() stops whichever server is running.
 */
package za.zalrolia.cricket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import za.zalrolia.ratings.utils.DomReader;
import za.zalrolia.stubs.FeedServer;

/**
 * Serves a copy of stubs/feed, which a test may change, with the feed server stand-in, and
 * switches the network off and on again.
 */
public class FeedRule extends ExternalResource {
    /**
     * This prefix is the host directory and path under the root, e.g. file(FEEDS +
     * "cricket_odi.xml").
     */
    public static final String FEEDS = "www.ratings-feed.example/android/";
    private Path root;
    private FeedServer server;
    private NetworkInfo network;

    @Override
    protected void before() throws IOException {
        // A fresh directory per test keeps edits away from stubs/feed itself.
        root = Files.createTempDirectory("feed");
        Path stubs = Paths.get("stubs/feed");
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = root.resolve(stubs.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to);
            }
        }
        server = new FeedServer(root.toFile());
        // Kept so that online() can restore the same network info.
        network = connectivity().getActiveNetworkInfo();
        // The sport is static in DomReader, so resetting it to 0 stops one test's choice from
        // leaking into the next.
        DomReader.setCurrentSport(0);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Replaces text in a served file, such as FEEDS + "cricket_odi.xml". */
    public void edit(String path, String from, String to) throws IOException {
        Path file = root.resolve(path);
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // A missing text fails the test instead of leaving the file silently unchanged, and every
        // occurrence of it is replaced.
        if (!text.contains(from)) throw new AssertionError(path + " has no " + from);
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    public File file(String path) {
        return root.resolve(path).toFile();
    }

    /**
     * Both the reported network and the server go down, so code that checks connectivity first and
     * code that fetches anyway both fail.
     */
    public void offline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        server.stop();
    }

    public void online() throws IOException {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // The new server serves the same root, so edits made while offline are seen.
        server = new FeedServer(root.toFile());
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
