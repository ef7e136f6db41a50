package com.chad.tensurateams.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurateams.combat.mixin.MixinNormalKillEp;
import com.google.gson.Gson;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import host.Session;

import io.github.manasmods.tensura.handler.DeathHandler;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class EpSharingTest {
    private static final Path CONFIG = Session.dir().resolve("config/tensura_teams/combat.json");

    /** Tensura's kill payout with MixinNormalKillEp applied: the handler wraps the killer's gainEPEntity call. */
    private static void kill(String killer, String victim) throws Exception {
        ServerPlayer player = Kit.player(killer);
        LivingEntity mob = Kit.mob(victim, killer);
        Operation<Void> original = args -> {
            DeathHandler.gainEPEntity((LivingEntity) args[0], (LivingEntity) args[1], (double) args[2]);
            return null;
        };
        Kit.call(MixinNormalKillEp.class, "tensuraTeams$normalKill", player, mob, EnergyHelper.getEPGain(mob, player, true), original);
    }

    private static String splitInPairs(double arenaSide) {
        return new Gson().toJson(new CombatSettings.Values(true, CombatSettings.ShareMode.SPLIT, 48, 2, true, true, true, 200, false, true,
                arenaSide, 100, 600));
    }

    @Test
    void killSharedWithNearbyPartyThroughNormalKillMixin() throws Exception {
        Session.host();
        Files.deleteIfExists(CONFIG);
        Session.run("restart", "join Eva", "join Fin", "join Gwen", "join Hal", "Gwen move 100 0");
        assertTrue(Files.readString(CONFIG).contains("\"epMode\": \"SHARE_FULL\""));
        Session.group("tparty", "Hunters", "Eva", "Fin", "Gwen");
        Session.run("Eva spawn Slime tensura:slime");
        kill("Eva", "Slime");
        assertEquals(List.of("[bar Eva] +1,000 EP · 2 team / party members", "[bar Fin] +1,000 EP · 2 team / party members"),
                Kit.lines(Session.run("tick 1"), "[bar"));
        assertEquals(2000, EnergyHelper.getMaxEP(Kit.player("Gwen")));
        assertEquals(2000, EnergyHelper.getMaxEP(Kit.player("Hal")));
    }

    @Test
    void splitAmongRecentAttackersUpToTheLimit() throws Exception {
        Session.host();
        Files.writeString(CONFIG, splitInPairs(8));
        Error failed = assertThrows(Error.class, () -> Session.run("restart"));
        assertEquals("Cannot load " + CONFIG + ": Duel arena side must be between 16 and 256 blocks", failed.getCause().getMessage());
        Files.writeString(CONFIG, splitInPairs(64));
        Session.run("restart", "join Ida", "join Jay", "join Kim", "join Lou", "Lou move 10 0");
        Session.group("tparty", "Pack", "Ida", "Jay", "Kim", "Lou");
        Session.run("Ida spawn Boar tensura:boar", "Kim hit Boar 1", "Lou hit Boar 1");
        kill("Ida", "Boar");
        assertEquals(List.of("[bar Ida] +500 EP · 2 team / party members", "[bar Kim] +500 EP · 2 team / party members"),
                Kit.lines(Session.run("tick 1"), "[bar"));
    }
}
