/*
 * Runs AppHttpClient against a local JDK HttpServer that answers every path with 403 and a JSON
 * error body. The client's dependencies are registered through TestBindings, with all three
 * CoreParams URLs pointing at that server. The cloud account call must fail with OakleafException,
 * send the token and the session tag as headers, and post exactly one RestartEvent on the bus.
 */
package au.com.ds.ma.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.CoreParams;
import au.com.ds.ma.TestBindings;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.RestartEvent;
import au.com.ds.oakleaf.OakleafException;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHttpClientTest {

    /**
     * Bus subscriber that keeps every RestartEvent it receives.
     */
    public static class Restarts {
        final List<RestartEvent> events = new ArrayList<>();

        public void onEvent(RestartEvent event) {
            events.add(event);
        }
    }

    @Test
    public void sendsTheTokenAndSessionTagAndAsksForARestartOn403() throws Exception {
        // A one-element array lets the handler, which runs on the server's thread, hand the
        // request headers back to the test despite the lambda's effectively-final rule.
        final Headers[] seen = new Headers[1];
        // Port 0 asks the system for any free loopback port; backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context catches the policy, api and filex paths alike.
        server.createContext("/", ex -> {
            seen[0] = ex.getRequestHeaders();
            byte[] body = "{\"code\":\"ERROR\"}".getBytes();
            ex.sendResponseHeaders(403, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // The real port is read back after start, since 0 was requested.
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            SessionTag tag = new SessionTag();
            // With version "1.2" and true, the header sent later must match 16 hex digits followed
            // by ":1.2:1".
            tag.generate("device-1", "1.2", true);
            AppEventBus bus = new AppEventBus();
            Restarts restarts = new Restarts();
            bus.register(restarts);
            TestBindings.bind(Context.class, RuntimeEnvironment.getApplication(), SessionTag.class, tag,
                AppEventBus.class, bus, CoreParams.class, new CoreParams(base + "/policy", base + "/api", base + "/filex"));
            // The client is built from the registered client, so it resolves the bindings made
            // just above.
            AppHttpClient client = new AppHttpClient(ActivityBindings.instance().registeredClient());

            try {
                client.cloudGetAccountInfo("cloud-token");
                // Reaching this line means the 403 did not raise an exception.
                fail();
            } catch (OakleafException expected) {
            }
            assertEquals("cloud-token", seen[0].getFirst("X-Auth-Token"));
            assertTrue(seen[0].getFirst("X-MTag"), seen[0].getFirst("X-MTag").matches("[0-9a-f]{16}:1\\.2:1"));
            assertEquals(1, restarts.events.size());
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
