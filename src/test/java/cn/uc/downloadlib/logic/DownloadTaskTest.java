/*
 * Drives DownloadTask against an in-process HTTP server that serves a fixed 10,500-byte random
 * payload. Volatile flags set per test make the server ignore Range headers, use chunked transfer
 * or send another content type, and rangeGets counts the ranged requests it answers. The listener
 * records the reported length and the final code, then releases the latch that run waits on, so
 * each test observes one outcome. Resume tests seed the task's DownloadSegments before start, and
 * segmentRules exercises segment bookkeeping directly without the network.
 */
package cn.uc.downloadlib.logic;

import static org.junit.Assert.*;

import cn.uc.downloadlib.parameter.Constant.CreateTaskMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadTaskTest {
    private static final byte[] DATA = new byte[10_500];
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads flags the test thread sets.
     */
    private volatile boolean ranges = true;
    private volatile boolean chunked;
    private volatile String type = "application/octet-stream";
    private final AtomicInteger rangeGets = new AtomicInteger();
    private File file;
    private final CountDownLatch end = new CountDownLatch(1);
    private volatile int errorCode = -1;
    private volatile long receivedLength;

    static {
        // A fixed seed makes every run serve the same bytes.
        new Random(7).nextBytes(DATA);
    }

    @Before
    public void setUp() throws Exception {
        file = tmp.newFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with a relative Location, which the task has to resolve against the request URL.
        server.createContext("/old", ex -> {
            ex.getResponseHeaders().set("Location", "/file");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/file", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Honors "bytes=from-to" with 206 and the end clamped to the data, e.g. bytes=10000-10999
     * sends 10000 to 10499, 500 bytes; otherwise sends all data with 200.
     */
    private void serve(HttpExchange ex) throws java.io.IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", type);
        int from = 0, to = DATA.length - 1;
        if (range != null && ranges) {
            String[] p = range.substring("bytes=".length()).split("-");
            from = Integer.parseInt(p[0]);
            to = Math.min(Integer.parseInt(p[1]), to);
            rangeGets.incrementAndGet();
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + DATA.length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            // A response length of 0 makes HttpServer use chunked encoding, so no Content-Length
            // reaches the client.
            ex.sendResponseHeaders(200, chunked ? 0 : DATA.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(DATA, from, to - from + 1);
        }
    }

    private DownloadTask task(String path, CreateTaskMode mode) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return new DownloadTask(1, url, file, 1000, mode, new DownloadTask.Listener() {
            public void onReceiveFileLength(int id, long length) {
                receivedLength = length;
            }

            public void onSuccess(int id) {
                errorCode = 0;
                end.countDown();
            }

            public void onError(int id, int code, String message) {
                errorCode = code;
                end.countDown();
            }
        });
    }

    /** Runs the task to its end; returns the error code, or 0 on success. */
    private int run(DownloadTask t) throws Exception {
        t.start();
        // Fails if neither callback fires within 20 s; each test instance has its own single-use
        // latch.
        assertTrue(end.await(20, TimeUnit.SECONDS));
        return errorCode;
    }

    private int download(String path) throws Exception {
        return run(task(path, CreateTaskMode.NEW_TASK));
    }

    private void assertFileIsSource() throws Exception {
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wholeDownloadOfUnknownLength() throws Exception {
        ranges = false;
        chunked = true;
        // With no ranges and no length the task streams one whole response and reports length -1.
        assertEquals(0, download("/file"));
        assertEquals(-1, receivedLength);
        assertFileIsSource();
    }

    @Test
    public void serverIgnoringRangeSendsWholeFile() throws Exception {
        ranges = false;
        // The server answers the ranged probe with a plain 200, and the task still writes the
        // whole file and reports the full length.
        assertEquals(0, download("/file"));
        assertEquals(DATA.length, receivedLength);
        assertFileIsSource();
    }

    @Test
    public void rangeDownloadOverSeveralSegments() throws Exception {
        assertEquals(0, download("/file"));
        // The eleventh segment is clipped by the server to 500 bytes.
        assertEquals(1 + 11, rangeGets.get()); // the probe, then 11 segments of 1000
        assertFileIsSource();
    }

    @Test
    public void relativeRedirectIsFollowed() throws Exception {
        DownloadTask t = task("/old", CreateTaskMode.NEW_TASK);
        assertEquals(0, run(t));
        // The task's stats count one redirect under its task1 key.
        assertEquals(Long.valueOf(1), t.stats.counts.get("task1.RedirectTimes"));
        assertFileIsSource();
    }

    @Test
    public void htmlPageIsWrongContentType() throws Exception {
        type = "text/html; charset=utf-8";
        // An HTML content type makes the task end with error code 302 instead of success.
        assertEquals(302, download("/file"));
    }

    @Test
    public void savedLengthMismatchIsError() throws Exception {
        DownloadTask t = task("/file", CreateTaskMode.CONTINUE_TASK);
        // A restored total one byte longer than the served length ends the task with code 309.
        t.getSegments().setTotalLength(DATA.length + 1);
        assertEquals(309, run(t));
    }

    @Test
    public void resumeWritesOnlyMissingRanges() throws Exception {
        // Prefilling with 'x' shows exactly which bytes the task rewrites.
        byte[] old = new byte[DATA.length];
        Arrays.fill(old, (byte) 'x');
        Files.write(file.toPath(), old);
        DownloadTask t = task("/file", CreateTaskMode.CONTINUE_TASK);
        DownloadSegments s = t.getSegments();
        s.setTotalLength(DATA.length);
        // Bytes before 6000 count as fetched except the pending [2000, 3000), so only that range
        // and [6000, 10500) are downloaded.
        s.setNextOffset(6000);
        s.addPendingSegments(Arrays.asList(new Segment(2000, 3000)));
        assertEquals(0, run(t));
        byte[] expected = old.clone();
        System.arraycopy(DATA, 2000, expected, 2000, 1000);
        System.arraycopy(DATA, 6000, expected, 6000, DATA.length - 6000);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void segmentRules() {
        DownloadSegments s = new DownloadSegments(100);
        assertNull(s.takeSegment()); // no total yet
        // 850 bytes give nine segments in order, eight of 100 and a 50-byte tail.
        s.setTotalLength(850);
        Segment[] taken = new Segment[9];
        for (int i = 0; i < 9; i++) {
            taken[i] = s.takeSegment();
        }
        assertEquals("[800, 850)", taken[8].toString()); // clipped to the total
        assertNull(s.takeSegment()); // nothing new, no waiting range long enough to split
        for (int i = 0; i < 6; i++) {
            // Segments 0 to 5 complete, segment 6 goes back to pending, and 7 and 8 stay waiting.
            s.removeFromWaiting(taken[i]);
        }
        s.recycleSegment(taken[6]);
        // Outstanding are the recycled 100 plus 100 and 50 still waiting, so 850 minus 250 is 600.
        assertEquals(850 - 100 - 100 - 50, s.getRemainingLength()); // issued minus outstanding
        assertEquals(850 - 100 - 100 - 50, s.getDownloadedLength());
        assertEquals("[600, 700)", s.takeSegment().toString()); // pending comes first
        s.removeFromWaiting(new Segment(600, 650)); // a part skips the front only
        // The snapshot lists the waiting ranges ordered by start, the shortened one first.
        assertEquals("[[650, 700), [700, 800), [800, 850)]", s.getSegmentsSnapshot().toString());
        s.removeFromWaiting(new Segment(650, 700));
        s.removeFromWaiting(taken[7]);
        assertFalse(s.isComplete());
        s.removeFromWaiting(taken[8]);
        // Completion holds only after the last waiting range is removed.
        assertTrue(s.isComplete());

        int unit = DownloadConfig.getInstance().segmentUnitSize;
        DownloadSegments big = new DownloadSegments(5 * unit);
        big.setTotalLength(5 * unit);
        Segment first = big.takeSegment();
        Segment cut = big.takeSegment(); // the waiting range is split at 3 units
        assertEquals(3 * unit, cut.start);
        assertEquals(5 * unit, cut.end);
        // The split also shortens the first segment in place, so the two ranges do not overlap.
        assertEquals(3 * unit, first.end);
        big.reset(); // a reset keeps the segment size for the next download
        big.setTotalLength(unit);
        // After the reset a one-unit total is handed out as a single whole-unit segment.
        assertEquals(unit, big.takeSegment().getLength());
    }
}
