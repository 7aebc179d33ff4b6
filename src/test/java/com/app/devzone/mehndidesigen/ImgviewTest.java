/*
 * Drives the imgview activity under Robolectric, serving a bundled drawable from a loopback HTTP
 * server, and checks the pager's pages, lock prompts, favourites, banner and menu. Each test
 * builds an Intent with des, locked or bundled and starts the activity with start. It then moves
 * the pager with page and waits in loaded until the page's image gets its zoom listener. Network
 * and storage state are set with offline and grantStorage before the steps they affect. The
 * server, its request log and the held latch are static and shared by every test in the class; the
 * latch opens only once.
 */
package com.app.devzone.mehndidesigen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the activities as the host does, from an Intent with the caller's extras. */
@RunWith(RobolectricTestRunner.class)
public class ImgviewTest {
    /**
     * Every URL is answered with this file's bytes, so online and bundled pages show the same
     * picture, which the tests expect to decode 120 pixels wide.
     */
    private static final String DESIGN = "src/main/res/drawable/play.png";
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.app.devzone.mehndidesigen";
    /**
     * Written from the server's thread and read from the test thread, so it uses a list that is
     * safe to share.
     */
    private static final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Counted down only by the online favourite test; after that, held requests no longer wait.
     */
    private static final CountDownLatch held = new CountDownLatch(1);
    private static HttpServer server;

