/*
 * Connects a plain socket client to the test server and registers a nick, returning from the
 * constructor only once the server's 001 welcome arrives. A daemon reader thread answers PING and
 * queues every line it receives. Tests write lines with send and take queued lines with await
 * until one matches.
 */
package co.zalsavik.coreirc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * A second IRC client for the tests, on the local test server (src/test/ircd, 127.0.0.1:16667):
 * registers a nick, answers PING, sends lines and waits for the lines it receives.
 */
public class IrcTestClient implements AutoCloseable {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 16667;

    private final Socket socket;
    private final OutputStream out;
    /**
     * Filled by the reader thread and drained by await, so a line that await has taken is gone and
     * a later await sees only newer lines.
     */
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * Every line await has taken, kept for the registration error message; only the test thread
     * touches it.
     */
    private final List<String> seen = new ArrayList<>();

    public IrcTestClient(String nick) throws IOException, InterruptedException {
        socket = new Socket(HOST, PORT);
        out = socket.getOutputStream();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // The PONG echoes the ping's argument and goes out before the PING line is
                    // queued.
                    if (line.startsWith("PING "))
                        send("PONG " + line.substring(5));
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        send("NICK " + nick);
        send("USER " + nick + " 0 * :" + nick);
        // Registration fails after 10 s, and the error lists every line seen up to then.
        if (await(l -> l.contains(" 001 "), 10000) == null)
            throw new IOException("not registered: " + seen);
    }

    /**
     * Synchronized because the reader thread (PONG) and the test thread write the same stream; the
     * lock keeps each line whole.
     */
    public synchronized void send(String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The first line from now on that matches, or null after the time. */
    public String await(Predicate<String> match, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The 50 ms poll lets the loop check the deadline even when no line arrives.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null)
                continue;
            seen.add(line);
            if (match.test(line))
                return line;
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        // Closing the socket ends the reader thread's loop, as its read fails or reaches the end
        // of the stream.
        socket.close();
    }
}
