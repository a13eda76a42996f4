/*
 * Exercises the HTTP layer against a MockWebServer. RequestExecutor sends a PackedRequest as a
 * frame tagged with a type byte and key byte, parses the framed reply with a FlatBufferParser, and
 * returns a Result with a code, HTTP status and data. On the JSON path, HttpClientHelper queues a
 * BaseJsonRequest and routes the outcome to an ApiResponseHandler. ContentEncoder and NetworkTrace
 * are checked directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    MockWebServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.app();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A fixed request that sends "hello" with type byte 0x07 and key byte 0x11; replies must be
     * framed with the same two bytes.
     */
    static class EchoRequest extends PackedRequest {
        EchoRequest(Context context, String url) {
            super(context, url);
        }

        @Override
        public String getUrl() {
            return requester;
        }

        @Override
        public byte[] getPayload() throws IOException {
            return "hello".getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public byte getXorKey() {
            return 0x11;
        }

        @Override
        public byte getTypeByte() {
            return 0x07;
        }
    }

    /**
     * Turns the whole backing array of the reply content into a UTF-8 string.
     */
    static class TextParser extends FlatBufferParser<String> {
        TextParser(Context context) {
            super(context);
        }

        @Override
        public String parse(ByteBuffer content) {
            return new String(content.array(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Queues one response and runs the request to completion, so each call consumes exactly one
     * queued reply.
     */
    private Result<String> execute(MockResponse response) {
        server.enqueue(response);
        return new RequestExecutor<String>(context, new EchoRequest(context, server.url("/packed").toString()), new TextParser(context)).execute();
    }

    @Test
    public void packedRequestSendsItsFrameAndParsesTheAnswer() throws Exception {
        // A reply framed with the same type and key decodes to "world" with code 0.
        Result<String> result = execute(new MockResponse().setBody(new Buffer().write(Backend.frame((byte) 0x07, (byte) 0x11, "world".getBytes()))));
        assertEquals(0, result.code);
        assertEquals(200, result.httpStatus);
        assertEquals("world", result.data);

        RecordedRequest request = server.takeRequest();
        DataInputStream in = new DataInputStream(request.getBody().inputStream());
        // The sent body starts with the type byte, followed by a frame that decodes back to
        // "hello" with key 0x11.
        assertEquals(0x07, in.readByte());
        assertArrayEquals("hello".getBytes(), Backend.readFrameData(in, (byte) 0x11));
    }

    @Test
    public void packedRequestResultCodes() throws Exception {
        // Result codes: an HTTP error gives -2, a reply frame that fails its checks gives -3, and
        // a failure before anything is sent gives -1.
        assertEquals(-2, execute(new MockResponse().setResponseCode(404)).code);

        byte[] wrongType = Backend.frame((byte) 0x08, (byte) 0x11, "world".getBytes());
        assertEquals(-3, execute(new MockResponse().setBody(new Buffer().write(wrongType))).code);

        byte[] badCrc = Backend.frame((byte) 0x07, (byte) 0x11, "world".getBytes());
        // Flipping one bit in byte 5 of an otherwise valid frame must also be rejected with -3.
        badCrc[5] ^= 1;
        assertEquals(-3, execute(new MockResponse().setBody(new Buffer().write(badCrc))).code);

        Result<String> badUrl = new RequestExecutor<String>(context, new EchoRequest(context, "not a url"), new TextParser(context)).execute();
        assertEquals(-1, badUrl.code);

        EchoRequest noPayload = new EchoRequest(context, server.url("/packed").toString()) {
            @Override
            public byte[] getPayload() throws IOException {
                throw new IOException("no payload");
            }

            @Override
            public boolean shouldCache() {
                return true;
            }
        };
        // When getPayload throws, the request count stays unchanged, so nothing reaches the server
        // even though the request asks to be cached.
        int sent = server.getRequestCount();
        assertEquals(-1, new RequestExecutor<String>(context, noPayload, new TextParser(context)).execute().code);
        assertEquals(sent, server.getRequestCount());
    }

    /**
     * Sends a JSON body through the async client and waits until the handler records something.
     * That is either "code:msg" from a parsed reply or the exception from the error path. The
     * finished call must then no longer be found by its id.
     */
    private AtomicReference<Object> sendJson(MockResponse response) throws Exception {
        server.enqueue(response);
        final AtomicReference<Object> outcome = new AtomicReference<>();
        ApiResponseHandler handler = new ApiResponseHandler(context) {
            @Override
            public void handleApiResponse(int errorCode, String errorMsg, JSONObject json, Bundle extras) {
                outcome.set(errorCode + ":" + errorMsg);
            }

            @Override
            public void handleError(Exception error) {
                outcome.set(error);
            }
        };
        int id = HttpClientHelper.enqueueRequest(new BaseJsonRequest(context, 0, server.url("/json").toString(), handler.getResultListener(), handler.getErrorListener()) {
            @Override
            public byte[] getRawBody() {
                return "{\"a\":1}".getBytes();
            }
        });
        assertTrue(id != -1);
        TestSupport.waitFor(() -> outcome.get() != null);
        assertNull(HttpClientHelper.getCall(id));
        return outcome;
    }

    @Test
    public void jsonRequestReachesOnResult() throws Exception {
        assertEquals("0:ok", sendJson(new MockResponse().setBody("{\"error_code\":0,\"error_msg\":\"ok\"}")).get());
        RecordedRequest request = server.takeRequest();
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertNotNull(request.getHeader("X-version"));

        // A deflate-encoded reply marked with Content-Encoding is decoded before error_code and
        // error_msg are read.
        byte[] deflated = new ContentEncoder("deflate").encode("{\"error_code\":0,\"error_msg\":\"packed\"}".getBytes());
        assertEquals("0:packed", sendJson(new MockResponse().setHeader("Content-Encoding", "deflate").setBody(new Buffer().write(deflated))).get());
    }

    @Test
    public void jsonReplyWithoutErrorCodeReachesOnError() throws Exception {
        // A reply without error_code goes to handleError, and cancelling an id that was never
        // issued returns false.
        assertTrue(sendJson(new MockResponse().setBody("{\"status\":\"ok\"}")).get() instanceof Exception);
        assertFalse(HttpClientHelper.cancelCall(123456));
    }

    @Test
    public void contentEncodersRoundTrip() {
        byte[] data = "some text, some text, some text".getBytes();
        // Encoding names with surrounding spaces still select gzip and deflate. Decoding bytes
        // that were never encoded returns null rather than throwing.
        for (String encoding : new String[]{" gzip", "deflate "}) {
            ContentEncoder encoder = new ContentEncoder(encoding);
            byte[] encoded = encoder.encode(data);
            assertFalse(java.util.Arrays.equals(data, encoded));
            assertArrayEquals(data, encoder.decode(encoded));
            assertNull(encoder.decode(data));
        }
    }

    @Test
    public void traceTimingsPrint() {
        NetworkTrace trace = new NetworkTrace(true);
        // Connect timestamps 100 and 150 must print as connectDuration=50.
        trace.newAttempt().newStage().recordConnect(100, 150);
        assertTrue(trace.toString().contains("connectDuration=50"));
    }
}
