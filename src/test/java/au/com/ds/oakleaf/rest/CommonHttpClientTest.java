/*
 * Runs CommonHttpClient against a local JDK HttpServer that answers each request with a canned
 * reply chosen by method and path and records what was sent, so each test checks both the JSON the
 * client builds and how it reads the answer. The second half drives CommonRepositoryExchange
 * through a fake scheduler: runAsync puts each step on a queue ordered by a virtual clock, and
 * drain runs them until none remain, so uploads and downloads finish inside the test thread.
 */
package au.com.ds.oakleaf.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.com.ds.oakleaf.OakleafException;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.rest.cloud.events.AccountInfo;
import au.com.ds.oakleaf.rest.cloud.events.GetActionsResult;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsParams;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsResult;
import au.com.ds.oakleaf.rest.policy.events.CheckUpdateParams;
import au.com.ds.oakleaf.rest.policy.events.CheckUpdateResult;
import au.com.ds.oakleaf.rest.policy.events.GetPolicyParams;
import au.com.ds.oakleaf.util.Callback;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonHttpClientTest {
    /**
     * Gives each test a fresh folder for the cache, database and files directories.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** "METHOD path" to {status, body}; every request is kept as {method, uri, X-Auth-Token, body}. */
    private final Map<String, Object[]> replies = new HashMap<>();
    /**
     * Indexed in arrival order; sent(i) and the requests.get(i) checks rely on each test's calls
     * happening one after another.
     */
    private final List<String[]> requests = new ArrayList<>();
    private HttpServer server;
    private Client client;

    /**
     * Reads the server's port when built, so it must be created after the server is bound, as
     * start does.
     */
    class Client extends CommonHttpClient {
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        @Override protected String memabilityTag() { return "tag"; }
        @Override protected String policyUrl() { return base + "/policy"; }
        @Override protected String cloudBaseUrl() { return base + "/cloud/"; }
        @Override protected String filexUrl() { return base + "/filex/"; }
        @Override protected String cacheDir() { return new File(tmp.getRoot(), "cache").getPath(); }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, so parallel runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is decoded as ISO-8859-1 so every byte maps to one char, which lets the upload
        // test look for the raw zip bytes in it. Replies are looked up by path without the query,
        // so "GET /cloud/note/v2/actions?after=..." matches the "GET /cloud/note/v2/actions" key;
        // a byte[] reply is sent as is, anything else as UTF-8 text.
        server.createContext("/", (HttpExchange ex) -> {
            String body = new String(ByteStreams.toByteArray(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            requests.add(new String[]{ex.getRequestMethod(), ex.getRequestURI().toString(), ex.getRequestHeaders().getFirst("X-Auth-Token"), body});
            Object[] reply = replies.get(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            byte[] out = reply[1] instanceof byte[] ? (byte[]) reply[1] : reply[1].toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders((Integer) reply[0], out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        client = new Client();
        // cacheDir points here, so the folder is made before any call.
        new File(tmp.getRoot(), "cache").mkdir();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Always answers 200; other statuses are put into replies directly, as the 403 case does.
     */
    private void reply(String key, Object body) {
        replies.put(key, new Object[]{200, body});
    }

    /**
     * Parses the recorded body of the i-th request as JSON.
     */
    private JSONObject sent(int i) {
        return (JSONObject) JSONValue.parse(requests.get(i)[3]);
    }

    @Test
    public void cloudCallsSendAndReadWhatTheCodeBuilds() {
        // Sign-in sends its argument in the body field "token" and, having no session yet, no
        // X-Auth-Token header.
        reply("POST /cloud/auth/signin", "{\"code\":\"OK\",\"time\":1500000000000,\"token\":\"s1\",\"email\":\"a@example.com\","
                + "\"name\":\"A\",\"clientId\":\"0a\",\"contentTag\":\"0b\",\"isNew\":true}");
        AccountInfo account = client.cloudSignIn("g1");
        assertEquals("s1", account.getToken());
        assertEquals("0a", account.getClientId());
        assertEquals("g1", sent(0).get("token"));
        assertNull(requests.get(0)[2]);

        // The session token passed as the last argument goes out as X-Auth-Token; the second Date
        // is posted as "lastArrived" in epoch milliseconds, and the answer's code and lastArrived
        // are read back into an enum and a Date.
        reply("POST /cloud/note/v2/actions", "{\"code\":\"ERROR_HAVE_NEWER_ITEMS\",\"time\":1500000000000,\"lastArrived\":1500000000009}");
        ActionItem action = new ActionItem("a1", "n1", ActionItem.ActionType.update, "dev1", ActionItem.ActionStatus.applied, null);
        action.setTitle("T");
        PostActionsResult posted = client.cloudPostActions(new PostActionsParams(new Date(), new Date(1500000000005L),
                Collections.singletonList(ActionItem.toMap(action))), "s1");
        assertEquals(PostActionsResult.Code.ERROR_HAVE_NEWER_ITEMS, posted.getCode());
        assertEquals(1500000000009L, posted.getLastArrived().getTime());
        assertEquals("s1", requests.get(1)[2]);
        assertEquals(1500000000005L, sent(1).get("lastArrived"));
        assertEquals("dev1", ((JSONObject) ((JSONArray) sent(1).get("actions")).get(0)).get("source"));

        // The fetch puts "after" as epoch milliseconds and "limit" in the query string, and each
        // returned action is a map that ActionItem.fromMap can read.
        reply("GET /cloud/note/v2/actions", "{\"code\":\"OK\",\"time\":1500000000000,\"lastArrived\":1500000000009,\"hasMore\":true,"
                + "\"actions\":[{\"id\":\"a2\",\"itemId\":\"n1\",\"source\":\"dev2\",\"title\":\"R\",\"arrived\":1500000000009}]}");
        GetActionsResult got = client.cloudGetActions(new Date(1500000000005L), "s1", 50);
        assertEquals("/cloud/note/v2/actions?after=1500000000005&limit=50", requests.get(2)[1]);
        assertTrue(got.getHasMore());
        assertEquals("R", ActionItem.fromMap(got.getActions().get(0)).getTitle().get());
    }

    @Test
    public void policyCallsAnswerAndA403AsksForSignIn() {
        // An OK answer without a policy field gives a null policy; the account emails go out as a
        // JSON array.
        reply("POST /policy/current", "{\"code\":\"OK\",\"time\":1500000000000}");
        assertNull(client.policyGetCurrent(new GetPolicyParams("d1", "m1", Collections.singleton("a@example.com"),
                "1.0", "15", "en", "un")).getPolicy());
        assertEquals("d1", sent(0).get("deviceId"));
        assertEquals("a@example.com", ((JSONArray) sent(0).get("accountEmails")).get(0));

        reply("POST /policy/check", "{\"code\":\"POLICY_NOT_FOUND\",\"time\":1500000000000}");
        assertEquals(CheckUpdateResult.Code.POLICY_NOT_FOUND, client.policyCheckUpdate(new CheckUpdateParams("p1", null)).getCode());
        assertEquals("p1", sent(1).get("token"));

        // A 403 makes the call throw OakleafException instead of returning a result.
        replies.put("GET /cloud/account/v1/info", new Object[]{403, "{}"});
        try {
            client.cloudGetAccountInfo("s1");
            fail("403 passed");
        } catch (OakleafException expected) {
        }
    }

    /**
     * Entries are {due time, task index}; ties on time run in the order the steps were scheduled.
     */
    private final PriorityQueue<long[]> queue = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Virtual clock set to each step's due time as it runs, so a step scheduled from inside
     * another is due relative to that step.
     */
    private long now;

    /** Runs the scheduled steps in the order of their delays, as the app's scheduler would. */
    private void drain() {
        // If the exchange keeps rescheduling itself, the assertion fails after 500 steps instead
        // of looping forever.
        for (int steps = 0; !queue.isEmpty(); steps++) {
            assertTrue("progress never stops", steps < 500);
            long[] next = queue.poll();
            now = next[0];
            tasks.get((int) next[1]).run();
        }
    }

    /**
     * Points the exchange at the temp folders and this test's client, and routes its runAsync into
     * the fake queue instead of real threads.
     */
    private CommonRepositoryExchange exchange(final File dbDir, final File filesDir) {
        return new CommonRepositoryExchange() {
            @Override protected InputStream getLocalInitialDbZip() { return null; }
            @Override protected String getDatabaseDir() { return dbDir.getPath(); }
            @Override protected void onDownloadProgress(int progress) {}
            @Override protected String getFilesDir() { return filesDir.getPath(); }
            @Override protected CommonHttpClient httpClient() { return client; }
            @Override protected void runAsync(long delay, Runnable runnable) {
                tasks.add(runnable);
                queue.add(new long[]{now + delay, tasks.size() - 1});
            }
        };
    }

    /**
     * Upload then download: the database file is zipped, posted to a bucket and registered, then
     * deleted and restored from that bucket with the same bytes.
     */
    @Test
    public void theDatabaseGoesUpAndComesBackThroughABucket() throws Exception {
        File dbDir = tmp.newFolder("databases"), filesDir = tmp.newFolder("files");
        CommonRepositoryExchange exchange = exchange(dbDir, filesDir);
        File db = new File(dbDir, "notes-sqlite.db");
        Files.write(db.toPath(), "sqlite bytes".getBytes(StandardCharsets.UTF_8));

        // With notes-sqlite.db present the zip is prepared as sqliteNew and written to
        // files/notes.zip.
        assertEquals(CommonRepositoryExchange.DbType.sqliteNew, exchange.prepareOldDbZip());
        byte[] zip = Files.readAllBytes(new File(filesDir, "notes.zip").toPath());
        reply("POST /cloud/account/v1/bucket", "{\"code\":\"OK\",\"bucketId\":\"b1\"}");
        reply("POST /filex/b1", "{}");
        reply("POST /cloud/note/v1/bulk-android", "{\"code\":\"OK\"}");
        // The info reply reports the full zip size and status "all-done", which ends the upload's
        // progress steps.
        reply("GET /filex/b1/info", "{\"code\":\"OK\",\"size\":" + zip.length + ",\"metadata\":{\"status\":\"all-done\"}}");
        exchange.uploadToCloud("s1", "rec", Collections.singletonMap("type", "sqliteNew"), results::add);
        drain();
        String upload = requests.get(1)[3];
        // The second request is the multipart upload; the metadata map becomes a form field named
        // "type".
        assertTrue(upload.contains("name=\"type\"\r\n\r\nsqliteNew\r\n"));
        assertTrue(upload.contains(new String(zip, StandardCharsets.ISO_8859_1)));
        // The third request registers the bucket id together with the record passed as "rec".
        assertEquals("b1", sent(2).get("bucket"));
        assertTrue(requests.get(2)[3].contains("rec"));

        db.delete();
        // With the database gone, getFromCloud asks bulk-android for the bucket, fetches the zip
        // bytes from it and unpacks them into the database folder.
        exchange.reset();
        reply("GET /cloud/note/v1/bulk-android", "{\"code\":\"OK\",\"bucket\":\"b1\"}");
        reply("GET /filex/b1", zip);
        exchange.getFromCloud("s1", results::add);
        drain();
        // Each of the two operations reported success once through the callback.
        assertEquals(Arrays.asList(true, true), results);
        assertArrayEquals("sqlite bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(db.toPath()));
    }

    @Test
    public void anUploadWithoutABucketAnswersFalseAndStopsItsProgress() throws Exception {
        // A bucket request that does not answer OK makes the upload report false once and schedule
        // nothing more; a null metadata map is accepted.
        reply("POST /cloud/account/v1/bucket", "{\"code\":\"ERROR\"}");
        exchange(tmp.newFolder("databases"), tmp.newFolder("files")).uploadToCloud("s1", "rec", null, results::add);
        drain();
        assertEquals(Collections.singletonList(false), results);
    }
}
