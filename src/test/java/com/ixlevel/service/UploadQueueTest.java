/*
 * Exercises the upload queue: a test inserts a row through the UploadVo.Upload content provider
 * and then waits while the app sends it to the backend server. The anonymous observer, registered
 * in queueReport and removed after every test, records each state and progress callback into
 * thread-safe lists. Success is judged by the row leaving the table, so that retries returns -1,
 * and by the record appearing in the server store. Failure is judged by retry_count reaching 1
 * while the row stays. Failing replies are installed by replacing the route for a path, and the
 * saved route is put back in a finally block.
 */
package com.ixlevel.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonObject;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.service.upload.TaskUploadHanlder;
import com.ixlevel.service.upload.UploadObserver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadQueueTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists let callbacks append from whatever thread runs the upload while the test
     * thread reads them.
     */
    private final List<UploadObserver.State> states = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final UploadObserver observer = new UploadObserver() {
        public void onStateChanged(CoreService.DataInfo info) { states.add(info.state); }
        public void onProgressChanged(CoreService.DataInfo info) { progress.add(info.progressPercent); }
    };

    @After
    public void unregister() {
        TaskUploadHanlder.unregisterObserver(observer);
    }

    /** Queues a 数据上报 row the way SjsbAddActivity does: two form fields in _data and one attachment. */
    private long queueReport(String subject) throws Exception {
        // Registering here instead of in a @Before means only tests that queue a report listen,
        // while unregister after every test covers both cases.
        TaskUploadHanlder.registerObserver(observer);
        File file = new File(app.getCacheDir(), "report.txt");
        Files.write(file.toPath(), "report body".getBytes(StandardCharsets.UTF_8));
        ContentValues values = new ContentValues();
        values.put("_url", app.getString(R.string.sjsb_url));
        // The form fields travel as one JSON string, and subject is spliced in unescaped, so a
        // subject containing a quote would break the JSON.
        values.put("_data", "{\"subject\":\"" + subject + "\",\"content\":\"本月销量\"}");
        values.put("file_path", file.getPath());
        values.put("imagePath", "");
        values.put("_type", 14);
        values.put("_state", -1);
        values.put("info_id", 0);
        // parseId takes the new row's _id from the URI the insert returns; that id is the key
        // retries polls.
        return ContentUris.parseId(app.getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values));
    }

    /** The row's retry_count, or -1 when the row has left the queue. */
    private int retries(long id) {
        try (Cursor c = app.getContentResolver().query(UploadVo.Upload.CONTENT_URI, null, "_id = ?",
                new String[]{String.valueOf(id)}, null)) {
            // An empty cursor means the uploader has deleted the row, which these tests treat as a
            // finished upload.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("retry_count")) : -1;
        }
    }

    private List<JsonObject> stored(String subject) {
        // Filters the records stored under the report URL by their subject, so each test finds
        // only its own report even when the store holds others.
        return server.store().where(app.getString(R.string.sjsb_url), o -> subject.equals(Store.str(o, "subject")));
    }

    @Test
    public void queuedRowWithFileAndFieldsReachesServerAndLeavesQueue() throws Exception {
        long id = queueReport("月报-上传");
        // Polling until the row has gone is the only signal waited on before reading the server
        // store.
        waitFor(() -> retries(id) == -1);

        List<JsonObject> got = stored("月报-上传");
        assertEquals(1, got.size());
        assertEquals("本月销量", Store.str(got.get(0), "content"));
        // The attachment arrives as a URL in Fujian0; split on "/", a path like "/a/key" gives "",
        // "a", "key", so index 2 is the key under which the store keeps the file bytes.
        String url = Store.str(got.get(0), "Fujian0");
        assertArrayEquals("report body".getBytes(StandardCharsets.UTF_8),
                server.store().file(url.split("/")[2]).data);
        // The observer's SUCCESS is awaited separately, because the row can vanish before that
        // callback has been recorded.
        waitFor(() -> states.contains(UploadObserver.State.SUCCESS));
        assertEquals(UploadObserver.State.STARTED, states.get(0));
        assertFalse(progress.isEmpty());
    }

    /** Queues a report while its path answers with this reply, and waits until the reply has counted one retry. */
    private long queueFailing(String subject, String reply) throws Exception {
        String path = app.getString(R.string.sjsb_url);
        // The real route is saved first, so the finally block can restore it even if a wait fails;
        // otherwise later tests would keep getting the failing reply.
        BackendServer.Route real = server.route(path);
        server.on(path, req -> reply);
        try {
            long id = queueReport(subject);
            // Waiting for retry_count to reach exactly 1 before restoring the real route makes
            // sure the failure was recorded before a later attempt could succeed.
            waitFor(() -> retries(id) == 1);
            waitFor(() -> states.contains(UploadObserver.State.FAILURE));
            return id;
        } finally {
            server.on(path, real);
        }
    }

    @Test
    public void failureReplyKeepsRowAndCountsRetry() throws Exception {
        long id = queueFailing("月报-失败", "fail");
        // Letting pending work run before checking shows that the row is not re-sent at once: the
        // count would climb or the report would reach the store.
        settle();
        assertEquals(1, retries(id));
        assertTrue(stored("月报-失败").isEmpty());
    }

    /** A failure reply whose message happens to hold the letters "ok" is still a failure. */
    @Test
    public void failureWithAnEnglishMessageKeepsRow() throws Exception {
        // The body is a JSON reply whose result is "fail"; no record may be stored for the report.
        queueFailing("月报-过期", "{\"result\":\"fail\",\"msg\":\"token expired\"}");
        assertTrue(stored("月报-过期").isEmpty());
    }

    /** A log row that fails counts its retry and waits for the next trigger instead of being re-sent at once. */
    @Test
    public void failedLogoutLogIsNotResentInALoop() {
        String path = app.getString(R.string.send_login_log);
        AtomicInteger hits = new AtomicInteger();
        BackendServer.Route real = server.route(path);
        // Every request to the login-log path is counted and answered with "fail".
        server.on(path, req -> {
            hits.incrementAndGet();
            return "fail";
        });
        try {
            BaseApplication.getInstance().logout();
            long id;
            // The log row is found by _type = 10, the type the logout call queues; the first match
            // is taken.
            try (Cursor c = app.getContentResolver().query(UploadVo.Upload.CONTENT_URI, null, "_type = 10", null, null)) {
                assertTrue(c.moveToFirst());
                id = c.getLong(c.getColumnIndex("_id"));
            }
            waitFor(() -> retries(id) == 1);
            settle();
            // The hit count is sampled between two settles; an unchanged count after the second
            // one shows that no resend loop runs between triggers.
            int sent = hits.get();
            settle();
            assertEquals(sent, hits.get());
        } finally {
            server.on(path, real);
        }
    }
}
