package obnolin.com.obnolin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts stubs/ShopServer.java for the tests (one per run, unless one is already listening), and
 * stops and restarts it for the tests of a server that is down. Loaded outside Robolectric's
 * sandbox, so every test class shares it.
 */
public class ShopStub {
    /**
     * Set only when start launches the server itself, and stop depends on it.
     */
    static Process process;

    public static synchronized void start() {
        if (listening()) {
            return;
        }
        try {
            // Runs the stub as a single-file source program, using the same Java that runs the
            // tests, with all its output going to target/stub-server.log.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            process = new ProcessBuilder(java, "stubs/ShopServer.java")
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/stub-server.log"))
                    .start();
            // Stops the process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(ShopStub::stop));
            // Polls every 100 ms for up to about 60 s. A process that exits early fails at once,
            // but one that never listens lets start return.
            for (int i = 0; i < 600 && !listening(); i++) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("stub server stopped; see target/stub-server.log");
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (process == null) {
            // Thrown when start found a server already listening and so launched none of its own.
            throw new IllegalStateException("the stub server was started outside the tests");
        }
        process.destroy();
        try {
            // Waiting for the exit means the port is closed before the test goes on.
            process.waitFor();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean listening() {
        try (Socket socket = new Socket()) {
            // A connect within 500 ms counts as up; a refusal or a timeout counts as down.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
