package org.dalneto.android.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.dalneto.android.stubs.station.StationServer;
import org.junit.rules.ExternalResource;

/**
 * Runs the app's network code against the stand-in station server. As a rule
 * ({@code @Rule public final Station station = new Station();}) it runs the stand-in for each test.
 */
public class Station extends ExternalResource {

    /**
     * Set in before(), so this is null until the rule has run.
     */
    private StationServer server;

    public StationServer server() {
        return server;
    }

    /** Starts a new stand-in in place of the test's (stopped) one. */
    public void restart() throws IOException {
        server = start();
    }

    @Override
    protected void before() throws IOException {
        restart();
    }

    @Override
    protected void after() {
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debouncing reset
        // Stops the server even if the test already stopped it.
        server.stop();
    }

    /** Starts the stand-in on a free port and points the app's base URLs at it. */
    public static StationServer start() throws IOException {
        // Port 0 lets the system pick a free port; getBaseUrl reports the one actually bound.
        StationServer server = new StationServer(0);
        server.start();
        // The properties are set before RestClient.init, so init picks up this server's URLs. A
        // restart repeats both steps for the new port.
        System.setProperty("station.api_url", server.getBaseUrl());
        System.setProperty("station.events_url", server.getBaseUrl());
        RestClient.init();
        return server;
    }

    /** Runs a call off the main thread, as the app's loaders do, while the main looper turns. */
    public static <T> T offMainThread(Callable<T> call) throws Exception {
        // get() rethrows a failure of the call, wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // If the call is still running after the wait, get() blocks until it ends.
        idleUntil(task::isDone);
        return task.get();
    }

    /** Turns the main looper until the condition holds (at most 20 s). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 2000 turns with a 10 ms sleep is 20 s. A timeout returns silently, leaving the caller's
        // assertions to report it.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
