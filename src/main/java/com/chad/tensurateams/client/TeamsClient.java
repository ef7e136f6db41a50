/*
 * Wires the client side of the teams feature into NeoForge. It stores the latest team snapshot
 * pushed by TeamsNetwork, registers the open and party-page keys, and forwards ticks, logout and
 * GUI rendering to the HUD and the duel boundary. init must run with the mod event bus before any
 * of this takes effect. state stays null until a snapshot arrives and is cleared again on logout.
 */
package com.chad.tensurateams.client;

import com.chad.tensurateams.map.TeamsMapClient;
import com.chad.tensurateams.model.TeamSnapshot;
import com.chad.tensurateams.network.TeamsNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class TeamsClient {
    public static TeamSnapshot state;
    /**
     * Client clock time in milliseconds, from Util.getMillis, when state was last replaced.
     */
    public static long receivedAt;
    private static final KeyMapping OPEN = new KeyMapping("key.tensura_teams.open", InputConstants.Type.KEYSYM, InputConstants.KEY_RSHIFT, "key.categories.tensura_teams");

    private static final KeyMapping PAGE = new KeyMapping("key.tensura_teams.party_page",
            InputConstants.Type.KEYSYM, InputConstants.KEY_RALT, "key.categories.tensura_teams");

    /** Human-readable page toggle reflects user rebinding instead of assuming the default key. */
    public static String pageKeyLabel() {
        return PAGE.isUnbound() ? "Party page unbound" : PAGE.getTranslatedKeyMessage().getString();
    }

    private TeamsClient() {}
    public static void init(IEventBus bus) {
        InventoryRequestsBridge.install();
        TeamsNetwork.receiver = snapshot -> {
            state = snapshot;
            receivedAt = Util.getMillis();
        };
        TeamsNetwork.opener = () -> {
            Minecraft client = Minecraft.getInstance();
            // A server-triggered open leaves an already open teams screen as it is, unlike show(),
            // which calls reopen on it.
            if (!(client.screen instanceof TeamsScreen)) client.setScreen(new TeamsScreen());
        };
        bus.addListener((RegisterKeyMappingsEvent event) -> { event.register(OPEN); event.register(PAGE); });
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            while (OPEN.consumeClick()) if (Minecraft.getInstance().player != null) open();
            while (PAGE.consumeClick()) PartyHud.nextPage();
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> { state = null; PartyHud.reset(); });
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> PartyHud.render(event.getGuiGraphics()));
        NeoForge.EVENT_BUS.addListener(DuelBoundary::render);
        TeamsMapClient.init();
    }
    private static void show() {
        Minecraft client = Minecraft.getInstance();
        if (client.screen instanceof TeamsScreen tabs) tabs.reopen();
        else client.setScreen(new TeamsScreen());
    }
    public static void open() {
        show();
        // The screen is shown first, then the server is sent an "open" request.
        TeamsNetwork.request("open", false, "", "");
    }
}
