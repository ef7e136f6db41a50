package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Drives the example host as a person would: lines in, printed text out. One host a test class (JVM). */
public final class Session {
    private static Host host;
    private static Path dir;

    private Session() {}

    /** The game folder, made before the host starts so a test can put files in it first. */
    public static Path dir() {
        try {
            if (dir == null) dir = Files.createTempDirectory("tensura-teams");
            return dir;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static Host host() {
        if (host == null) {
            host = new Host(dir());
            host.start();
        }
        return host;
    }

    /** Runs the lines through the host and returns everything printed meanwhile. */
    public static String run(String... lines) {
        Host running = host();
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) running.run(line);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }
}
