/*
 * Runs one example device for a test. The CloudServer runs in this JVM and prints into the server
 * Output, and the IMlet runs under headless MicroEmulator in a child process whose merged stdout
 * and stderr a daemon thread feeds into the device Output. Each run gets a fresh temporary home
 * holding the emulator file system and a connector_config.txt with the run's overrides. Tests call
 * mark() or command() and then await() patterns on either Output. close() ends the process, then
 * stops the server if one is running.
 */
package com.pelviza.connector.java.javame.example;

import cloudserver.CloudServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example IMlet under MicroEmulator, in a process of its own, and the stand-in cloud server in
 * this one; both outputs are kept line by line to wait for.
 */
public class ExampleRun implements AutoCloseable {

    /**
     * Written by the server and the reader thread while tests wait on them; Output synchronizes
     * every access.
     */
    public final Output server = new Output();
    public final Output device = new Output();
    public final File home;
    private CloudServer cloudServer;
    private final Process process;

    /**
     * @param settings Lines that override the example's connector_config.txt; a name alone removes
     *        that setting.
     */
    public ExampleRun(boolean withServer, boolean refuseVersion, String... settings) throws Exception {
        // The server is started before the device so that it is listening when the device first
        // connects.
        if (withServer)
            startServer(refuseVersion);
        // Used as the child's user.home; the fs folder is created ahead so the emulator file
        // system has a root.
        home = Files.createTempDirectory("example-device").toFile();
        File resources = new File(home, "resources");
        new File(home, ".microemulator/filesystem/fs").mkdirs();
        resources.mkdirs();
        // Read and written as ISO-8859-1, so every byte of the file round-trips unchanged. The
        // overrides are appended after the file's own lines.
        String config = new String(Files.readAllBytes(new File("src/main/resources/connector_config.txt").toPath()),
                StandardCharsets.ISO_8859_1) + "\n" + String.join("\n", settings) + "\n";
        // The pattern is the whole setting text followed by '='. For a bare name such as
        // descriptor_type, it blanks the name=... line. A name=value override is not matched by it
        // and stays appended at the end.
        for (String setting : settings)
            config = config.replaceAll("(?m)^" + Pattern.quote(setting) + "=.*$", "");
        Files.write(new File(resources, "connector_config.txt").toPath(), config.getBytes(StandardCharsets.ISO_8859_1));
        // The run's resources directory comes first in the java.base patch path, ahead of
        // src/main/resources. Under Maven Surefire the test class path is taken from
        // surefire.test.class.path, and otherwise from java.class.path.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--patch-module", "java.base=" + resources + File.pathSeparator + new File("src/main/resources").getAbsolutePath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-Ddevice.config=" + new File("../stubs/device/device.properties").getAbsolutePath(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "org.microemu.app.Headless", "--logCallLocation", "false", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", ExampleIMlet.class.getName()));
        // stderr is merged into stdout, so the device Output also captures the emulator's error
        // output.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Each line the child prints becomes a device line. The loop ends when the stream closes,
        // and the thread is a daemon, so it never keeps the JVM alive.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null)
                    device.add(line);
            } catch (IOException e) {
                // The process ended.
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void startServer(boolean refuseVersion) throws Exception {
        // Autoflush, so each println reaches Output at once.
        cloudServer = new CloudServer(new PrintStream(server, true, "UTF-8"), refuseVersion);
        cloudServer.start(true);
    }

    public void stopServer() throws Exception {
        cloudServer.stop();
        // Cleared so that close() does not stop the server a second time.
        cloudServer = null;
    }

    /** Sends a server command; what is awaited next is looked for in the lines that follow it. */
    public void command(String line) {
        // Marked before the command is sent, so a reply cannot land before the mark.
        server.mark();
        device.mark();
        cloudServer.command(line);
    }

    public void close() throws Exception {
        // destroy() is followed by waitFor(), so the process has ended before the server stops.
        process.destroy();
        process.waitFor();
        if (cloudServer != null)
            stopServer();
    }

    /** Lines of output, kept to wait for. */
    public static class Output extends OutputStream {
        /**
         * Holds every line seen; mark is an index into this list.
         */
        private final List<String> lines = new ArrayList<String>();
        private final StringBuilder current = new StringBuilder();
        private int mark = 0;

        /**
         * Each byte becomes one char. A '\n' ends the line, while a '\r' stays in the text.
         */
        public synchronized void write(int b) {
            if (b == '\n') {
                add(current.toString());
                current.setLength(0);
            } else {
                current.append((char) b);
            }
        }

        /**
         * Wakes any await() that is waiting for a new line.
         */
        synchronized void add(String line) {
            lines.add(line);
            notifyAll();
        }

        /**
         * Later awaits search from this index. Marking at size 3, for instance, makes await start
         * at the fourth line.
         */
        public synchronized void mark() {
            mark = lines.size();
        }

        /**
         * Waits up to 30 seconds for a line from the mark on that has a match of the pattern, and
         * returns the match.
         */
        public synchronized Matcher await(String regex) throws InterruptedException {
            Pattern pattern = Pattern.compile(regex);
            long deadline = System.currentTimeMillis() + 30000;
            // The loop scans from the mark and waits whenever it reaches the end of the list.
            // wait() releases the monitor so that writers can add lines. The 30-second deadline
            // covers the whole call. The mark is not moved, so a second await with the same
            // pattern returns the same line again.
            for (int i = mark;; i++) {
                while (i >= lines.size()) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0)
                        throw new AssertionError("No line matching " + regex + " in:\n" + String.join("\n", lines.subList(mark, lines.size())));
                    wait(left);
                }
                Matcher matcher = pattern.matcher(lines.get(i));
                if (matcher.find())
                    return matcher;
            }
        }
    }
}
