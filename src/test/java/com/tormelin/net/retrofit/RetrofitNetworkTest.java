/*
 * Drives RetrofitNetwork's synchronous get and post against a TestBackend and checks both the
 * SynResponseData returned and the RecordedRequest the backend saw. The map built by parsed()
 * carries control values (DATACLASS, CONSIDERNETWORK, FORCEPULL and an optional FILEPATH) next to
 * the request. The tests check that these values stay off the wire, that a FILEPATH lets a second
 * GET be served from disk, and that an HTTP error keeps its status. Another test checks that a
 * RequestPolicyHolder policy sends a failed call to a retry URL. tearDown clears that global
 * policy before closing the backend, so one test's policy cannot reach the next. The last test
 * writes one ProgressRequestBody twice.
 */
package com.tormelin.net.retrofit;

import static org.junit.Assert.*;

import app.net.response.SynResponseData;
import com.tormelin.beandata.language.Response_1301;
import com.tormelin.extend.data.RequestPolicyHolder;
import com.tormelin.net.ResultCode;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The REST client (RetrofitNetwork -> RestClient -> RestCreator's OkHttp with RequestInterceptor). */
@RunWith(RobolectricTestRunner.class)
public class RetrofitNetworkTest {
    /**
     * Shared success envelope with one language entry; the tests look for "langName" in the raw
     * body to confirm this answer came through.
     */
    private static final String OK = "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"langInfoList\":[{\"langId\":3,\"langName\":\"X\"}]}]}";
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        // RequestPolicyHolder is static state, so it is reset here; otherwise the retry policy
        // from one test would apply to every later test.
        RequestPolicyHolder.set(null);
        backend.close();
    }

    /**
     * Builds the control map the client reads. A null cacheFile leaves FILEPATH out, so the
     * response is not cached.
     */
    private static HashMap<String, String> parsed(String cacheFile) {
        HashMap<String, String> h = new HashMap<>();
        h.put("DATACLASS", Response_1301.class.getName());
        h.put("CONSIDERNETWORK", "true");
        h.put("FORCEPULL", "false");
        if (cacheFile != null) h.put("FILEPATH", cacheFile);
        return h;
    }

    @Test
    public void formPostReachesTheBackendWithItsValuesAndWithoutControlHeaders() throws Exception {
        backend.answer(1301, OK);
        HashMap<String, Object> params = new HashMap<>();
        // "a b&c=d" exercises form encoding: the space becomes "+", "&" becomes "%26" and "="
        // becomes "%3D", which gives "nick=a+b%26c%3Dd" as asserted below.
        params.put("nick", "a b&c=d");
        // The qt value in the URL matches the code registered with backend.answer and later looked
        // up with backend.request.
        SynResponseData data = new RetrofitNetwork().post(backend.url("/api?qt=1301"), parsed(null), params, true, null, null, null);
        assertEquals(ResultCode.OK_0.getCode(), data.getCode());
        assertTrue(data.getResponseBody().string().contains("langName"));
        RecordedRequest r = backend.request(1301);
        assertEquals("POST", r.getMethod());
        assertEquals("nick=a+b%26c%3Dd", r.getBody().readUtf8());
        // The control keys from parsed() must not appear as request headers.
        assertNull(r.getHeader("DATACLASS"));
        assertNull(r.getHeader("CONSIDERNETWORK"));
    }

    @Test
    public void aParsedGetIsSavedToItsCacheFileAndTheNextOneIsServedFromIt() throws Exception {
        backend.answer(1301, OK);
        // The "c" subdirectory does not exist yet, so the isFile check below also shows the client
        // creates missing parent directories.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c/1301.dat").getPath();
        RetrofitNetwork net = new RetrofitNetwork();
        SynResponseData first = net.get(backend.url("/api?qt=1301"), parsed(path), null, true, null, null, null);
        assertEquals(ResultCode.OK_0.getCode(), first.getCode());
        assertTrue(new File(path).isFile());
        SynResponseData second = net.get(backend.url("/api?qt=1301"), parsed(path), null, true, null, null, null);
        assertTrue(second.getResponseBody().string().contains("langName"));
        // Only one request reached the backend across both calls, which shows the second GET was
        // answered from the cache file.
        assertEquals(1, backend.requests.size());
    }

    @Test
    public void anHttpErrorIsReturnedWithItsCodeAndReachesOnFailure() throws Exception {
        Throwable[] failed = new Throwable[1];
        // qt=999 has no registered answer. The backend's 404 must show up both in the returned
        // code and in the ConnectException given to onFailure.
        SynResponseData data = new RetrofitNetwork().get(backend.url("/api?qt=999"), parsed(null), null, true,
                new Callback() {
                    @Override
                    public void onFailure(Throwable t) { failed[0] = t; }
                }, null, null);
        assertEquals(404, data.getCode());
        assertTrue(failed[0] instanceof com.tormelin.net.utils.ConnectException);
        assertEquals(404, ((com.tormelin.net.utils.ConnectException) failed[0]).getCode());
    }

    @Test
    public void aFailedCallIsRetriedOnThePolicysRetryUrlWithTheOriginalHost() throws Exception {
        // Only code 2 has an answer, so the first call to qt=1 fails and only the policy's retry
        // can succeed.
        backend.answer(2, OK);
        // This policy maps no URL (it returns null), allows retries, turns host replacement off
        // and returns -1 as its cache time.
        RequestPolicyHolder.set(new RequestPolicyHolder.Policy() {
            public String mapUrl(String url) { return null; }
            public boolean canRetry() { return true; }
            // Example: ".../api?qt=1&x=1" becomes ".../api?qt=2&x=1". Matching "qt=1&" with its
            // trailing "&" leaves a value such as qt=12 unchanged.
            public String getRetryUrl(String url) { return url.replace("qt=1&", "qt=2&"); }
            public boolean isHostReplaceEnabled() { return false; }
            public long getCacheTime() { return -1; }
            public void reportError(String url, Throwable t) { }
        });
        SynResponseData data = new RetrofitNetwork().get(backend.url("/api?qt=1&x=1"), parsed(null), null, true, null, null, null);
        assertEquals(ResultCode.OK_0.getCode(), data.getCode());
        // Two requests: the failed original and the retry on qt=2.
        assertEquals(2, backend.requests.size());
        // The retry must still carry the backend's own host in its Host header.
        assertEquals(okhttp3.HttpUrl.get(backend.url("/")).host(), backend.request(2).getHeader("Host"));
    }

    /** A ResponseCallback that only records failures. */
    public static class Callback implements app.net.response.ResponseCallback<Object> {
        /**
         * Every method does nothing, so anonymous subclasses override only what a test records, as
         * SaveFileTaskTest does with onDownSuccess and onFailure.
         */
        public void onLoading(long current, long total) { }
        public void onSuccess(app.net.response.ApiResponse<okhttp3.ResponseBody> response) { }
        public void onDownSuccess(String filePath) { }
        public void onFailure(Throwable throwable) { }
        public void onRequestStart(app.net.response.RequestCall call) { }
        public void onRequestEnd(app.net.response.RequestCall call) { }
        public void setTag(Integer tag) { }
        public void setRequestType(com.tormelin.extend.RequestType t) { }
        public void setResolver(String r) { }
        public void setUrl(String u) { }
        public void setFilePath(String f) { }
        public <D> void setDataClass(Class<D> c) { }
        public void setDataReadyBack(app.net.response.DataReadyCallback<Object> c) { }
        public void onError(int code, Throwable t) { }
        public void onPulled(Object data) { }
    }

    @Test
    public void anUploadBodyWrittenAgainGoesWhollyToTheNewConnection() throws Exception {
        // The same body instance is written twice, each time to a fresh sink. Each write must
        // deliver the whole "photo", not an empty or partial remainder left by the first write.
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create("photo", MediaType.get("text/plain")), null);
        for (int i = 0; i < 2; i++) {
            Buffer sent = new Buffer();
            BufferedSink connection = Okio.buffer((okio.Sink) sent);
            body.writeTo(connection);
            // The sink buffers its writes, so flush is needed before sent holds the bytes that
            // readUtf8 reads.
            connection.flush();
            assertEquals("photo", sent.readUtf8());
        }
    }
}
