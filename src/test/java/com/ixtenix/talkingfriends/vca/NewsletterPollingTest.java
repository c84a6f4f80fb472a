/*
 * Checks that action 9 starts polling the newsletter status endpoint with a wait that doubles each
 * time, until the answer is subscribed, then credits 100. A local HttpServer answers "false" to
 * the first request and "true" from the second on. The serverBaseUrl setting points the app at it.
 * The test expects one -151 event, exactly two requests about 1 s and then 2 s apart, and the user
 * id in the query.
 */
package com.ixtenix.talkingfriends.vca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtenix.talkingfriends.AddOnsHarness;
import com.ixtenix.talkingfriends.event.ActionEvent;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsletterPollingTest {

    @Test
    public void pollsWithDoublingWaitUntilSubscribed() throws Exception {
        List<Long> times = new ArrayList<Long>();
        List<String> queries = new ArrayList<String>();
        // Port 0 takes any free port; a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/newsletter/status", exchange -> {
            times.add(System.currentTimeMillis());
            queries.add(exchange.getRequestURI().getQuery());
            // times.size() counts this request, so the first answer is "false" and every later one
            // "true".
            byte[] body = ("{\"subscribed\": \"" + (times.size() >= 2) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AddOnsHarness h = new AddOnsHarness();
            h.main.getSharedPreferences("settings", 0).edit()
                    .putString("serverBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            List<Integer> started = new ArrayList<Integer>();
            h.main.eventBus.addListener(-151, (event, data) -> started.add(event));
            long start = System.currentTimeMillis();
            h.main.eventBus.fireEvent(-9, new ActionEvent(9));
            // Up to 200 rounds of 50 ms, about 10 s, idling the main looper each time so poll
            // results posted to it apply.
            for (int i = 0; i < 200 && h.balance() == 0; i++) {
                Thread.sleep(50);
                AddOnsHarness.idle();
            }
            assertEquals(100, h.balance());
            assertEquals(1, started.size());
            assertEquals(2, times.size());
            // The first request comes at least 900 ms after the action and the second at least
            // 1900 ms after the first, which shows the wait doubling from about one second.
            assertTrue(times.get(0) - start >= 900);
            assertTrue(times.get(1) - times.get(0) >= 1900);
            assertEquals("userId=" + com.ixtenix.funnetworks.FunNetworks.getUserId(h.main), queries.get(0));
        } finally {
            // stop(0) closes the server at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
