package com.galvotor.taxiquickdriveronline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Action.NotificationCreate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowApplication;

/**
 * A MockWebServer that the app reaches through the taxiquick.baseUrl setting, and a wait that
 * lets the main looper run until the answers are in.
 */
public abstract class ServerTestBase {

    protected MockWebServer server;
    protected Context context;
    protected final Map<String, String> routes = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = routes.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("taxiquick.baseUrl", server.url("/").toString());
        context = RuntimeEnvironment.getApplication();
        // The screens' notification flags are static: start each test from the app's defaults.
        NotificationCreate.show_notification = "ok";
        NotificationCreate.service_list = "no";
        NotificationCreate.service_public_list = "no";
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Answers every request to path (query left out) with body; other paths get a 404. */
    protected void answer(String path, String body) {
        routes.put(path, body);
    }

    protected void login(String type) {
        new InfoAction(context).SetInfo("tok-1", "Ali", 0, "Pride", "Office", type, "77");
    }

    /** The next request, letting the main looper run while it is awaited. */
    protected RecordedRequest request() throws InterruptedException {
        RecordedRequest[] taken = new RecordedRequest[1];
        waitFor(() -> {
            try {
                return (taken[0] = server.takeRequest(10, TimeUnit.MILLISECONDS)) != null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return taken[0];
    }

    /** Row position of a list, laid out so that its rows are bound. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next request to path, passing over requests to other paths. */
    protected RecordedRequest requestTo(String path) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        RecordedRequest request;
        while (!(request = request()).getRequestUrl().encodedPath().equals(path)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no request to " + path);
        }
        return request;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent nextActivity() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = app.getNextStartedActivity()) != null);
        return started[0];
    }
}
