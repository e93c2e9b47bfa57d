/*
 * Checks that Service.executeArrayReq sends a POST body and hands the raw response text to
 * onSuccess. A one-route HttpServer from TestSupport records the last request body and answers 200
 * with "[]".
 */
package com.melmetor.cbnradio.services;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.melmetor.cbnradio.TestSupport;
import com.melmetor.cbnradio.models.Error;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Set in the test; tearDown stops it and resets the app.
     */
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
        TestSupport.resetApp();
    }

    @Test
    public void anArrayRequestPostsItsBody() throws Exception {
        // Clears any request queue and database an earlier test left, before a new Service is
        // made.
        TestSupport.resetApp();
        AtomicReference<String> received = new AtomicReference<>();
        server = TestSupport.serve(200, "[]", received);
        String[] answer = new String[1];

        // The callback writes "error" on failure, so a failed request fails the assertion below
        // rather than the wait.
        new Service(RuntimeEnvironment.getApplication()).executeArrayReq(Request.Method.POST,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/songs", "{\"station\":\"superbook\"}", new IBaseService() {
                    @Override
                    public void onSuccess(String response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onError(Error error) {
                        answer[0] = "error";
                    }
                });

        // Volley delivers on the main looper, so the looper is run until a callback fires.
        TestSupport.idleUntil("the answer", () -> answer[0] != null);
        assertEquals("[]", answer[0]);
        // The server saw exactly the JSON body that was passed in.
        assertEquals("{\"station\":\"superbook\"}", received.get());
    }
}
