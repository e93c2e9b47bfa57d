package com.melmetor.cbnradio.services;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.melmetor.cbnradio.TestSupport;
import com.melmetor.cbnradio.models.Error;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        TestSupport.resetApp();
    }

    @Test
    public void anArrayRequestPostsItsBody() throws Exception {
        TestSupport.resetApp();
        String[] received = new String[1];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("[]".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        String[] answer = new String[1];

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

        TestSupport.idleUntil("the answer", () -> answer[0] != null);
        assertEquals("[]", answer[0]);
        assertEquals("{\"station\":\"superbook\"}", received[0]);
    }
}
