/*
 * Checks HttpHelper's request builder against a TestBackend in three ways: a typed call whose JSON
 * answer becomes a BaseData<Response_1301>, a call with no answer that must end in onError, and
 * DocumentParser reading XML that names a DTD. Each callback writes its result into a one-slot
 * array. Main.idleUntil then polls that slot for up to 10 seconds, because the result arrives
 * asynchronously.
 */
package com.tormelin.extend;

import static org.junit.Assert.*;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.language.Response_1301;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import request.RequestBuilder;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    /**
     * A new backend is made for each test and closed in tearDown, so answers and recorded requests
     * never carry over between tests.
     */
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void typedCallParsesTheEnvelopeIntoTheBean() throws Exception {
        // The envelope has StatusCode 10000 and a ResponseObject list with one entry; that entry
        // is what data.get() is expected to return.
        backend.answer(1301, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"langInfoList\":[{\"langId\":3,\"langName\":\"X\"}]}]}");
        Object[] got = new Object[1];
        // The value "b c" holds a space, so the check at the end shows the parameter was
        // URL-encoded and queryParameter decodes it back to "b c".
        new HttpHelper().newRequest().responseClass(Response_1301.class)
                .url(new RequestBuilder().addParam("a", "b c").buildUrl(1301)).requestCode(1301)
                .callback(new HttpCallback<BaseData<Response_1301>>() {
                    @Override
                    public void onPulled(BaseData<Response_1301> data) { got[0] = data; }

                    @Override
                    public void onError(int code, Throwable t) { got[0] = code; }
                }).request();
        // got[0] holds either the BaseData or an Integer error code; if onError fired, the cast
        // below throws ClassCastException and the test fails.
        assertTrue(Main.idleUntil(() -> got[0] != null, 10000));
        BaseData<Response_1301> data = (BaseData<Response_1301>) got[0];
        assertEquals(10000, data.StatusCode);
        assertEquals("X", data.get().langInfoList.get(0).langName);
        assertEquals("b c", backend.request(1301).getRequestUrl().queryParameter("a"));
    }

    @Test
    public void anHttpErrorReachesOnError() throws Exception {
        // No answer is registered for 1302, so the test expects onError to store an Integer code
        // rather than the "pulled" marker.
        Object[] got = new Object[1];
        new HttpHelper().newRequest().responseClass(Response_1301.class)
                .url(new RequestBuilder().buildUrl(1302)).requestCode(1302)
                .callback(new HttpCallback<BaseData<Response_1301>>() {
                    @Override
                    public void onPulled(BaseData<Response_1301> data) { got[0] = "pulled"; }

                    @Override
                    public void onError(int code, Throwable t) { got[0] = code; }
                }).request();
        assertTrue(Main.idleUntil(() -> got[0] != null, 10000));
        assertTrue(got[0] instanceof Integer);
    }

    @Test
    public void anXmlAnswerNamingItsDtdIsParsedWithoutReadingTheDtd() throws Exception {
        // book.dtd exists nowhere, so parsing succeeds only if the DTD is not fetched; the root
        // element's text must still come back as "b1".
        String xml = "<!DOCTYPE book SYSTEM \"book.dtd\"><book>b1</book>";
        assertEquals("b1", DocumentParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement().getTextContent());
    }
}
