/*
 * Checks how EP from a kill reaches the killer's team or party, in two ways. One run uses a
 * separate JVM whose host weaves the kill mixin. The other uses the shared in-process session and
 * calls the mixin handler reflectively through Kit. The woven run feeds the host commands over
 * stdin and reads its printed "[ep" and "[bar" lines. The in-process run rewrites the combat
 * config, restarts the host and checks both a rejected and an accepted config. In both, the
 * handler receives the EP amount already worked out for the kill and decides which members are
 * paid.
 */
package com.chad.tensurateams.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurateams.combat.mixin.MixinNormalKillEp;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import host.Session;

import io.github.manasmods.tensura.handler.DeathHandler;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class EpSharingTest {
    /**
     * The in-process run rewrites this file before each restart, so the host reloads it.
     */
    private static final Path CONFIG = Session.dir().resolve("config/tensura_teams/combat.json");

    /** Tensura's kill payout with MixinNormalKillEp applied: the handler wraps the killer's gainEPEntity call. */
    private static void kill(String killer, String victim) throws Exception {
        ServerPlayer player = Kit.player(killer);
        LivingEntity mob = Kit.mob(victim, killer);
        // Calls Tensura's payout with killer, victim and amount in the order the handler passes
        // them, so whatever the handler forwards lands on the real EP path.
        Operation<Void> original = args -> {
            DeathHandler.gainEPEntity((LivingEntity) args[0], (LivingEntity) args[1], (double) args[2]);
            return null;
        };
        // The amount is computed before the handler runs; the handler only chooses who gets it.
        Kit.call(MixinNormalKillEp.class, "tensuraTeams$normalKill", player, mob, EnergyHelper.getEPGain(mob, player, true), original);
    }

    /**
     * Only the duel arena side varies between calls; the other positional values stay fixed, with
     * SPLIT as the share mode.
     */
    private static String splitInPairs(double arenaSide) {
        return new Gson().toJson(new CombatSettings.Values(true, CombatSettings.ShareMode.SPLIT, 48, 2, true, true, true, 200, false, true,
                arenaSide, 100, 600));
    }

    /** The README's start in a JVM of its own: Mixin weaves MixinNormalKillEp into Tensura's kill payout. */
    @Test
    void killSharedWithNearbyPartyThroughWovenStart() throws Exception {
        Path game = Files.createTempDirectory("tensura-teams-woven");
        // Reuses this JVM's java binary and class path. The child's stderr goes to log.txt in the
        // game directory, which leaves stdout for the lines read below.
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "--sun-misc-unsafe-memory-access=allow",
                "-cp", System.getProperty("java.class.path"), "host.WovenStart", game.toString()).redirectError(game.resolve("log.txt").toFile()).start();
        BufferedReader out = host.inputReader(StandardCharsets.UTF_8);
        // Autoflush matters because each invite waits for a reply, so commands must reach the
        // child before readLine blocks.
        PrintWriter in = new PrintWriter(host.outputWriter(StandardCharsets.UTF_8), true);
        in.println("join Rimuru\njoin Shion\njoin Benimaru\nRimuru /tparty create Tempest");
        for (String member : List.of("Shion", "Benimaru")) {
            // The invite id is only known from the invited member's sync state, so accept has to
            // wait for it.
            in.println("Rimuru /tparty invite " + member + "\n" + member + " sync");
            String state = out.readLine();
            while (!state.startsWith("{")) state = out.readLine();
            String id = JsonParser.parseString(state).getAsJsonObject().getAsJsonArray("invites").get(0).getAsJsonObject().get("id").getAsString();
            in.println(member + " /tparty accept " + id);
        }
        // Benimaru is moved 400 blocks away, so only Rimuru and Shion are near the kill.
        in.println("Benimaru move 400 0\nRimuru spawn Orc tensura:orc\nRimuru kill Orc\ntick 20");
        // Closing stdin ends the child's command stream, so it can exit and out.lines() reaches
        // its end.
        in.close();
        String printed = String.join("\n", out.lines().toList());
        assertEquals(0, host.waitFor());
        // No config was written for this run, so this is the file the host created itself, set to
        // full sharing.
        assertTrue(Files.readString(game.resolve("config/tensura_teams/combat.json")).contains("\"epMode\": \"SHARE_FULL\""));
        // Under SHARE_FULL each nearby member gets the whole 1,000 EP rather than a share, and
        // Benimaru gets nothing.
        assertEquals(List.of("[ep Rimuru] +1,000 EP (3,000)", "[ep Shion] +1,000 EP (3,000)"), Kit.lines(printed, "[ep"));
        assertEquals(List.of("[bar Shion] +1,000 EP · 2 team / party members", "[bar Rimuru] +1,000 EP · 2 team / party members"),
                Kit.lines(printed, "[bar"));
    }

    @Test
    void splitAmongRecentAttackersUpToTheLimit() throws Exception {
        Session.host();
        Files.writeString(CONFIG, splitInPairs(8));
        // An arena side of 8 is below the 16–256 range, so the restart fails and the cause names
        // the file.
        Error failed = assertThrows(Error.class, () -> Session.run("restart"));
        assertEquals("Cannot load " + CONFIG + ": Duel arena side must be between 16 and 256 blocks", failed.getCause().getMessage());
        Files.writeString(CONFIG, splitInPairs(64));
        Session.run("restart", "join Ida", "join Jay", "join Kim", "join Lou", "Lou move 10 0");
        Session.group("tparty", "Pack", "Ida", "Jay", "Kim", "Lou");
        // Kim and Lou hurt the boar and Jay never does.
        Session.run("Ida spawn Boar tensura:boar", "Kim hit Boar 1", "Lou hit Boar 1");
        kill("Ida", "Boar");
        // Only Ida and Kim are paid, 500 each, so the kill is split between two; Jay and Lou get
        // nothing.
        assertEquals(List.of("[bar Ida] +500 EP · 2 team / party members", "[bar Kim] +500 EP · 2 team / party members"),
                Kit.lines(Session.run("tick 1"), "[bar"));
    }
}
