/*
 * Mod entry point that NeoForge constructs with the mod bus and the running side. The constructor
 * initialises the team, network, command, combat and map services, passing TeamsNetwork::send to
 * CombatService as its sender. On the client side only, it loads the client setup by class name.
 */
package com.chad.tensurateams;

import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.map.TeamsMapServer;
import com.chad.tensurateams.network.TeamsNetwork;
import com.chad.tensurateams.server.TeamService;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(TensuraTeams.MODID)
public final class TensuraTeams {
    public static final String MODID = "tensura_teams";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * Builds a ResourceLocation in this mod's namespace, e.g. id("sync") gives tensura_teams:sync.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public TensuraTeams(IEventBus modBus, Dist dist) {
        TeamService.init();
        TeamsNetwork.init(modBus);
        TeamCommands.init();
        CombatService.init(modBus, TeamsNetwork::send);
        TeamsMapServer.init(modBus);

        // The client class is looked up by name, so a dedicated server never loads it. Any lookup
        // or invocation failure is rethrown unchecked, which aborts mod construction.
        if (dist.isClient()) {
            try {
                Class.forName("com.chad.tensurateams.client.TeamsClient")
                        .getMethod("init", IEventBus.class).invoke(null, modBus);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot initialize Teams client", exception);
            }
        }
    }
}
