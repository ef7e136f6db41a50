package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Drives the example host as a person would: lines in, printed text out. One host a test class (JVM). */
public final class Session {
    /**
     * Static fields keep one host and folder for the whole test class, so state carries over
     * between its tests.
     */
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
            // Starts only after dir() exists, so files a test wrote beforehand are read at start.
            host.start();
        }
        return host;
    }

    /** Runs the lines through the host and returns everything printed meanwhile. */
    public static String run(String... lines) {
        Host running = host();
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes every print reach the buffer before it is read.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) running.run(line);
        } finally {
            // Restored in finally, so a failing line does not leave System.out captured.
            System.setOut(out);
        }
        String printed = buffer.toString(StandardCharsets.UTF_8);
        // Echoes the captured text so it still shows in the test log.
        out.print(printed);
        return printed;
    }

    /** The latest Teams state the server sent to PLAYER's client, as the host's sync line prints it. */
    public static JsonObject state(String player) {
        String printed = run(player + " sync");
        // Skips whatever the sync line prints before the JSON; with no '{' at all, substring(-1)
        // throws.
        return JsonParser.parseString(printed.substring(printed.indexOf('{'))).getAsJsonObject();
    }

    /** The id of PLAYER's pending team or party invitation. */
    public static String invitation(String player, boolean party) {
        for (JsonElement invite : state(player).getAsJsonArray("invites"))
            if (invite.getAsJsonObject().get("party").getAsBoolean() == party) return invite.getAsJsonObject().get("id").getAsString();
        throw new AssertionError(player + " has no invitation");
    }

    /** LEADER invites MEMBER to the team ("tteam") or party ("tparty"); MEMBER accepts the invitation from its state. */
    public static void join(String leader, String member, String root) {
        run(leader + " /" + root + " invite " + member);
        // Only the root "tparty" looks for a party invitation; any other root looks for a team
        // one.
        run(member + " /" + root + " accept " + invitation(member, root.equals("tparty")));
    }

    /** LEADER creates group NAME and every member joins it. */
    public static void group(String root, String name, String leader, String... members) {
        run(leader + " /" + root + " create " + name);
        // Members join one after another, each through a fresh invitation.
        for (String member : members) join(leader, member, root);
    }
}
