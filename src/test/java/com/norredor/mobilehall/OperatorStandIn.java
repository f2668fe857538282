package com.norredor.mobilehall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.evnotro.common.net.HttpClient;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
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
        settle();
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        current = null;
        server.stop();
    }

    /**
     * Lets the requests the test's screens still have queued or on their way, and those their
     * answers send in turn, reach this stand-in and land while the test's app is alive: none is
     * cut off by the stop or sent to the code's own hosts, and none holds up the next test's on
     * the app's one queue of requests. Each request reads and stores the app's language again on
     * its way, so a test settles them before it changes the language.
     */
    public static void settle() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        for (int round = 0; round < 15 || busy(requests, main); round++) {
            main.idle();
            if (System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean busy(ThreadPoolExecutor requests, ShadowLooper main) {
        return requests.getActiveCount() > 0 || !requests.getQueue().isEmpty() || !main.isIdle();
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
