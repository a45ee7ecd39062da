/*
 * Robolectric tests that drive ViewpagerActivity end to end: each test puts rows into the
 * MDS0718.sqlite images table, opens the activity with an intent carrying cat, cat_name and
 * all_images, and checks the pager, the title, dialogs, toasts, ad logs and the intents it starts.
 * A local HTTP server serves one small PNG, so pages and share or set-as actions have real bytes
 * to fetch, and the same bytes are written as the local files. waitFor lets background work finish
 * by sleeping and idling the main looper in turn.
 */
package selvevik.marathi.dpstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ViewpagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer imageServer;
    private String imageUrl;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 4x4 PNG encoded once gives the bytes both the server and the local files hold, so a
        // saved copy can be compared byte for byte.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();
        // Port 0 lets the system pick a free port; the URL below reads the chosen port back from
        // the server.
        imageServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        imageServer.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        imageServer.start();
        imageUrl = "http://localhost:" + imageServer.getAddress().getPort() + "/image.png";
        // Creates the images table that addImages fills and that the activity reads.
        new TestAdapter(app, "MDS0718.sqlite").createDatabase();
        // FileProvider keeps its roots in a static cache, which would point at an earlier test's folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        imageServer.stop(0);
    }

    /** Adds count images from design_id first on: downloaded local files, or URLs when url is given. */
    private void addImages(int first, int count, int cat, String url) throws Exception {
        // Each row gets a local file; with url null the row has is_downloaded "1" and an empty
        // URL, otherwise "0" and the URL. For example addImages(1, 2, 2, null) adds local images
        // with design_id 1 and 2 in category 2. design_id is the primary key, so calls with
        // overlapping ids fail.
        SQLiteDatabase db = app.openOrCreateDatabase("MDS0718.sqlite", Context.MODE_PRIVATE, null);
        for (int id = first; id < first + count; id++) {
            File local = new File(app.getFilesDir(), id + ".png");
            Files.write(local.toPath(), png);
            db.execSQL("INSERT INTO images VALUES (?, ?, ?, ?, ?, '0', '0', '2026-01-01 00:00:00')", new Object[]{
                    id, cat, url == null ? "" : url, local.getPath(), url == null ? "1" : "0"});
        }
        db.close();
    }

    private ActivityController<ViewpagerActivity> open(int cat, boolean allImages) {
        Intent intent = new Intent(app, ViewpagerActivity.class)
                .putExtra("cat", cat).putExtra("cat_name", "Love").putExtra("all_images", allImages);
        // setup() takes the activity through create, start and resume, so it is showing when the
        // controller returns.
        return Robolectric.buildActivity(ViewpagerActivity.class, intent).setup();
    }

    private static ViewPager pager(ViewpagerActivity activity) {
        return activity.findViewById(R.id.reviewpager);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times 25 ms, about five seconds, idling the main looper each time so
        // results posted from background threads get applied.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop turns a timeout into a test failure.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void browsesOneCategoryWithLocalAndDownloadedImages() throws Exception {
        // Two images in category 2, one local and one only at a URL, plus one in category 3 that
        // must be left out of category 2.
        addImages(1, 1, 2, null);
        addImages(2, 1, 2, imageUrl);
        addImages(3, 1, 3, null);
        ViewpagerActivity activity = open(2, false).get();
        ViewPager pager = pager(activity);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Love 1/2", activity.getTitle().toString());
        // The pager keeps the neighbour of the current page, so both pages exist; each needs a
        // drawable, one decoded from its file and one downloaded.
        waitFor(() -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        // The depth transform hides the page waiting off screen on the right.
        assertEquals(0f, pager.getChildAt(1).getAlpha(), 0f);

        pager.setCurrentItem(1);
        assertEquals("Love 2/2", activity.getTitle().toString());
    }

    @Test
    public void allImagesListsEveryCategory() throws Exception {
        // Three images over categories 2 and 3; with all_images set, category 0 must list all of
        // them.
        addImages(1, 2, 2, null);
        addImages(3, 1, 3, null);
        assertEquals(3, pager(open(0, true).get()).getAdapter().getCount());
    }

    @Test
    public void resumesAtTheLastPageUnlessTheListShrankBelowIt() throws Exception {
        addImages(1, 3, 2, null);
        ActivityController<ViewpagerActivity> first = open(2, false);
        // Index 2 is the last of three pages, saved when the activity stops.
        pager(first.get()).setCurrentItem(2);
        first.pause().stop();

        ViewpagerActivity second = open(2, false).get();
        assertEquals(2, pager(second).getCurrentItem());
        assertEquals("Love 3/3", second.getTitle().toString());

        // After deleting design_id 3 only two images remain, so the saved index 2 is outside the
        // list and the pager must start at 0.
        app.openOrCreateDatabase("MDS0718.sqlite", Context.MODE_PRIVATE, null).execSQL("DELETE FROM images WHERE design_id = 3");
        assertEquals(0, pager(open(2, false).get()).getCurrentItem());
    }

    /**
     * Opens the go-to dialog, types the number into its view, presses the positive button and
     * idles so the dialog's work runs; the dialog must close whatever was typed.
     */
    private static void goTo(ViewpagerActivity activity, String number) {
        activity.findViewById(R.id.btnGotoPhoto).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void goesToTheTypedImageAndIgnoresNumbersOutsideTheList() throws Exception {
        addImages(1, 3, 2, null);
        ViewpagerActivity activity = open(2, false).get();

        // Numbers are 1-based, so "3" lands on index 2.
        goTo(activity, "3");
        assertEquals(2, pager(activity).getCurrentItem());
        // Empty text, 0, 4 (past the three images) and a number too large for an int must each
        // leave the pager on index 2.
        for (String number : new String[]{"", "0", "4", "99999999999"}) {
            goTo(activity, number);
            assertEquals(2, pager(activity).getCurrentItem());
        }
    }

    @Test
    public void swipeHelpShowsUntilTheUserSkipsIt() throws Exception {
        addImages(1, 1, 2, null);
        // The first open, before any choice is stored, starts the swipe help screen.
        Intent help = shadowOf(open(2, false).get()).getNextStartedActivity();
        assertEquals(GotItSwipeActivity.class.getName(), help.getComponent().getClassName());

        GotItSwipeActivity gotIt = Robolectric.buildActivity(GotItSwipeActivity.class, help).setup().get();
        ((CheckBox) gotIt.findViewById(R.id.chkSkipMessage)).setChecked(true);
        gotIt.findViewById(R.id.btnGotIt).performClick();
        assertTrue(gotIt.isFinishing());

        // With the box checked and Got it pressed, a later open starts no activity.
        assertNull(shadowOf(open(2, false).get()).getNextStartedActivity());
    }

    @Test
    public void showsBannerAndInterstitialOnPageSixWhenOnline() throws Exception {
        // Seven images, so page six (index 5) exists.
        addImages(1, 7, 2, null);
        ViewpagerActivity activity = open(2, false).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The banner log comes from the ad view stub's loadAd.
        assertEquals("banner loaded", ShadowLog.getLogsForTag("Ads").get(0).msg);

        pager(activity).setCurrentItem(4);
        // Moving to index 4 adds no log, so the interstitial is not shown on page five.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        pager(activity).setCurrentItem(5);
        assertEquals("interstitial shown", ShadowLog.getLogsForTag("Ads").get(1).msg);
        // The stub's show() clears loaded before calling onAdClosed, so this passes only if the
        // activity loads a new interstitial when one closes.
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void hidesBannerOffline() throws Exception {
        addImages(1, 1, 2, null);
        // No active network counts as offline for the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, open(2, false).get().findViewById(R.id.adView).getVisibility());
    }

    /** Taps a button on the page of an image at url, and returns the intent the chooser offers. */
    private Intent tap(int button, String url) throws Exception {
        // One image in category 2, stored locally when url is null and only at the URL otherwise.
        addImages(1, 1, 2, url);
        ViewpagerActivity activity = open(2, false).get();
        // Drops the swipe help intent so the next started activity is the chooser.
        shadowOf(activity).getNextStartedActivity(); // the swipe help
        activity.findViewById(button).performClick();
        // The button shows a dialog while it works; once it closes, the chooser, if any, has been
        // started.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real intent in EXTRA_INTENT; null means nothing was started.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private void assertOpensToThePng(Uri uri, String file) throws Exception {
        // The URI comes from the app's FileProvider authority and its external_cache root.
        assertEquals("content://selvevik.marathi.dpstatus.provider/external_cache/" + file, uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] shared = in.readAllBytes();
            assertArrayEquals(Files.readAllBytes(new File(app.getExternalCacheDir(), file).toPath()), shared);
            // Bytes 1 to 3 of any PNG file spell "PNG", so the shared file is a PNG whatever its
            // name says.
            assertEquals("PNG", new String(shared, 1, 3));
        }
    }

    @Test
    public void sharesTheDownloadedImage() throws Exception {
        // Share saves the downloaded image as img1.jpg in the external cache and offers it with
        // read permission.
        Intent send = tap(R.id.btnSharePhoto, imageUrl);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertOpensToThePng(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class), "img1.jpg");
    }

    @Test
    public void setsTheDownloadedImageAsAndStartsNothingWhenTheDownloadFails() throws Exception {
        // Set-as saves its copy as img2.jpg, so it does not overwrite the shared one.
        Intent attach = tap(R.id.btnSetPhoto, imageUrl);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertOpensToThePng(attach.getData(), "img2.jpg");

        // Clears the table so tap can insert design_id 1 again without a primary key clash.
        app.openOrCreateDatabase("MDS0718.sqlite", Context.MODE_PRIVATE, null).execSQL("DELETE FROM images");
        // The URL turns into /missing.png, which the server has no context for and answers with
        // 404, so the download fails and no chooser starts.
        assertNull(tap(R.id.btnSetPhoto, imageUrl.replace("image", "missing")));
    }

    @Test
    public void shareOfflineOnlyToasts() throws Exception {
        addImages(1, 1, 2, null);
        ViewpagerActivity activity = open(2, false).get();
        // The network is taken away only after the activity opened, so only the share press sees
        // the offline state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.btnSharePhoto).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // Offline, share shows the toast only, with no progress dialog and no activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
