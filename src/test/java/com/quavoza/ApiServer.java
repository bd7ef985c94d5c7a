/*
 * Runs a Python API server as a child process around each test, on the port given by the app's
 * api_url resource, so the app's network calls reach a live endpoint. The URL is read once, when
 * the rule is constructed. before() probes the port, starts the process and polls accepts() until
 * the port connects. after() ends the process and clears its handle, so calling it a second time
 * does nothing.
 */
package com.quavoza;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

/**
 * JUnit 4 rule that runs the stand-in API server (stubs/server/api_server.py, see README) for a
 * test, so that the app's own API calls reach it:
 *
 * <pre>
 * &#64;Rule public final ApiServer server = new ApiServer();
 * </pre>
 *
 * Before each test it starts {@code python3 stubs/server/api_server.py --port P} as a child process,
 * P being the port of the app's {@code api_url} string (src/main/res/values), and waits until that
 * port accepts connections; after the test it stops the process. Every test so begins from the
 * seed state (stubs/server/seed.json). Used as a {@code @ClassRule}, one server serves all the tests
 * of the class. The server's output is appended to target/api-server.log. It fails at once if the
 * port is already taken, since the replies would then come from another process.
 */
public class ApiServer extends ExternalResource {

    /**
     * Parsed during construction, so a missing or unreadable api_url fails the test class before
     * any process is started.
     */
    private final URI url = URI.create(apiUrl());
    /**
     * Null while no server runs; after() checks it, so the server can be stopped early by a test
     * and again by the rule without error.
     */
    private Process process;

    /** The app's api_url, e.g. "http://127.0.0.1:8765/". */
    public String url() {
        return url.toString();
    }

    @Override
    protected void before() throws Exception {
        if (accepts()) {
            throw new IllegalStateException("Port " + url.getPort() + " is already in use");
        }
        // stderr is merged into stdout and appended rather than overwritten, so one log file keeps
        // every run's output in order.
        process = new ProcessBuilder("python3", "stubs/server/api_server.py", "--port", String.valueOf(url.getPort()))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/api-server.log")))
                .start();
        // Polls every 50 ms for up to 15 s of wall-clock time; each probe can itself take up to
        // 200 ms when a connect attempt hangs.
        long deadline = System.currentTimeMillis() + 15000;
        while (!accepts()) {
            // A process that has exited ends the wait at once instead of using the whole 15 s, and
            // after() reaps it before the failure is thrown.
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                after();
                throw new IllegalStateException("The stand-in API server did not start; see target/api-server.log");
            }
            Thread.sleep(50);
        }
    }

    @Override
    protected void after() {
        if (process == null) {
            return;
        }
        // The forced kill is used only if the process hasn't exited within 5 s; waiting for the
        // exit means the next test's port probe doesn't find the old server still listening.
        process.destroy();
        try {
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        } catch (InterruptedException e) {
            // On interrupt the process is killed without waiting, and the interrupt flag is set
            // again for the caller.
            process.destroyForcibly();
            Thread.currentThread().interrupt();
        }
        process = null;
    }

    private boolean accepts() {
        try (Socket socket = new Socket()) {
            // The connect times out after 200 ms; a refusal and a timeout both count as the port
            // not accepting.
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String apiUrl() {
        // The first values file in listFiles order that holds a match wins, and that order is not
        // guaranteed by the platform.
        Pattern pattern = Pattern.compile("<string name=\"api_url\">([^<]+)</string>");
        File[] files = new File("src/main/res/values").listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                Matcher m = pattern.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                if (m.find()) {
                    return m.group(1).trim();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("No api_url string in src/main/res/values");
    }
}
