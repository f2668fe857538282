package com.norredor.mobilehall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnotro.common.net.HttpClient;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import standin.OperatorServer;

/**
 * Runs the operator stand-in for a test and points the app at it through the setting.
 */
public class OperatorStandIn extends ExternalResource {

    private static OperatorStandIn current;
    private OperatorServer server;

    @Override
    protected void before() throws Throwable {
        server = OperatorServer.start(0);
        current = this;
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
    }

    public OperatorServer server() {
        return server;
    }

    /** The stand-in of the running test, or null. */
    static OperatorStandIn current() {
        return current;
    }

    @Override
    protected void after() {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        current = null;
        server.stop();
        // Answers still on their way, and what the screens queued on them (a layout pass, say),
        // land while the test's app is alive, not in the next test's.
        for (int round = 0; round < 15; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds: answers arrive from worker threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }
}
