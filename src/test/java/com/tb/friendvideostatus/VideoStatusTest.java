/*
 * Drives the app end to end under Robolectric against a MockWebServer. Every POST gets the JSON in
 * answer, with two records a and b on the mock server; any other request gets the VIDEO bytes,
 * whole or, with cutOff set, dropped partway. The tests walk the real screens, from the category
 * list through the video list to the player, and then its download, share and permission paths.
 * waitFor alternates real sleeps, which let other threads answer, with runs of the main looper,
 * where the results land. The player tests read the static VideoListActivity.video_array that the
 * list screen fills, which also carries the current flags.
 */
package com.tb.friendvideostatus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.tb.friendvideostatus.Rest.ApiClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoStatusTest {

    /**
     * Twenty bytes, served as the content of every video and checked byte for byte after a
     * download.
     */
    static final byte[] VIDEO = "the bytes of a video".getBytes();
    /**
     * The two storage permissions, granted or refused together, in the order passed to
     * onRequestPermissionsResult.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * As a rule the server starts before each test and shuts down after it, so each test sees its
     * own request count.
     */
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Body for every POST; a test may replace it before opening the list, as the no-Record test
     * does.
     */
    String answer;
    /**
     * When set, downloads break off partway through the body.
     */
    boolean cutOff;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Must run before any activity builds its Retrofit client, which reads BASE_URL then;
        // server.url("/") ends in the slash that Retrofit requires of a base URL.
        ApiClient.BASE_URL = server.url("/").toString();
        // Records carry only videourl and imageurl; the names the tests expect, "Love1" and
        // "Love2", are not in this JSON.
        answer = "{\"Record\":[{\"videourl\":\"" + server.url("/a.mp4") + "\",\"imageurl\":\"" + server.url("/a.jpg")
                + "\"},{\"videourl\":\"" + server.url("/b.mp4") + "\",\"imageurl\":\"" + server.url("/b.jpg") + "\"}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Chooses by method only: a POST to any path gets answer, so the path is checked
                // separately in the browse test.
                if (request.getMethod().equals("POST")) {
                    return new MockResponse().setBody(answer);
                }
                // The cut-off body goes out in 4-byte chunks and the socket is dropped during it,
                // so the client gets only part of the 20 bytes and then an error.
                return cutOff ? new MockResponse().setChunkedBody(new Buffer().write(VIDEO), 4)
                        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                        : new MockResponse().setBody(new Buffer().write(VIDEO));
            }
        });
    }

    /** Runs the main looper, frames included, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and 20 ms of looper time, about 5 s of real time at
        // least; if done still fails after that, the assertion below fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    VideoListActivity openList() {
        // Same extras as MainActivity sends on a tap: the shown title and the category key.
        Intent intent = new Intent(app, VideoListActivity.class).putExtra("name", "Love").putExtra("cat", "love");
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    /** Opens the list, taps the card at position and opens the player that the tap started. */
    ActivityController<VideoPlayActivity> openPlayer(int position) throws InterruptedException {
        VideoListActivity list = openList();
        final RecyclerView cards = list.findViewById(R.id.recyclerview);
        // Two children means both server records were received and bound as cards.
        waitFor(() -> cards.getChildCount() == 2);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records started activities instead of opening them; this takes the one the
        // tap started, and the player is then built from that intent, so it gets the list's own
        // extras.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        // Returns the controller, not the activity, so a test can drive the lifecycle, for example
        // pause.
        return Robolectric.buildActivity(VideoPlayActivity.class, started).setup();
    }

    @Test
    public void startOpensTheTappedCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = main.findViewById(R.id.lvCategory);
        // Taps position 1; the expected values tie the list's second entry to the second key of
        // category_keys.
        categories.performItemClick(null, 1, 1);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Friendship", started.getStringExtra("name"));
        assertEquals("friendship", started.getStringExtra("cat"));
    }

    @Test
    public void browseShowsTheCategoryFromTheServer() throws Exception {
        VideoListActivity list = openList();
        final RecyclerView cards = list.findViewById(R.id.recyclerview);
        waitFor(() -> cards.getChildCount() == 2);

        // The first recorded request is the list screen's POST.
        RecordedRequest request = server.takeRequest();
        assertEquals("/videostatus.php", request.getPath());
        // The category goes as a form-encoded body, not in the URL.
        assertEquals("category=love", request.getBody().readUtf8());
        assertTrue(request.getHeader("key") != null);
        assertEquals("Love", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        // The names come from the title "Love" and a 1-based index, as the JSON holds none.
        assertEquals("Love1", VideoListActivity.video_array.get(0).getName());
        assertEquals("Love2", VideoListActivity.video_array.get(1).getName());
        assertEquals(server.url("/b.mp4").toString(), VideoListActivity.video_array.get(1).getSong_url());

        list.findViewById(R.id.iv_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void browseWithoutConnectionAlertsAndSendsNothing() {
        // With no active network, InterAd.isInternetOn sees null and reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openList();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The offline check comes before any request, so the server sees none.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void browseAnswerWithoutRecordClosesDialogAndSetsNoAdapter() throws Exception {
        // Valid JSON without "Record", so the list screen has nothing to show.
        answer = "{\"error\":\"no such category\"}";
        VideoListActivity list = openList();

        // The latest dialog is the list screen's wait dialog; it must close even on this answer.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void playOpensTheTappedVideoAndPauseReleasesIt() throws Exception {
        ActivityController<VideoPlayActivity> controller = openPlayer(1);
        VideoPlayActivity player = controller.get();

        JZVideoPlayerStandard videoPlayer = player.findViewById(R.id.videoPlayer);
        assertEquals(server.url("/b.mp4").toString(), videoPlayer.getCurrentUrl());
        assertEquals("Love2", ((TextView) player.findViewById(R.id.tv_currentplay)).getText().toString());
        // Only the tapped entry is flagged; the flag lives in the shared static list.
        assertFalse(VideoListActivity.video_array.get(0).isIscurrentclick());
        assertTrue(VideoListActivity.video_array.get(1).isIscurrentclick());
        // The on-screen player is registered as the current one while playing, and pausing the
        // activity must clear that registration.
        assertSame(videoPlayer, JZVideoPlayerManager.getCurrentJzvd());

        controller.pause();
        assertNull(JZVideoPlayerManager.getCurrentJzvd());
    }

    @Test
    public void tappingAnotherRowSwitchesVideoNameAndMark() throws Exception {
        VideoPlayActivity player = openPlayer(1).get();
        // The player's own list, with id recyclerView, unlike the list screen's recyclerview.
        final RecyclerView rows = player.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2);

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the work posted by the tap, such as binding the rows again with the new flags.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        JZVideoPlayerStandard videoPlayer = player.findViewById(R.id.videoPlayer);
        assertEquals(server.url("/a.mp4").toString(), videoPlayer.getCurrentUrl());
        assertEquals("Love1", ((TextView) player.findViewById(R.id.tv_currentplay)).getText().toString());
        assertTrue(VideoListActivity.video_array.get(0).isIscurrentclick());
        assertFalse(VideoListActivity.video_array.get(1).isIscurrentclick());
        // setBackgroundColor gives a ColorDrawable: #FFE082 for the marked row and transparent for
        // the other in Customadapter, so the two colors must differ.
        int marked = ((ColorDrawable) rows.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor();
        int other = ((ColorDrawable) rows.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor();
        assertTrue(marked != other);
    }

    @Test
    public void downloadAsksForStorageThenSavesTheVideo() throws Exception {
        VideoPlayActivity player = openPlayer(1).get();
        player.findViewById(R.id.img_download).performClick();
        // Without the storage permissions, the click only asks for them, with request code 801.
        assertEquals(801, shadowOf(player).getLastRequestedPermission().requestCode);

        // The download goes to a folder named after the app on external storage, under the video's
        // shown name.
        File file = new File(Environment.getExternalStorageDirectory(), player.getString(R.string.app_name) + "/Love2.mp4");
        file.getParentFile().mkdirs();
        // left behind by an earlier download that was cut off
        Files.write(file.toPath(), Arrays.copyOf(VIDEO, 5));
        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not answer the permission request by itself, so the test grants in the
        // shadow and then delivers the result by hand.
        player.onRequestPermissionsResult(801, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Download Completed...".equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadCutOffMidwayReportsNothingAndKeepsNoFile() throws Exception {
        // Granted up front, so the click starts the download without asking.
        shadowOf(app).grantPermissions(STORAGE);
        cutOff = true;
        VideoPlayActivity player = openPlayer(0).get();
        player.findViewById(R.id.img_download).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Toasts are reset between tests, so null means this failed download showed no toast at
        // all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The partial file must not stay behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), player.getString(R.string.app_name) + "/Love1.mp4").exists());
    }

    @Test
    public void playerRecreatedWithoutTheListClosesInsteadOfCrashing() {
        // Imitates the player being rebuilt while the static list is empty; position 1 then points
        // past its end.
        VideoListActivity.video_array.clear();
        Intent intent = new Intent(app, VideoPlayActivity.class).putExtra("position", 1);

        assertTrue(Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void shareSavesTheVideoAndOffersItsContentUri() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        final VideoPlayActivity player = openPlayer(0).get();
        player.findViewById(R.id.img_share).performClick();
        // peek, not get, so the intent stays for the assertions below.
        waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // A FileProvider URI under the app's authority, not a file URI.
        assertEquals("com.tb.friendvideostatus.provider", uri.getAuthority());
    }

    @Test
    public void deniedStoragePermissionToastsAndDownloadsNothing() throws Exception {
        VideoPlayActivity player = openPlayer(0).get();
        player.findViewById(R.id.img_download).performClick();
        player.onRequestPermissionsResult(801, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("You must accept permissions.", ShadowToast.getTextOfLatestToast());
        // No wait dialog is left showing, since the refusal starts no download.
        assertFalse("no download started", ShadowDialog.getLatestDialog().isShowing());
    }
}
