/*
 * Drives FileUploadThread against a MockWebServer that replays queued JSON replies in order. An
 * init reply sets the part size and upload token, then one reply answers each chunk, and only a
 * final reply carrying md5 ends the upload with that hash. uploadFileWithProgress runs on the test
 * thread and returns the hash, while startUpload runs the thread and posts its callback to the
 * main looper, which outcome drains. Recorded requests are read back, with multipart bodies split
 * by parts. Requests pile up on one server for a whole test, so later checks count from that
 * test's first request.
 */
package com.zaltatro.moe.common;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Uploads a real file in chunks through FileUploadThread against a MockWebServer, as the post
 * screens do, and checks what the server receives.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadThreadTest {

    /**
     * Init reply: a part size of 1000 splits the 2500-byte test files into chunks of 1000, 1000
     * and 500 bytes, so three chunk requests follow it. The text 1000 appears only here, so a test
     * can swap the part size with a plain replace.
     */
    private static final String INIT = "{\"success\":true,\"data\":{\"is_finish\":0,\"chunk\":0,"
            + "\"part_size\":1000,\"upload_token\":\"tok\"}}";
    /**
     * Chunk reply with process 0 and no md5, which lets the upload go on to the next chunk.
     */
    private static final String CHUNK_OK = "{\"success\":true,\"data\":{\"process\":0}}";

    private MockWebServer server;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Points the app at this run's server; its port is new for each test, so this is redone
        // before each one.
        System.setProperty("moe.api.base.url", server.url("/").toString());
        // The sandbox may have read the property already for an earlier test class.
        AppConstants.API_BASE_URL = System.getProperty("moe.api.base.url");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void chunksJoinIntoTheFileInOrder() throws Exception {
        byte[] bytes = new byte[2500];
        // A fixed seed gives the same bytes on each run, and random content makes a chunk that is
        // out of order or cut short fail the join check below.
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("voice", ".wav");
        Files.write(file.toPath(), bytes);
        server.enqueue(new MockResponse().setBody(INIT));
        server.enqueue(new MockResponse().setBody(CHUNK_OK));
        server.enqueue(new MockResponse().setBody(CHUNK_OK));
        // Answers the last chunk; its md5 is what uploadFileWithProgress returns, not a hash
        // computed from the file.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"md5\":\"m5\",\"process\":1}}"));

        // Called with no callback, so the result comes back only as the return value.
        String hash = new FileUploadThread(null).uploadFileWithProgress(file, new FileUploadThread.UploadProgressAdapter(1));

        assertEquals("m5", hash);
        // Lower-case hex of the file's MD5, zero-padded to 32 digits; BigInteger(1, ...) reads the
        // digest as positive, so a high first byte gives no minus sign.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        RecordedRequest init = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/upload/upload_audio_get_server/", init.getPath());
        String form = init.getBody().readUtf8();
        // The init form must carry the whole file's hash and size; the form text is the assertion
        // message, so a failure shows it.
        assertTrue(form, form.contains("hash=" + md5) && form.contains("file_size=2500"));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            RecordedRequest chunk = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/upload/upload_audio_upload/", chunk.getPath());
            Map<String, byte[]> parts = parts(chunk);
            assertEquals(String.valueOf(i), text(parts, "chunk"));
            assertEquals("3", text(parts, "chunks"));
            assertEquals("2500", text(parts, "file_size"));
            assertEquals(md5, text(parts, "hash"));
            assertEquals("tok", text(parts, "upload_token"));
            // The filename field is the local name with .mp3 appended, although the file is a
            // .wav.
            assertEquals(file.getName() + ".mp3", text(parts, "filename"));
            // Chunks 0 and 1 are full 1000-byte parts; chunk 2 holds the remaining 500 bytes.
            assertEquals(i < 2 ? 1000 : 500, parts.get("file").length);
            joined.write(parts.get("file"));
        }
        assertArrayEquals(bytes, joined.toByteArray());
        // One init request plus three chunk requests.
        assertEquals(4, server.getRequestCount());
    }

    /** A chunk's progress counts that chunk's bytes, so the overall percent ends at 100. */
    @Test
    public void progressRunsToTheWholeFile() throws Exception {
        File file = File.createTempFile("voice", ".wav");
        Files.write(file.toPath(), new byte[8192]);
        // Part size 4096 splits the 8192-byte file into two equal chunks, so only two chunk
        // replies follow init.
        server.enqueue(new MockResponse().setBody(INIT.replace("1000", "4096")));
        server.enqueue(new MockResponse().setBody(CHUNK_OK));
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"md5\":\"m5\",\"process\":1}}"));
        final List<Integer> progress = new ArrayList<>();

        new FileUploadThread(null).uploadFileWithProgress(file, new FileUploadThread.UploadProgressAdapter(1) {
            @Override
            public void onChunkProgress(int type, int chunk, int totalProgress) {
                progress.add(totalProgress);
            }
        });

        // Each chunk is half the file and moves the total by 50; the expected values step by 25,
        // repeat 50 and 100, and end at exactly 100.
        assertEquals(Arrays.asList(25, 50, 50, 75, 100, 100), progress);
    }

    /**
     * startUpload reports the outcome to its callback on the main thread: a failed chunk reply
     * stops the upload, a server error is sent again.
     */
    @Test
    public void failedChunkReplies() throws Exception {
        File file = File.createTempFile("voice", ".mp4");
        Files.write(file.toPath(), new byte[2500]);

        // A failed chunk reply with a message stops the upload with that message.
        server.enqueue(new MockResponse().setBody(INIT));
        // success false on the first chunk; its message goes to onError.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"message\":\"too big\"}"));
        assertEquals("too big", outcome(file)[1]);
        // Init plus the failed chunk: no other chunk is sent after the failure.
        assertEquals(2, server.getRequestCount());

        // A last chunk without the server's md5 ends in the network error.
        server.enqueue(new MockResponse().setBody(INIT));
        server.enqueue(new MockResponse().setBody(CHUNK_OK));
        server.enqueue(new MockResponse().setBody(CHUNK_OK));
        server.enqueue(new MockResponse().setBody(CHUNK_OK));
        assertTrue(outcome(file)[1].contains("网络不给力"));
        // Two requests from the first case plus init and three chunks from this one.
        assertEquals(6, server.getRequestCount());

        // A chunk answered with a server error is sent again, whole, and the upload goes on.
        server.enqueue(new MockResponse().setBody(INIT));
        // HTTP 500 for the first chunk, which is resent instead of failing the upload.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(CHUNK_OK));
        server.enqueue(new MockResponse().setBody(CHUNK_OK));
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"md5\":\"m5\",\"process\":1}}"));
        assertEquals("m5", outcome(file)[0]);
        // Skips the six earlier requests, this case's init and the chunk that got the 500, so the
        // next request taken is the resend.
        for (int i = 0; i < 8; i++) {
            server.takeRequest(5, TimeUnit.SECONDS);
        }
        // The resend carries the whole 1000-byte first part.
        assertEquals(1000, parts(server.takeRequest(5, TimeUnit.SECONDS)).get("file").length);
    }

    /** The md5 that onSuccess gives, and the message that onError gives. */
    private static String[] outcome(File file) throws InterruptedException {
        // Slot 0 receives the md5 from onSuccess, slot 1 the message from onError.
        final String[] result = new String[2];
        FileUploadThread thread = new FileUploadThread(new FileUploadThread.UploadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String fileMd5) {
                result[0] = fileMd5;
            }

            @Override
            public void onError(String errorMsg) {
                result[1] = errorMsg;
            }
        });
        thread.startUpload(file);
        // Waits up to 10 seconds for the upload thread to end.
        thread.join(10000);
        // The callback is posted to the main looper, so idle it until a result lands, giving up
        // after 50 rounds.
        for (int i = 0; i < 50 && result[0] == null && result[1] == null; i++) {
            ShadowLooper.idleMainLooper();
        }
        // Exactly one of onSuccess and onError must have been called.
        assertTrue(result[0] == null ^ result[1] == null);
        return result;
    }

    /** The multipart body's parts by name, read byte for byte. */
    private static Map<String, byte[]> parts(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        // The Content-Type's value after the 9 characters of boundary=, prefixed with the two
        // dashes that open each part.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char and back, so the binary file bytes survive the
        // string split unchanged.
        String body = new String(request.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(boundary)) {
            // CRLF CRLF ends a part's headers; the preamble and the closing dashes have no headers
            // or name and are skipped.
            int start = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (start < 0 || name < 0) {
                continue;
            }
            // The name runs from after name=" (6 characters) up to the next quote.
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            // Drops the CRLF that comes before the next boundary; a repeated name keeps its last
            // part.
            parts.put(key, part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        // Field values are decoded as UTF-8 from the raw part bytes.
        return new String(parts.get(name), StandardCharsets.UTF_8);
    }
}
