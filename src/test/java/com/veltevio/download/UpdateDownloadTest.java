/*
 * Tests the update download against a local HTTP server that serves 8005 random bytes. HEAD
 * returns the length, each ranged GET returns one part, and every Range header is recorded. The
 * tests cover a confirmed update split into eight parts and installed, a resume from saved part
 * records that fetches only the missing bytes, a malformed URL, and a fatal error that keeps the
 * records. They also cover a download thread failing on a short range or a failed write, and part
 * records with a repeated id being dropped entirely.
 */
package com.veltevio.download;

import static com.veltevio.GameTestSupport.idleMainLooper;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cyledor.fanren.chs.wdj.FanRen;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veltevio.R;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    /** 8 parts of 1000 bytes, the last with the 5 left over. */
    private final byte[] apk = new byte[8005];
    /**
     * Synchronized because the server records ranges on its own threads while the test thread
     * reads the list.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String url;

    /** Answers HEAD with the size, and a ranged GET with that part of the file. */
    @Before
    public void startServer() throws Exception {
        // A fixed seed gives the same bytes in every run.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system choose a free port; the actual port is read back below to build
        // url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", (HttpExchange exchange) -> {
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(apk.length));
                // A length of -1 sends headers only, with no body, as a HEAD response needs.
                exchange.sendResponseHeaders(200, -1);
            } else {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                // Parses a header such as bytes=7000-8004 into start 7000 and end 8004. The end is
                // capped at the last byte, so bytes=8000-8100 gives 8000 to 8004.
                String[] bounds = range.substring("bytes=".length()).split("-");
                int start = Integer.parseInt(bounds[0]);
                int end = Math.min(Integer.parseInt(bounds[1]), apk.length - 1);
                // A start past the last byte gets 416 with no body.
                if (start > end) {
                    exchange.sendResponseHeaders(416, -1);
                } else {
                    // 206 with the exact part length; bytes=7000-8004 sends 1005 bytes.
                    exchange.sendResponseHeaders(206, end - start + 1);
                    try (OutputStream body = exchange.getResponseBody()) {
                        body.write(apk, start, end - start + 1);
                    }
                }
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Intent awaitInstall(FanRen game) throws InterruptedException {
        Intent started = null;
        // Polls up to 100 times, 100 ms apart, for the install activity the game starts once the
        // file is complete.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(100);
            idleMainLooper();
            started = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void confirmedUpdateIsDownloadedWholeAndInstalled() throws Exception {
        FanRen game = startGame();
        UpdateManager.getInstance(game).startUpdate(url);
        // The update first asks for confirmation; the positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = awaitInstall(game);
        File saved = new File(Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "game.apk");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // 8005 bytes divided into 1000-byte parts gives eight requests, and the last one,
        // bytes=7000-8004, carries 1005 bytes.
        assertEquals(8, ranges.size());
        assertTrue(ranges.containsAll(Arrays.asList("bytes=0-999", "bytes=6000-6999", "bytes=7000-8004")));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog counts whole kilobytes: 8005 / 1024 is 7, for both the maximum and
        // the final progress.
        assertEquals(apk.length / 1024, progress.getMax());
        assertEquals(apk.length / 1024, progress.getProgress());
    }

    /** A file with its first 7500 bytes, and the records saying so. */
    private File partlyDownloaded(FanRen game) throws Exception {
        File saved = new File(game.getCacheDir(), "resumed.apk");
        try (RandomAccessFile file = new RandomAccessFile(saved, "rw")) {
            // The file has its full length, but only the first 7500 bytes are written; the rest
            // stay zero.
            file.setLength(apk.length);
            file.write(apk, 0, 7500);
        }
        List<String> records = new ArrayList<String>();
        // Parts 0 to 6 are recorded complete at 1000 bytes each, and part 7, from 7000 to 8004,
        // has 500 of its 1005 bytes, making 7500 bytes in all.
        for (int i = 0; i < 8; i++) {
            records.add(String.format("{\"id\":%d,\"startBytes\":%d,\"endBytes\":%d,\"completeBytes\":%d}",
                    i, i * 1000, i == 7 ? apk.length - 1 : i * 1000 + 999, i == 7 ? 500 : 1000));
        }
        // Stored under the download prefix followed by the url, the key the download code looks
        // up.
        game.getSharedPreferences("FLAMINGO_DOWNLOAD", Context.MODE_PRIVATE).edit()
                .putString(DownloadInfo.KEY_DOWNLOAD_PREFIX + url, "[" + String.join(",", records) + "]").commit();
        return saved;
    }

    private static DownloadListener collecting(final List<String> errors) {
        return new DownloadListener() {
            public void onProgress(String data) {
            }

            public void onError(String errorMessage) {
                errors.add(errorMessage);
            }

            public void onSuccess(String fileName) {
            }
        };
    }

    @Test
    public void resumedDownloadFetchesOnlyWhatWasMissing() throws Exception {
        FanRen game = startGame();
        File saved = partlyDownloaded(game);
        // download starts without the confirmation dialog; only part 7's missing bytes should be
        // requested, from 7000 + 500 = 7500 to 8004.
        UpdateManager.getInstance(game).download(url, saved.getPath());
        awaitInstall(game);
        // An exact one-item list shows that no completed part was fetched again.
        assertEquals(Collections.singletonList("bytes=7500-8004"), ranges);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void malformedUrlStopsWithItsMessage() {
        FanRen game = startGame();
        final List<String> errors = new ArrayList<String>();
        DownloadTask task = new DownloadTask(game);
        // A URL with no scheme must fail before any thread starts.
        task.download(collecting(errors), "no-scheme/game.apk", game.getCacheDir() + "/game.apk");
        // The error may be posted to the main looper, so the looper runs before the checks.
        idleMainLooper();
        assertEquals(Collections.singletonList(game.getString(R.string.update_url_error)), errors);
        // After the error, the task must not be running and must hold no threads.
        assertFalse(task.isRunning);
        assertTrue(task.downloadThreads.isEmpty());
    }

    @Test
    public void fatalErrorKeepsTheSavedRecords() throws Exception {
        FanRen game = startGame();
        File saved = partlyDownloaded(game);
        // Unmounting external storage after the records are saved makes the download hit its fatal
        // error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        final List<String> errors = new ArrayList<String>();
        new DownloadTask(game).download(collecting(errors), url, saved.getPath());
        // Waits up to five seconds for the first error, then one more second so that a late second
        // error or a change to the records would show.
        for (int i = 0; i < 50 && errors.isEmpty(); i++) {
            Thread.sleep(100);
            idleMainLooper();
        }
        Thread.sleep(1000);
        assertEquals(Collections.singletonList(game.getString(R.string.update_download_error)), errors);
        String records = game.getSharedPreferences("FLAMINGO_DOWNLOAD", Context.MODE_PRIVATE)
                .getString(DownloadInfo.KEY_DOWNLOAD_PREFIX + url, "");
        // All eight saved records must survive the failure, so a later attempt can still resume.
        assertEquals(8, DownloadInfo.parse(records).size());
    }

    /** A range the server cuts short, or that can't be written, fails so the monitor restarts it. */
    @Test
    public void threadFailsOnAShortRangeOrAFailedWrite() {
        FanRen game = startGame();
        // Asks for 101 bytes, 8000 to 8100, which the server cuts to the 5 it has.
        DownloadThread cut = new DownloadThread(0, url, game.getCacheDir() + "/cut.apk", 8000, 8100);
        cut.run();
        assertEquals(DownloadThread.DTStatus.DT_FAILED, cut.getDownloadStatus());
        // /dev/full opens but fails every write, so no byte can be counted complete.
        DownloadThread full = new DownloadThread(0, url, "/dev/full", 0, 999);
        full.run();
        assertEquals(DownloadThread.DTStatus.DT_FAILED, full.getDownloadStatus());
        // A failed write must add nothing to the completed count.
        assertEquals(0, full.getCompleteBytesCount());
    }

    @Test
    public void duplicateThreadIdDropsAllRecords() {
        // Each record describes the same part, 0 to 999 with 10 bytes done, and differs only in
        // id.
        String record = "{\"id\":%d,\"startBytes\":0,\"endBytes\":999,\"completeBytes\":10}";
        assertEquals(2, DownloadInfo.parse("[" + String.format(record, 0) + "," + String.format(record, 1) + "]").size());
        // Two records that both have id 0 make parse return no records at all, not one.
        assertEquals(0, DownloadInfo.parse("[" + String.format(record, 0) + "," + String.format(record, 0) + "]").size());
    }
}
