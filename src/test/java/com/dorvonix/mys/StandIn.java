/*
 * JUnit rule that, around each test, copies stubs/data.json into a new temp directory, starts the
 * python server script on that copy, and swaps the Rx IO scheduler for an immediate one. Tests
 * change server data with edit, restart the server with stop and start, and call idle to run the
 * main-thread deliveries queued by observeOn. after() stops the process and resets the Rx hooks.
 */
package com.dorvonix.mys;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** The API stand-in from stubs/ on a copy of its data file; calls run on the caller's thread. */
public class StandIn extends ExternalResource {

    /**
     * Holds data.json, the server log and whatever the server writes there, such as uploads and
     * records.
     */
    public Path dir;
    private Process process;

    @Override
    protected void before() throws Exception {
        dir = Files.createTempDirectory("standin");
        Files.copy(Paths.get("stubs/data.json"), dir.resolve("data.json"));
        // With IO on the caller's thread, each request finishes inside the call, but its results
        // still wait on the main looper until idle runs them.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        start();
    }

    @Override
    protected void after() {
        stop();
        RxJavaHooks.reset();
    }

    public void start() throws Exception {
        Path log = dir.resolve("log");
        process = new ProcessBuilder("python3", "stubs/api_server.py", dir.resolve("data.json").toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Polls every 25 ms, up to 200 times (about 5 s), for the server log to contain
        // "listening".
        for (int i = 0; i < 200 && !(Files.exists(log) && read("log").contains("listening")); i++) {
            Thread.sleep(25);
        }
        // If the server never came up, the test fails with the whole log as the message.
        assertTrue(read("log"), read("log").contains("listening"));
    }

    public void stop() {
        process.destroy();
        try {
            // waitFor blocks until the process has exited, so a start right after this does not
            // overlap with it.
            process.waitFor();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void edit(String from, String to) throws IOException {
        String data = read("data.json");
        // Asserting that from occurs makes a mistyped or stale edit fail instead of silently
        // changing nothing; every occurrence is replaced.
        assertTrue(from, data.contains(from));
        Files.write(dir.resolve("data.json"), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    /**
     * Runs every task queued on the main looper, such as results posted by observeOn.
     */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