    @BeforeClass
    public static void serveDesigns() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(DESIGN));
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // Any path containing held waits before replying, which keeps a download in flight
            // while the test checks the screen.
            if (exchange.getRequestURI().getPath().contains("held")) {
                awaitRelease();
            }
            // The declared length is png.length, so the whole body is written before the exchange
            // closes.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
    }

    /** A slow connection: the response waits until the test lets it go. */
    private static void awaitRelease() {
        try {
            // On timeout the reply just goes on, so a latch that is never released delays each
            // held request by five seconds rather than hanging it.
            held.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so the server thread can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private static String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/designs/full/" + name;
    }

    private static ArrayList<String> list(String... names) {
        // Copied into an ArrayList because putStringArrayListExtra takes that type, not the list
        // that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(names));
    }

    /**
     * Network 1 marks an online list and 0 a bundled one. Position is the entry shown on page 0.
     * For online lists, count is how many leading entries are URLs. The names go under listName,
     * local or full.
     */
    private static Intent des(int network, int position, int count, String listName, String... names) {
        return new Intent().putExtra("Act", "des").putExtra("NetWork", network).putExtra("position", position)
                .putExtra("count", count).putStringArrayListExtra(listName, list(names));
    }

    /** Pages 1 and 3 are locked, keyed by the full entries. */
    private static Intent locked(Intent intent, String... full) {
        // Number holds page indices; in these four-entry lists only 1 and 3 are pages. A numbered
        // page stays locked unless MySingleton holds 1 for the full entry at the same index.
        return intent.putStringArrayListExtra("full", list(full)).putExtra("number", new int[]{1, 3, 9, 9});
    }

    private static Intent bundled() {
        // Four bundled copies of play, offline, starting at entry 0.
        return des(0, 0, 0, "local", "play", "play", "play", "play");
    }

    /** Runs the main looper, and Picasso's batch delay on its clock, while its threads load. */
    private static void idle() throws InterruptedException {
        // Ten rounds move the main clock three seconds in all, and the sleeps give background
        // loads time to post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(30);
        }
    }

    private static imgview start(Intent intent) throws InterruptedException {
        // setup drives the activity through create, start and resume, and the idle then lets the
        // first images load.
        imgview activity = Robolectric.buildActivity(imgview.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Swipes to the pager item and returns its page. */
    private static View page(imgview activity, int item) throws InterruptedException {
        // Passing false skips smooth scrolling, so the pager jumps straight to the item.
        activity.vp.setCurrentItem(item, false);
        idle();
        // The pager's children need not be in item order, so the shown page is the child whose
        // left edge equals the scroll offset.
        for (int i = 0; ; i++) {
            if (activity.vp.getChildAt(i).getLeft() == activity.vp.getScrollX()) {
                return activity.vp.getChildAt(i);
            }
        }
    }

    /** The page's loaded image, zoomable once loaded. */
    private static Bitmap loaded(View page) throws InterruptedException {
        ImageView image = page.findViewById(R.id.imageView2);
        // Up to 20 more idle rounds, stopping once the image has a touch listener, which marks the
        // load as finished.
        for (int i = 0; i < 20 && shadowOf(image).getOnTouchListener() == null; i++) {
            idle();
        }
        assertTrue(shadowOf(image).getOnTouchListener() instanceof PhotoViewAttacher);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void assertLocked(View page, boolean locked) {
        Button favorite = page.findViewById(R.id.fav);
        // A locked page hides the favourite button and shows the prompt text and play button; an
        // open page does the reverse. The label is Add Favorite either way.
        assertEquals(locked ? View.GONE : View.VISIBLE, favorite.getVisibility());
        assertEquals("Add Favorite", favorite.getText().toString());
        int prompt = locked ? View.VISIBLE : View.GONE;
        assertEquals(prompt, page.findViewById(R.id.txtAdText).getVisibility());
        assertEquals(prompt, page.findViewById(R.id.playButton).getVisibility());
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the ad classes report a failure instead of a load, for both the
        // banner and the rewarded video.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Picks the menu item and returns the Intent that it starts. */
    private static Intent menu(int item) throws InterruptedException {
        // Each menu test starts a fresh bundled activity, and getNextStartedActivity takes the
        // Intent that the click started.
        imgview activity = start(bundled());
        shadowOf(activity).clickMenuItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browsesBundledDesignsFromPositionWrappingPastTheEnd() throws Exception {
        // Position 2 of three entries: page 0 shows entry 2 (lode1) and page 1 wraps round to
        // entry 0 (play).
        imgview activity = start(des(0, 2, 0, "local", "play", "lode1", "lode1"));
        assertEquals(3, activity.vp.getAdapter().getCount());
        assertEquals("Mehndi Designs", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(R.drawable.lode1, shadowOf(loaded(page(activity, 0))).getCreatedFromResId());
        assertEquals(R.drawable.play, shadowOf(loaded(page(activity, 1))).getCreatedFromResId());
    }

    @Test
    public void browsesOnlineDesignsFromUrlsBeforeCountAndDrawablesAfter() throws Exception {
        // Count 2 makes the first two entries URLs fetched from the server; the third is a
        // drawable name, so page 2 comes from resources.
        imgview activity = start(des(1, 0, 2, "full", url("one.png"), url("two.png"), "play"));
        assertEquals(3, activity.vp.getAdapter().getCount());
        assertEquals(120, loaded(page(activity, 0)).getWidth());
        assertTrue(requested.contains("/designs/full/one.png"));
        assertEquals(R.drawable.play, shadowOf(loaded(page(activity, 2))).getCreatedFromResId());
    }

    @Test
    public void browsesFavouritesFromTheirFiles() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        // Favourite lists hold file paths, and both pages here point at the same copy.
        Files.copy(Paths.get(DESIGN), saved.toPath());
        Intent intent = new Intent().putExtra("Act", "fav").putExtra("position", 0)
                .putStringArrayListExtra("image", list(saved.getPath(), saved.getPath()));
        imgview activity = start(intent);
        assertEquals(2, activity.vp.getAdapter().getCount());
        View page = page(activity, 1);
        assertEquals(120, loaded(page).getWidth());
        // Favourite pages hide the Add Favorite button.
        assertEquals(View.GONE, page.findViewById(R.id.fav).getVisibility());
    }

    @Test
    public void locksPagesAtTheNumberedIndicesUntilTheirEntryIsUnlocked() throws Exception {
        MySingleton.getInstance().updateHashMapLockedImage("unlocked", 1);
        // Page 1's entry was never set, so it reads 0 and stays locked. Page 3's entry reads 1 and
        // is open. Page 0 is not numbered.
        imgview activity = start(locked(bundled(), "free", "never unlocked", "x", "unlocked"));
        assertLocked(page(activity, 0), false);
        assertLocked(page(activity, 1), true);
        assertLocked(page(activity, 3), false);
    }

    @Test
    public void rewardedVideoUnlocksThePageWhosePlayWasTapped() throws Exception {
        ArrayList<String> full = list(url("a.png"), url("b.png"), "play", "lode1");
        // Two URLs, then the drawables play and lode1, with pages 1 and 3 locked. Visiting pages 1
        // and 2 before the tap checks that the unlock goes to the tapped page's entry and not to
        // page 3's.
        imgview activity = start(locked(des(1, 0, 2, "full"), full.toArray(new String[0])));
        page(activity, 1);
        page(activity, 2);
        page(activity, 1).findViewById(R.id.playButton).performClick();
        idle();
        assertEquals(1, MySingleton.getInstance().getLockStatus(full.get(1)));
        assertEquals(0, MySingleton.getInstance().getLockStatus(full.get(3)));
        assertLocked(page(activity, 1), false);
        // The closed video's successor has loaded: the next locked page can be unlocked too.
        page(activity, 3).findViewById(R.id.playButton).performClick();
        idle();
        assertLocked(page(activity, 3), false);
    }

    @Test
    public void playWithNoVideoLoadedAsksToTryAgain() throws Exception {
        // Set before start, so the rewarded video never loads.
        offline();
        imgview activity = start(locked(bundled(), "x", "still locked", "y", "z"));
        page(activity, 1).findViewById(R.id.playButton).performClick();
        assertEquals("Not able to load video, try again..!!", ShadowToast.getTextOfLatestToast());
        assertLocked(page(activity, 1), true);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void addsTheVisibleDesignToFavouritesOnceStorageIsGranted() throws Exception {
        // Position 1 puts play on page 0, so it is saved as play.jpg under MehndiDesign in the
        // public Pictures folder.
        imgview activity = start(des(0, 1, 0, "local", "lode1", "play"));
        page(activity, 0).findViewById(R.id.fav).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MehndiDesign/play.jpg");
        // Without permission, the first tap only requests both storage permissions and writes
        // nothing.
        assertFalse(saved.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        grantStorage();
        // Once granted, the tap writes the file, shows a toast and broadcasts a media scan for its
        // URI; a later tap on the same design reports Already Added.
        page(activity, 0).findViewById(R.id.fav).performClick();
        assertTrue(saved.exists());
        assertEquals("Added Successfully!", ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        page(activity, 0).findViewById(R.id.fav).performClick();
        assertEquals("Already Added!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsAnOnlineDesignUnderItsUrlsSixthPartWithoutHoldingTheScreen() throws Exception {
        grantStorage();
        imgview activity = start(des(1, 0, 1, "full", url("held.png")));
        // The tap returns while the server still holds held.png, so the file cannot exist yet, and
        // the test keeps running; the download does not block the main thread.
        page(activity, 0).findViewById(R.id.fav).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MehndiDesign/held.png");
        assertFalse(saved.exists());
        // Releases the held reply; the saved name is the URL's sixth part.
        held.countDown();
        for (int i = 0; i < 20 && !saved.exists(); i++) {
            idle();
        }
        assertTrue(saved.exists());
        assertEquals("Added Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowsWhenItsAdLoadsAndIsGoneWhenItFails() throws Exception {
        // Online, the banner's load keeps it visible; after offline, a new activity's banner fails
        // and is hidden.
        assertEquals(View.VISIBLE, start(bundled()).mAdView.getVisibility());
        offline();
        assertEquals(View.GONE, start(bundled()).mAdView.getVisibility());
    }

    @Test
    public void sharesTheStoreLink() throws Exception {
        Intent chooser = menu(R.id.Share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send Intent whose text carries the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    @Test
    public void ratesOnTheStorePage() throws Exception {
        Intent view = menu(R.id.Rate_app);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(STORE), view.getData());
    }

    @Test
    public void opensThePrivacyPolicy() throws Exception {
        Intent intent = menu(R.id.Privacy_Policy);
        // The privacy activity is then built from the same Intent to check what its WebView loaded
        // and its title.
        assertEquals(privacy.class.getName(), intent.getComponent().getClassName());
        privacy policy = Robolectric.buildActivity(privacy.class, intent).setup().get();
        assertEquals("http://www.policy-host.example/privacypolicy/mehndidesigns2018policy.html",
                shadowOf((WebView) policy.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals("Mehndi Designs", ((TextView) policy.findViewById(R.id.action_bar_title)).getText().toString());
    }
}
